/*
 * Shows the items of one certificate as square tiles, each with a picture and a title, and opens
 * the tapped item's content. The constructor sizes the tiles from the screen width, and getView
 * binds each row and gives it a click listener that starts a LoadDataTask. That task queries the
 * item's records off the UI thread. On return it opens a web page when exactly one record comes
 * back, and the list screen CertificateDataActivity otherwise. The shared flag isLoad lets only
 * one query run at a time, so a tap made while a query is running gets an empty result.
 */
package com.torraria.jiandong.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.activity.CertificateDataActivity;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TCertificate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ResourceAsColor")
public class CertificateDetailAdapter extends BaseAdapter { 

    /**
     * Rows to display, shared by reference with the caller; each map is read by the keys path,
     * title and id.
     */
    private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
    private AppContext appContext;
    private Context context = null;
    private String certificateId;
    /**
     * Edge length of each tile in pixels; the constructor replaces this 80.
     */
    private int tileSize = 80;
    /**
     * True while no certificate query is running; doInBackground clears it and onPostExecute sets
     * it again at its end.
     */
    private boolean isLoad = true;
    /**
     * Records from the last query, reused across taps; onPostExecute picks the screen to open from
     * its size.
     */
    private List<Map<String,Object>> dataList = new ArrayList<Map<String,Object>>();
    
    public CertificateDetailAdapter(Context context, List<Map<String,Object>> list,String certificateId){
    	this.context = context;
    	this.list = list;
    	appContext = AppContext.getInstance();
    	this.certificateId = certificateId;
		// The context must be an Activity, or this cast fails.
		DisplayMetrics dm = DisplayUtil.displayMetrics((Activity)context);
	    int margin = DisplayUtil.dip2px(context, 150); 
	    // Three tiles share the width left after the margin: for a 1080 px screen whose 150 dp
	    // margin comes to 450 px, each tile is (1080-450)/3 = 210 px.
	    tileSize = (dm.widthPixels - margin)/3;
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
		ViewHolder viewHolder = null;
		// An empty list returns no view.
		if(getCount() == 0){
			return null;
		}else{ 
			if(convertView == null){
				convertView = View.inflate(context,R.layout.item_certificate_detail, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView)convertView.findViewById(R.id.item_certificate_detail_icon);
				viewHolder.name = (TextView)convertView.findViewById(R.id.item_certificate_detail_name);
				//根据屏幕大小控制ImageView图片的显示大小
				LinearLayout.LayoutParams para; 
				// The size is set only when a row is inflated, and recycled rows keep it; the cast
				// needs the picture's parent in the layout to be a LinearLayout.
				para = (LinearLayout.LayoutParams) viewHolder.image.getLayoutParams();
				para.height = tileSize;
				para.width = tileSize;
				viewHolder.image.setLayoutParams(para); 
				convertView.setTag(viewHolder);
	 		}else{ 
	 			viewHolder = (ViewHolder)convertView.getTag();
			}  
			Map<String,Object> item = list.get(position);
			// The relative path is appended to the server base address below; an empty path hides
			// the picture instead.
			final String defaultPic = ParamUtil.parseString((String)item.get("path"));
			final String name = ParamUtil.parseString((String)item.get("title"));
			viewHolder.name.setText(name);
			//加载图片
			if(!"".equals(defaultPic)){
				DisplayImageOptions options = AppContext.getNormalOptions();
				AppContext.imageLoader.displayImage("http://app.example/" + defaultPic, viewHolder.image, options);
				viewHolder.image.setVisibility(View.VISIBLE);
			}else{
				// A recycled tile may still show the previous item's picture.
				viewHolder.image.setVisibility(View.GONE);
			} 
 			final ViewHolder holder = viewHolder; 
			// The listener is replaced on every bind so that a recycled row opens the item now at
			// this position.
			convertView.setOnClickListener(new View.OnClickListener() { 
				
				public void onClick(View v) {   
					new LoadDataTask(position,holder.name).execute(); 
				}
			}); 
		} 
		return convertView;
	}  
	public final class ViewHolder {
		public ImageView image;
		public TextView  name; 
	}    
	
