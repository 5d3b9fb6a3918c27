/*
 * Lists one level of a certificate hierarchy from maps supplied by CertificateActivity. A row
 * whose childQuantity is not "0" is a category: tapping it records the id and its parent in the
 * activity, empties the list and asks the activity for the next level. A row with childQuantity
 * "0" is a leaf: it shows a follow button whose label depends on attention, and tapping the row
 * opens CertificateDetailActivity. The button starts AttentionCertificate or
 * UnAttentionCertificate, which call AppContext off the main thread and write the new attention
 * value back into the row's map. A shared isOpt flag allows one such request at a time.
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
import com.torraria.jiandong.activity.CertificateActivity;
import com.torraria.jiandong.activity.CertificateDetailActivity;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//证书列表
public class CertificateAdapter extends BaseAdapter {

	private AppContext appContext;
	private Context context;
	/**
	 * Host screen whose currentId, goMap and loadNextData drive the move into a category.
	 */
	private CertificateActivity certificateActivity;
	/**
	 * Kept by reference, so list.clear below also empties the list the activity passed in.
	 */
	private List<Map<String , Object>> list = new ArrayList<Map<String , Object>>();
	
	public CertificateAdapter(CertificateActivity certificateActivity,Context context,List<Map<String , Object>> list ){
		super();
		this.context = context;
		this.list = list;
		this.certificateActivity = certificateActivity;
		this.appContext = AppContext.getInstance();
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
	
	//标识操作
	private boolean isOpt = true;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(getCount()==0)
			return null; // 防止空指针
		
		ViewHolder holder = null;
		if (convertView == null) {
			// 获得容器
			convertView =  View.inflate(context, R.layout.item_certificate, null);
			// 初始化布局文件的控件
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_certificate_title);
			holder.btn = (TextView) convertView.findViewById(R.id.item_certificate_btn);
			//将Holder和执行效果的View绑定在一起
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		Map<String,Object> item = list.get(position); 
		String title = ParamUtil.parseString((String) item.get("name"));
		String attention = ParamUtil.parseString((String) item.get("attention"));
		String childQuantity = ParamUtil.parseString((String) item.get("childQuantity"));
		holder.title.setText(title);
		// The button appears only on leaf rows. Visibility is set in both branches because a
		// recycled row keeps whatever the previous item set; for example, childQuantity "4" hides
		// the button and "0" shows it.
		if (!childQuantity.equals("0")){
			holder.btn.setVisibility(View.GONE);
		}else{
			holder.btn.setVisibility(View.VISIBLE);
		}
		// Any attention value other than "0" is shown as followed.
		if (attention.equals("0")){
			holder.btn.setText("关注");
		}else{
			holder.btn.setText("取消关注");
		}
		final ViewHolder holder1 = holder;
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOpt){
					// attention is read from the list at tap time rather than at bind time, so it
					// reflects values the tasks have written back.
					String attention = ParamUtil.parseString((String) list.get(position).get("attention"));
					if (attention.equals("0")){
						new AttentionCertificate(holder1.btn,position).execute();
					}else{
						new UnAttentionCertificate(holder1.btn,position).execute();
					}
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Map<String,Object> item = list.get(position); 
				String id = ParamUtil.parseString((String) item.get("id"));
				String pid = ParamUtil.parseString((String) item.get("pid"));
				String name = ParamUtil.parseString((String) item.get("name"));
				String attention = ParamUtil.parseString((String) item.get("attention"));
				String childQuantity = ParamUtil.parseString((String) item.get("childQuantity"));
				// Category row: stores the id as currentId and maps it to its parent id in goMap.
				// It then empties and redraws the list before calling loadNextData, so rows from
				// the old level are not shown while the next one loads.
				if (!childQuantity.equals("0")){
					certificateActivity.currentId	= id ;
					certificateActivity.goMap.put(id+"", pid+"");
					list.clear();
					notifyDataSetChanged();
					certificateActivity.loadNextData();
				}else{
					//进入证书详情
					Intent intent = new Intent(context,CertificateDetailActivity.class);
					intent.putExtra("id",id);
					intent.putExtra("name",name);
					intent.putExtra("attention",attention);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	//关注操作
	class AttentionCertificate extends AsyncTask<Void , Void , TCertificate>{
		private TextView btn ;
		private Map<String,Object> item;
		public AttentionCertificate(TextView btn ,int position){
			this.btn = btn;
			// The map is taken when the task is created, so doInBackground sends this entry's id
			// even if positions change while the request runs.
			this.item = list.get(position);
		}
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears the shared flag, so taps on every row's button are ignored until
			// onPostExecute sets it back.
			isOpt = false;
			btn.setText("关注中");
		}
		@Override
		protected TCertificate doInBackground(Void... arg0) {
			String id = (String) item.get("id");
			id = ParamUtil.parseString(id);
			// context must be an Activity for this cast.
			return appContext.attentionCertificate((Activity) context,id);
		}
		protected void onPostExecute(TCertificate certificate) {
			// Only code 200 counts as success; a missing or non-numeric code parses to 0. On
			// failure the label returns to 关注 and the server message is shown.
			Integer code = ParamUtil.parseInteger("" + certificate.getCode(), 0);
			String message = ParamUtil.parseString(certificate.getMsg() + "");
			if (code.equals(200)){
				UIHelper.getInstance().showToast(context, "关注成功");
				btn.setText("取消关注");
				// The tapped item is marked followed, also when the list was cleared or reloaded
				// meanwhile, so the label and the next click match without reloading the list.
				item.put("attention", "1");
				notifyDataSetChanged();
			}else{
				btn.setText("关注");
				UIHelper.getInstance().showToast(context, message);
			}
			isOpt = true;
		}
	}
	class UnAttentionCertificate extends AsyncTask<Void , Void , TCertificate>{
		private TextView btn ;
		private Map<String,Object> item;
		public UnAttentionCertificate(TextView btn ,int position){
			this.btn = btn ;
			// Captures the map at creation, the same way AttentionCertificate does.
			this.item = list.get(position);
		}
		protected void onPreExecute() {
			super.onPreExecute();
			isOpt = false;
			btn.setText("取消中");
		}
		@Override
		protected TCertificate doInBackground(Void... arg0) {
			String id = (String) item.get("id");
			id = ParamUtil.parseString(id);
			return appContext.unAttentionCertificate((Activity)context,id);
		}
		protected void onPostExecute(TCertificate certificate) {
			// Mirrors the follow result: success shows 关注, while failure restores 取消关注 and shows
			// the server message.
			Integer code = ParamUtil.parseInteger("" + certificate.getCode(), 0);
			String message = ParamUtil.parseString(certificate.getMsg() + "");
			if (code.equals(200)){
				UIHelper.getInstance().showToast(context, "取消关注成功");
				btn.setText("关注");
				// The tapped item is marked not followed, mirroring AttentionCertificate.
				item.put("attention", "0");
				notifyDataSetChanged();
			}else{
				btn.setText("取消关注");
				UIHelper.getInstance().showToast(context, message);
			}
			isOpt = true;
		}
	}
	public final class ViewHolder {
		public TextView title;
		public TextView btn;
	}
}
