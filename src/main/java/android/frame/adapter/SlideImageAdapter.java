package android.frame.adapter;

import android.content.Context;
import android.frame.config.FrameConfig;
import android.frame.util.BitmapUtil;
import android.frame.util.FileUtil;
import android.frame.util.MD5;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter showing one image per path in list. Each image loads off the main thread, and the
 * decoded bitmap is kept in bitmapMap under the MD5 of its path.
 */
public class SlideImageAdapter extends PagerAdapter {

	private Context context;
	private List<String> list = new ArrayList<String>();
	private OnImageClickListener mListener;
	private LayoutParams layoutParams, progressParams, imageParams;
	private File cache;
	private Map<String, Bitmap> bitmapMap = new HashMap<String, Bitmap>();
	
	public SlideImageAdapter(Context context, List<String> list) {
		super();
		this.context = context;
		this.list = list;
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		String cachePath = FrameConfig.getInstance().cacheImagePath();
		// When no cache path is configured, cache stays null and is passed as null to
		// FileUtil.getImageURI.
		if(!cachePath.equals("")){
			cache = new File(cachePath);
		}
	}

	/**
	 * container is cast to ViewPager, so this adapter must only be attached to a ViewPager.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void setOnImageClickListener(OnImageClickListener l){
		mListener = l;
	}
	
	/**
	 * Builds a page holding a hidden image and a centred spinner. The image is shown at once when
	 * bitmapMap already holds it; otherwise it is shown when ImageLoaderTask finishes. The
	 * returned layout is the key that isViewFromObject compares against.
	 */
	@Override
	public Object instantiateItem(ViewGroup view, final int position) {
		final int currentPosition = position;
		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(layoutParams);
		
		ImageView imageView = new ImageView(context);
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ScaleType.FIT_XY);
		imageView.setVisibility(View.GONE);
		layout.addView(imageView, imageParams);
		
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setVisibility(View.GONE);
		layout.addView(progressBar, progressParams);
		
		String path = list.get(position);
		String keyName = MD5.getMD5(path);
		Bitmap bm = bitmapMap.get(keyName);
		System.out.println("keyName: " + keyName);
		if(bm == null){
			new ImageLoaderTask(imageView, progressBar, path).execute();
		} else {
			imageView.setImageBitmap(bm);
			imageView.setVisibility(View.VISIBLE);
		}
		
		view.addView(layout, 0);
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null){
					// Positions report the image they show in the unpadded list: the front copy
					// reports the last image, middle positions report position - 1 and the end
					// copy reports 0. For example, with 5 pages, page 0 reports 2, page 3 reports
					// 2 and page 4 reports 0. A single unpadded page reports 0.
					if(currentPosition == 0){
						mListener.onClick(v, list.size() > 1 ? list.size() - 3 : 0);
					}
					if(currentPosition > 0 && currentPosition < list.size() - 1){
						mListener.onClick(v, currentPosition - 1);
					}
					if(currentPosition > 0 && currentPosition == list.size() - 1){
						mListener.onClick(v, 0);
					}
				}
			}
		});
		return layout;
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
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	/**
	 * Loads one path into its page. The spinner is visible while loading and hidden afterwards,
	 * whether or not loading succeeded.
	 */
	class ImageLoaderTask extends AsyncTask<Void, Void, File> {
		private ImageView imageView;
		private ProgressBar progressBar;
		private String path = "";
		private Bitmap bm;
		
		public ImageLoaderTask(ImageView imageView, ProgressBar progressBar, String path) {
			super();
			this.imageView = imageView;
			this.progressBar = progressBar;
			this.path = path;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected File doInBackground(Void... params) {
			File file = null;
			try {
				// Any failure leaves bm null, so onPostExecute skips the image and only hides the
				// spinner. The file is decoded here, off the main thread.
				file = FileUtil.getImageURI(path, cache);
				String filePath = file.getAbsolutePath();
				System.out.println("FilePath:" + filePath);
				// Subsampled only while both sides stay at least 1024 px, the most compressSize
				// keeps, so a large photo is never decoded at full size.
				Bitmap bitmap = BitmapUtil.decodeBitmap(filePath, 1024);
				System.out.println(bitmap == null);
				bm = new BitmapUtil().compressSize(bitmap);
				// bitmap is the decode and is released here once bm has been taken from it.
				if(!bitmap.isRecycled()){
					bitmap.recycle();
					bitmap = null;
					System.gc();
				}
			} catch (Exception e) {
			}
			return file;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(File result) {
			if (imageView != null && bm != null) {
				imageView.setImageBitmap(bm);
				// The compressed bitmap is cached, not the decode, so a later page for the same
				// path skips loading. Nothing here removes entries.
				bitmapMap.put(MD5.getMD5(path), bm);
				imageView.setVisibility(View.VISIBLE);
			}
			progressBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
	}

	public interface OnImageClickListener {
		public void onClick(View view, int position);
	}
}
