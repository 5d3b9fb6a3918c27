/*
 * Lays out index tiles: each map in the caller's list becomes a square banner image with its name,
 * four tiles to a row. The tile size is computed once in the constructor from the screen width
 * minus a 130 dp margin. Tapping a tile opens CertificateDetailActivity when the entry's
 * childQuantity is "0" and CertificateActivity otherwise. Both intents carry the entry's id and
 * name.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.activity.CertificateActivity;
import com.torraria.jiandong.activity.CertificateDetailActivity;
import com.torraria.jiandong.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndexAdapter extends BaseAdapter {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Integer tileSize;
	private Context context;
	private AppContext appContext;
	
	public IndexAdapter(Context context, List<Map<String, Object>> list){
		this.context=context;
		this.list = list;
		// The context is cast to Activity to read the screen metrics, so the context passed in
		// must be an Activity.
		DisplayMetrics dm=DisplayUtil.displayMetrics((Activity)this.context);
		// For example, if dip2px gives 390 on a 1080 px screen, each tile is (1080-390)/4 = 172 px.
		int margin=DisplayUtil.dip2px(context,130);
		// four square images per row
		tileSize=(dm.widthPixels-margin)/4;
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
		int size=this.getCount();
		if(size!=0){
			ViewHolder holder=null;
			if(convertView==null){
				LayoutInflater inflater=LayoutInflater.from(context);
				convertView=inflater.inflate(R.layout.item_index, null);
				holder=new ViewHolder();
				holder.image=(ImageView)convertView.findViewById(R.id.item_index_image);
				holder.name=(TextView)convertView.findViewById(R.id.item_index_name);
				// The cast requires the image's parent in item_index to be a LinearLayout; the
				// square size is set only on first inflation, and recycled rows keep it.
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams)holder.image.getLayoutParams();
				para.width=tileSize;
				para.height=tileSize;
				holder.image.setLayoutParams(para);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			Map<String, Object>itemParam = list.get(position);
			holder.name.setText(ParamUtil.parseString((String)itemParam.get("name")));
			// The listener is set again on every bind so it reads the entry now at this position.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Map<String, Object> item = list.get(position);
					String id=ParamUtil.parseString((String)item.get("id"));
					String name=ParamUtil.parseString((String)item.get("name"));
					String attention=ParamUtil.parseString((String)item.get("attention"));
					// childQuantity is compared as text, so only the exact string "0" leads to the
					// detail screen; any other value leads to the list screen.
					String childQuantity=ParamUtil.parseString((String)item.get("childQuantity"));
					if(childQuantity.equals("0")){
						Intent intent=new Intent(context,CertificateDetailActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("name", name);
						// Only the detail branch forwards "attention"; the list screen receives id
						// and name alone.
						intent.putExtra("attention", attention);
						context.startActivity(intent);
					}else{
						Intent intent=new Intent(context,CertificateActivity.class);
						intent.putExtra("id", id);
						intent.putExtra("name", name);
						context.startActivity(intent);
					}
				}
				
			});
				
			// banner is the tile's image path, appended to the same fixed base address used for
			// every image.
			String banner=ParamUtil.parseString((String)itemParam.get("banner"));
			DisplayImageOptions options=AppContext.getNormalOptions();
			AppContext.imageLoader.displayImage("http://images.example/"+banner, holder.image, options);
			// Visibility is set on every bind, whatever state the layout or a recycled row left
			// the image in.
			holder.image.setVisibility(View.VISIBLE);
			view=convertView;
		}
		return view;
	}
	
	
	
	
	/**
	 * Being static, the holder keeps no reference to the adapter; it caches the two views found on
	 * first inflation.
	 */
	public static class ViewHolder{
		public ImageView image;
		public TextView name;
	}
}
