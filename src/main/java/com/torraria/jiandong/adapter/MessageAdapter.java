/*
 * Renders a list of messages with each entry's title, time and content, plus an unread marker
 * unless "status" is the string "true". The remove button records the message id in AppContext,
 * drops the entry, shows a toast, and sends a local broadcast with the action
 * "com.torraria.jiandong.broadcast.message". Tapping a row passes its id, title, addTime and
 * content to ActivityTool.indent for MessageDetailActivity. It then marks the entry read in place,
 * so the marker disappears when the list refreshes.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.broadcast.BroadcastManager;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.activity.MessageDetailActivity;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private AppContext appContext;
	
	public MessageAdapter(Context context, List<Map<String, Object>> list){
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
		int size=this.getCount();
		if(size!=0){
			ViewHolder holder=null;
			if(convertView==null){
				// Inflation and view lookups happen only when there is no recycled view; the
				// holder stored in the tag saves repeated findViewById calls.
				convertView=View.inflate(this.context, R.layout.item_message, null);
				holder=new ViewHolder();
				holder.isread=(ImageView)convertView.findViewById(R.id.item_message_isread);
				holder.title=(TextView)convertView.findViewById(R.id.item_message_title);
				holder.time=(TextView)convertView.findViewById(R.id.item_message_time);
				holder.info=(TextView)convertView.findViewById(R.id.item_message_content);
				holder.remove=(TextView)convertView.findViewById(R.id.item_message_remove);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			Map<String, Object>item = list.get(position);
			
			String status=ParamUtil.parseString((String)item.get("status"));
			// Any status value other than the exact string "true" counts as unread and shows the
			// marker.
			if(!status.equals("true")){
				holder.isread.setVisibility(View.VISIBLE);
			}else{
				holder.isread.setVisibility(View.GONE);
			}
			
			String title=ParamUtil.parseString((String)item.get("title"));
			holder.title.setText(title);
			String time=ParamUtil.parseString((String)item.get("addTime"));
			holder.time.setText(time);
			String info=ParamUtil.parseString((String)item.get("content"));
			holder.info.setText(info);
			//删除
			holder.remove.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String id = ParamUtil.parseString((String)list.get(position).get("id"));
					// The id is recorded before the entry is removed, because after removal this
					// position points at a different entry.
					appContext.addRemoveMessageList(id);
					
					list.remove(list.get(position));
					MessageAdapter.this.notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
					
					Intent intent=new Intent("com.torraria.jiandong.broadcast.message");
					// The broadcast goes out through BroadcastManager with the application
					// context, after the adapter has already dropped the entry and refreshed.
					BroadcastManager.getInstance().sendBroadcast(appContext, intent);
				}
				
			});
			// open the message and mark it as read
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Map<String, Object>item=list.get(position);
					String id=ParamUtil.parseString((String)item.get("id"));
					String title=ParamUtil.parseString((String)item.get("title"));
					String addTime=ParamUtil.parseString((String)item.get("addTime"));
					String content=ParamUtil.parseString((String)item.get("content"));
					Map<String, String> map=new HashMap<String, String>();
					map.put("id", id);
					map.put("title", title);
					map.put("addTime", addTime);
					map.put("content", content);
					ActivityTool.indent((Activity)context, MessageDetailActivity.class, map);
					
					// The map is changed in place and set() puts the same object back; the refresh
					// then redraws this row without the unread marker.
					item.put("status", "true");
					list.set(position, item);
					MessageAdapter.this.notifyDataSetChanged();
				}
				
			});
			view=convertView;
		}
		return view;
	}
	
	/**
	 * The holder is a non-static inner class, so each one keeps a reference to the adapter; remove
	 * is a TextView used as a button.
	 */
	public final class ViewHolder{
		public ImageView isread;
		public TextView title;
		public TextView time;
		public TextView info;
		public TextView remove;
	}
}
