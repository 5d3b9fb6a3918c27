/*
 * Pages through a list of image addresses, showing one zoomable picture per page. instantiateItem
 * inflates a page and starts loading its picture, with a spinner shown until loading completes or
 * fails. It then adds the page to the container and returns the page itself as the key.
 * isViewFromObject matches a view against that key, and destroyItem removes the page.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.frame.zoom.ZoomImageView;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class GalleryAdapter extends PagerAdapter{
	 
	private LayoutInflater inflater; 
	private List<String> urlList; 
	 
	public GalleryAdapter(Activity activity,List<String> urlList){
		inflater = activity.getLayoutInflater();
		this.urlList = urlList;
	}
	 
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	} 
	@Override
	public int getCount() { 
		return urlList.size();
	}
	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		// Inflated without attaching it, so that it can be added explicitly below.
		View imageLayout = inflater.inflate(R.layout.gallery_swtich_image, view, false);
		ZoomImageView imageView = (ZoomImageView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading); 
		AppContext.getInstance();
		AppContext.imageLoader.displayImage(urlList.get(position), imageView, AppContext.getNormalOptions(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			} 
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) { 
				// The spinner is hidden on failure just as on completion.
				spinner.setVisibility(View.GONE);
			} 
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) { 
				spinner.setVisibility(View.GONE);
			}
		});
		// The page is inserted as the container's first child and doubles as the key that
		// destroyItem later removes.
		view.addView(imageLayout, 0);
		return imageLayout;
	}
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null keeps no adapter state, and restoreState has nothing to read back.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	} 
}
