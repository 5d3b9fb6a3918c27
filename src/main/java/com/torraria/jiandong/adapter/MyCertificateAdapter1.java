/*
 * Shows a plain certificate list without the slide or remove controls. Each row shows the title,
 * the content and, when the entry's imageList has one, its first image. Tapping a row opens
 * MyCertificateDetailActivity with the entry's id. It inflates the same item layout as
 * MyCertificateAdapter but looks up only the image and the two text views.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.activity.MyCertificateDetailActivity;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCertificateAdapter1 extends BaseAdapter {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private AppContext appContext;
	
	public MyCertificateAdapter1(Context context, List<Map<String, Object>> list){
		this.context=context;
		this.list = list;
		appContext=AppContext.getInstance();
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
		// A final copy for the click listener; position is already final, so both hold the same
		// value.
		final int currentPosition=position;
		int size=this.getCount();
		if(size!=0){
			ViewHolder holder=null;
			// Views are looked up only on first inflation; a recycled row reuses the holder from
			// its tag.
			if(convertView==null){
				convertView=View.inflate(this.context, R.layout.item_my_certificate, null);
				holder=new ViewHolder();
				holder.image=(ImageView)convertView.findViewById(R.id.item_my_certificate_image);
				holder.title=(TextView)convertView.findViewById(R.id.item_my_certificate_title);
				holder.info=(TextView)convertView.findViewById(R.id.item_my_certificate_content);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			Map<String, Object>item = list.get(position);
			String title=ParamUtil.parseString((String)item.get("title"));
			holder.title.setText(title);
			String info=ParamUtil.parseString((String)item.get("content"));
			holder.info.setText(info);
			// The listener is set again on every bind so the click uses the position this view now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Map<String, Object>item=list.get(currentPosition);
					Map<String, String> map=new HashMap<String, String>();
					String id=ParamUtil.parseString((String)item.get("id"));
					map.put("id", id);
					ActivityTool.indent((Activity)context, MyCertificateDetailActivity.class, map);
				}
				
			});
			String filePath="";
			// This local list hides the adapter's field for the rest of getView and is used only
			// to read the images; the click listener above still reads the field.
			List<Map<String, Object>>list=(List<Map<String, Object>>)item.get("imageList");
			if(list!=null&&list.size()>0){
				Map<String, Object>imageItem=list.get(0);
				filePath=ParamUtil.parseString((String)imageItem.get("filePath"));
			}
			// An empty path hides the image, so the row shows no picture instead of the one a
			// recycled view last held.
			if(!"".equals(filePath)){
				DisplayImageOptions options=AppContext.getNormalOptions();
				AppContext.imageLoader.displayImage("http://images.example/"+filePath, holder.image, options);
				holder.image.setVisibility(View.VISIBLE);
			}else{
				holder.image.setVisibility(View.GONE);
			}
			view=convertView;
		}
		return view;
	}
	
	/**
	 * Caches the three views found on first inflation; being non-static, each holder also keeps a
	 * reference to the adapter.
	 */
	public final class ViewHolder{
		public ImageView image;
		public TextView title;
		public TextView info;
	}
}
