/*
 * Binds a list of maps to grid cells showing a title and a remote image, reusing inflated cells
 * through a ViewHolder stored as the view tag.
 */
package com.torraria.jiandong.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;

import java.util.List;
import java.util.Map;

//证书图片适配器（点击由GridView处理）
public class ImageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each map supplies String values under "title" and "filePath"; other value types fail the
	 * String cast in getView.
	 */
	private List<Map<String, Object>> list;

	public ImageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getCount() == 0)
			return null;
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_image_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_image_title);
			// The holder saved in the tag spares the findViewById calls when this cell is
			// recycled.
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		Map<String, Object> item = list.get(position);
		holder.title.setText(ParamUtil.parseString((String) item.get("title")));
		String filePath = ParamUtil.parseString((String) item.get("filePath"));
		// filePath is relative and gets the image host prefixed; placeholder and failure image
		// come from the shared options.
		AppContext.imageLoader.displayImage("http://images.example/" + filePath, holder.image, AppContext.getNormalOptions());
		return convertView;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView title;
	}
}
