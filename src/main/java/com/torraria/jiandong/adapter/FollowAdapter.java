/*
 * Lists followed certificates by name, each with a button to stop following it. Tapping a row
 * opens CertificateDetailActivity for its certificateId, with attention set to 1. The button runs
 * UnAttentionCertificate, which sends the certificateId off the UI thread and, on a 200 code,
 * drops the entry from the list and redraws. The flag isOpt allows only one such request at a
 * time.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.activity.CertificateDetailActivity;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FollowAdapter extends BaseAdapter { 

	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private AppContext appContext;
    private Context context = null;
    
    public FollowAdapter(Context context, List<Map<String,Object>> list){
    	this.context = context;
    	this.list = list;
    	appContext = AppContext.getInstance();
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
				convertView = View.inflate(context,R.layout.item_follow, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView)convertView.findViewById(R.id.item_follow_title);
				viewHolder.btn = (TextView)convertView.findViewById(R.id.item_follow_btn); 
				convertView.setTag(viewHolder);
	 		}else{ 
	 			viewHolder = (ViewHolder)convertView.getTag();
			}  
			Map<String,Object> item = list.get(position);  
			viewHolder.title.setText(ParamUtil.parseString((String)item.get("name")));
 			final ViewHolder holder = viewHolder;
			// Both listeners are set again on every bind, so a recycled row acts on the item now
			// at this position.
			viewHolder.btn.setOnClickListener(new View.OnClickListener() {  
				@Override
				public void onClick(View v) { 
					if(isOpt){
						new UnAttentionCertificate(holder.btn,position).execute();
					}
				}
			});
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) { 
					Map<String,Object> item = list.get(position);
					//获取证件编号
					String certificateId = ParamUtil.parseString((String)item.get("certificateId")); 
					String name = ParamUtil.parseString((String)item.get("name"));
					Intent intent = new Intent(context,CertificateDetailActivity.class);
					intent.putExtra("id",certificateId); 
					intent.putExtra("name", name);
					intent.putExtra("attention", "1");
					context.startActivity(intent);
				}
			});
		} 
		return convertView;
	}  
	public final class ViewHolder {
		public TextView  title;
		public TextView  btn; 
	}   
	/**
	 * True while no unfollow request is running; onPreExecute clears it and onPostExecute sets it
	 * again at its end.
	 */
	private boolean isOpt = true;
	/**
	 * 取消关注证件
	 *
	 */	
	class UnAttentionCertificate extends AsyncTask<Void,Void,TCertificate> {
		private TextView btn; 
		private int position = 0; 
		public UnAttentionCertificate(TextView btn,int position){ 
			this.btn = btn; 
			this.position = position;
		} 
		@Override  
		protected void onPreExecute() {
			super.onPreExecute();
			isOpt = false; 
			btn.setText("取消中"); 
		}
		
		@Override  
		protected TCertificate doInBackground(Void... params) {  
			// The entry is looked up by the position captured when the button was tapped.
			Map<String,Object> currentItem = list.get(position);
			String id = ParamUtil.parseString((String)currentItem.get("certificateId")); 
			return AppContext.getInstance().unAttentionCertificate((Activity)context, id);   
		}
		
		@Override  
		protected void onPostExecute(final TCertificate certificate) { 
			// The code is parsed with 0 as the fallback, so only an explicit 200 removes the
			// entry; any other outcome shows the server's message.
			Integer code = ParamUtil.parseInteger(certificate.getCode()+"",0); 
			String msg = ParamUtil.parseString(certificate.getMsg()+""); 
			btn.setText("取消关注");
			if(code.equals(200)){
				UIHelper.getInstance().showToast(context, "取消关注成功"); 
				// Removal is by object, taking out the first map equal to the one at position; the
				// redraw then rebinds later rows with their new positions.
				list.remove(list.get(position));
				notifyDataSetChanged();
			}else{
				UIHelper.getInstance().showToast(context, msg);
			}  
			isOpt = true; 
		} 
	}	

}
