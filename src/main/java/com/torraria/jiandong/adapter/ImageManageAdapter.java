/*
 * Shows a grid of square thumbnails, one per map in the caller's list, each with its own remove
 * button. The constructor works out the thumbnail width once from the screen width, and getView
 * applies it to each newly inflated row. Tapping remove deletes that entry from the list,
 * refreshes the grid, and then passes the entry's "imageId" to the listener registered through
 * setRemoveListener, if there is one. The adapter keeps the caller's list object rather than a
 * copy, so the caller sees every removal.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageManageAdapter extends BaseAdapter {
	/**
	 * Public so callers can read the current entries; each map supplies "filePath" for the picture
	 * and "imageId" for the remove callback.
	 */
	public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Integer itemWidth;
	private Context context;
	private AppContext appContext;
	private RemoveListener removeListener;
	
	public ImageManageAdapter(Context context, List<Map<String, Object>> list){
		this.context=context;
		this.list = list;
		appContext = AppContext.getInstance();
		// The context is cast to Activity to read the display metrics, so it must be an Activity;
		// on a 1080 px wide screen the width becomes (1080-80)/3 = 333 px, with integer division
		// dropping the remainder.
		DisplayMetrics dm=DisplayUtil.displayMetrics((Activity)this.context);
		// three square images per row
		itemWidth = (dm.widthPixels-80)/3;
		System.out.println(itemWidth);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		int size=this.getCount();
		if(size!=0){
			ViewHolder holder=null;
			// A row is inflated, and its holder cached in the tag, only when no recycled view is
			// offered; the square size is set only here, and recycled rows keep it.
			if(convertView==null){
				convertView=View.inflate(this.context, R.layout.item_image_manage, null);
				holder=new ViewHolder();
				holder.image=(ImageView)convertView.findViewById(R.id.item_image_manage_image);
				holder.remove=(ImageView)convertView.findViewById(R.id.item_image_manage_remove);
				ViewGroup.LayoutParams para = holder.image.getLayoutParams();
				para.width=itemWidth;
				para.height=itemWidth;
				holder.image.setLayoutParams(para);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			Map<String, Object>itemParam = list.get(position);
			String filePath=ParamUtil.parseString((String)itemParam.get("filePath"));
			// The listener is replaced on every bind so that it refers to the position this view
			// now shows.
			holder.remove.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Map<String, Object>item=list.get(position);
					// The entry is removed before the refresh and the callback, so the listener
					// runs after the list has already shrunk.
					list.remove(item);
					ImageManageAdapter.this.notifyDataSetChanged();
					if(removeListener!=null){
						String imageId=ParamUtil.parseString((String)item.get("imageId"));
						removeListener.onRemove(imageId);
					}
				}
				
			});
			DisplayImageOptions options=AppContext.getNormalOptions();
			// The relative filePath is appended to a fixed image base address and loaded
			// asynchronously by the shared image loader with the app's normal options.
			AppContext.imageLoader.displayImage("http://images.example/"+filePath, holder.image, options);
			view=convertView;
		}
		return view;
	}
	
	public final class ViewHolder{
		public ImageView image;
		public ImageView remove;
	}
	
	/**
	 * Only one listener is kept; a later call replaces the earlier one, and passing null turns the
	 * callback off.
	 */
	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	/**
	 * Called with the imageId string of an entry after that entry has left the list.
	 */
	public interface RemoveListener{
		public void onRemove(String id);
	}
}
