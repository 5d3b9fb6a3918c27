/*
 * Shows feedback entries from a list of maps, filling each row's title, time and content from the
 * addTime, title and content keys. Tapping a row's remove label runs RemoveAdvice, which sends the
 * entry's id to AppContext.removeAdvice in the background. On a 200 reply it drops that entry from
 * the list and redraws. A single isOpt flag, shared by all rows, blocks new removals while one is
 * still running.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TAdvice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 意见适配器
 */
public class AdviceAdapter extends BaseAdapter {
	private AppContext appContext;
	private Context context;
	/**
	 * The list passed in is kept by reference, so removals done here also change the caller's
	 * list.
	 */
	private List<Map<String , Object>> list = new ArrayList<Map<String , Object>>();
	
	public AdviceAdapter(Context context,List<Map<String , Object>> list ){
		super();
		this.context = context;
		this.list = list;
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
			convertView =  View.inflate(context, R.layout.item_advice, null);
			// 初始化布局文件的控件
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.item_advice_title);
			holder.time = (TextView) convertView.findViewById(R.id.item_advice_time);
			holder.info = (TextView) convertView.findViewById(R.id.item_advice_content);
			holder.remove = (TextView) convertView.findViewById(R.id.item_advice_remove);
			//将Holder和执行效果的View绑定在一起
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		// Missing keys pass through ParamUtil.parseString before display. The remove listener is
		// replaced on every bind, so a recycled row acts on its current position.
		Map<String,Object> item = list.get(position); 
		String title = ParamUtil.parseString((String) item.get("title"));
		String time = ParamUtil.parseString((String) item.get("addTime"));
		String info = ParamUtil.parseString((String) item.get("content"));
		holder.title.setText(title);
		holder.time.setText(time);
		holder.info.setText(info);
		
		final ViewHolder holder1 = holder;
		holder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// isOpt is one flag for the whole adapter: a tap on any row's label is ignored
				// while any removal runs, until onPostExecute sets it back.
				if (isOpt){
					new RemoveAdvice(holder1.remove,position).execute();
				}
			}
		});
		return convertView;
	}
	class RemoveAdvice extends AsyncTask<Void , Void , TAdvice>{
		private TextView btn ;
		private int position = 0;
		public RemoveAdvice(TextView btn ,int position){
			this.btn = btn;
			this.position = position;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			isOpt = false;
			btn.setText("删除中");
		}
		@Override
		protected TAdvice doInBackground(Void... arg0) {
			// The id is read in the background using the position captured when the row was bound.
			String id = (String) list.get(position).get("id");
			id = ParamUtil.parseString(id);
			// context must be an Activity, since it is cast here.
			return appContext.removeAdvice((Activity) context,id);
		}
		protected void onPostExecute(TAdvice advice) {
			// Only code 200 counts as success; a missing or non-numeric code parses to 0 and takes
			// the failure branch.
			Integer code = ParamUtil.parseInteger("" + advice.getCode(), 0);
			String message = ParamUtil.parseString(advice.getMsg() + "");
			if (code.equals(200)){
				UIHelper.getInstance().showToast(context, "删除成功");
				btn.setText("删除");
				// Removes the map found at that position, matched by equality, and
				// notifyDataSetChanged redraws the list. On failure the label goes back to 删除 and
				// the server message is shown.
				list.remove(list.get(position));
				notifyDataSetChanged();
			}else{
				btn.setText("删除");
				UIHelper.getInstance().showToast(context, message);
			}
			isOpt = true;
		}
	}
	
	public final class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView info;
		public TextView remove;
	}
}