	/**
	 * 获取证件详情内容
	 */
	class LoadDataTask extends AsyncTask<Void,Void,TCertificate>{ 
		int position = 0;
		Map<String,Object> currentItem = new HashMap<String,Object>();
		TextView nameView;
		public LoadDataTask(int position,TextView nameView){ 
			this.position = position;
			this.nameView = nameView;
			// The item is taken at tap time, and its title shows a waiting label until
			// onPostExecute puts the title back.
			currentItem = list.get(position);
			nameView.setText("正在跳转");  
		}
		
		@Override  
		protected TCertificate doInBackground(Void... params) {  
			TCertificate certificate;
			if(isLoad){ 
				isLoad = false; 
				String id = ParamUtil.parseString((String)currentItem.get("id"));
				// The stored CURRENT_PROVINCE_ID narrows the query, together with the adapter's
				// certificateId and the item's id.
				String provinceId = SharePreferenceUtil.getInstance().getValue(context, "CURRENT_PROVINCE_ID");   
				certificate = AppContext.getInstance().queryCertificateDataList((Activity)context,certificateId,id,provinceId,"",1);    
			}else{
				// Another query is already running, so this task returns an empty result without
				// asking the server.
				certificate = new TCertificate();
			}
			return certificate;
		}
		 
		@Override  
		protected void onPostExecute(final TCertificate certificate) {
			String currentName = ParamUtil.parseString((String)currentItem.get("title"));
			nameView.setText(currentName);
			// The code is turned to text and parsed with 0 as the fallback, so only an explicit
			// 200 loads records.
			Integer code = ParamUtil.parseInteger(certificate.getCode()+"",0);   
			// dataList is emptied on every outcome, so after a failed or skipped query the
			// tapped item's list screen opens, never the previous item's page.
			dataList.clear(); 
			if(code.equals(200)){ 
				dataList.addAll(certificate.getData());  
			}  
			/**
			 * 如果只有一条记录，跳转到web详情页，否则跳转到列表页
			 */
			if(dataList.size() == 1){
				try{ 
					Map<String,Object> mapItem =  dataList.get(0);
					String id = ParamUtil.parseString((String)mapItem.get("id"));
					String infoType = ParamUtil.parseString((String)mapItem.get("infoType"));  
					String summary = ParamUtil.parseString((String)mapItem.get("summary"));  
					String name = ParamUtil.parseString((String)mapItem.get("title"));
					String imageUrl = ParamUtil.parseString((String)mapItem.get("defaultPic"));
					// Unlike the tiles, the record reads its picture from defaultPic; an empty
					// value stays empty rather than becoming a bare base address.
					if(!imageUrl.equals(""))imageUrl = "http://app.example/" + imageUrl;
					String url = "http://app.example/mobile/Certificate/info";
					// For infoType 2 the record's summary is used as the page address; every other
					// type uses the fixed info page with the record id as its parameter.
					if(infoType.equals("2")){
						url = summary;
					} 
					ActivityTool.webViewIndent((Activity)context, name, url,"id="+id,imageUrl);  
				}catch (Exception e) { 
				}  
			} else{
				//证件子项基本信息
				Map<String,Object> item = list.get(position);
				String id = ParamUtil.parseString((String)item.get("id"));
				String name = ParamUtil.parseString((String)item.get("title"));
				//证件子项详情列表页  
				 
				Intent intent = new Intent(context,CertificateDataActivity.class);
				// The list screen gets the certificate id, the tapped item's id as typeId and its
				// title, plus the whole query result, which the Bundle carries as a Serializable.
				intent.putExtra("id",certificateId);
				intent.putExtra("name",name);
				intent.putExtra("typeId",id);  
				 
				Bundle bundle = new Bundle();  
				bundle.putSerializable("certificateData", certificate);  
				intent.putExtras(bundle); 
				context.startActivity(intent); 
			}  
			// Restored on every outcome so the next tap can query again.
			isLoad = true;
		} 
	} 
	
}
