/*
 * Lists the user's certificates as swipeable rows. Each row has a left pane with title, content
 * and first image, and a right pane, sized to AppContext's slider width, that holds a remove
 * button. Tapping the left pane opens MyCertificateDetailActivity with the entry's id. Remove
 * closes the slider and runs RemoveCertificate, which calls AppContext.removeCertificate off the
 * UI thread; on code 200 the entry is dropped and the list refreshed, and otherwise the returned
 * message is shown as a toast. The isOpt flag ignores further remove taps while one task is in
 * flight.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.frame.util.ParamUtil;
import android.frame.view.SliderView;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.activity.MyCertificateDetailActivity;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TCertificate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCertificateAdapter extends BaseAdapter {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private AppContext appContext;
	private SliderView sliderView;
	/**
	 * True while no removal is running; it is cleared in onPreExecute and set again at the end of
	 * onPostExecute, both on the UI thread.
	 */
	private boolean isOpt=true;
	private LinearLayout.LayoutParams leftLayoutParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	
	public MyCertificateAdapter(Context context, List<Map<String, Object>> list,SliderView sliderView){
		this.context=context;
		this.list = list;
		appContext=AppContext.getInstance();
		this.sliderView=sliderView;
		// Built once and shared by every row: the left pane fills the row, and the right pane is
		// as wide as AppContext.getSliderViewWidth reports.
		leftLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	rightLayoutParams=new LinearLayout.LayoutParams(appContext.getSliderViewWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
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
				convertView=View.inflate(this.context, R.layout.item_my_certificate, null);
				holder=new ViewHolder();
				holder.image=(ImageView)convertView.findViewById(R.id.item_my_certificate_image);
				holder.title=(TextView)convertView.findViewById(R.id.item_my_certificate_title);
				holder.info=(TextView)convertView.findViewById(R.id.item_my_certificate_content);
				holder.removeBtn=(TextView)convertView.findViewById(R.id.item_my_certificate_remove);
				//滑动操作相关
		        holder.itemLeft=(LinearLayout)convertView.findViewById(R.id.item_left);
		        holder.itemRight=(LinearLayout)convertView.findViewById(R.id.item_right);
		        // The same two parameter objects go to every inflated row, so changing either one
		        // affects all rows.
		        holder.itemLeft.setLayoutParams(leftLayoutParams);
		        holder.itemRight.setLayoutParams(rightLayoutParams);
		        
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			Map<String, Object>item = list.get(position);
			String title=ParamUtil.parseString((String)item.get("title"));
			holder.title.setText(title);
			String info=ParamUtil.parseString((String)item.get("content"));
			holder.info.setText(info);
			
			// The click goes on the left pane only, so the right pane's taps reach the remove
			// button.
			holder.itemLeft.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Map<String, Object>item=list.get(position);
					Map<String, String> map=new HashMap<String, String>();
					String id=ParamUtil.parseString((String)item.get("id"));
					map.put("id", id);
					ActivityTool.indent((Activity)context, MyCertificateDetailActivity.class, map);
				}});
			
			holder.removeBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Taps are ignored while an earlier removal is still running.
					if(isOpt){
						// The slider is closed before the task starts, so the row is back in place
						// when the list refreshes.
						sliderView.hiddenView();
						new RemoveCertificate(position).execute();
					}
				}
			});
			
			String filePath="";
			// Only the first image of the item's imageList is shown.
			List<Map<String, Object>>imageList=(List<Map<String, Object>>)item.get("imageList");
			if(imageList!=null&&imageList.size()>0){
				Map<String, Object>imageItem=imageList.get(0);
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
	
	public final class ViewHolder{
		public ImageView image;
		public TextView title;
		public TextView info;
		public TextView removeBtn;
		/**
		 * Private, yet still readable from the adapter, because the adapter encloses this class.
		 */
		private LinearLayout itemLeft;
	    private LinearLayout itemRight;
	}
	
	/**
	 * Position is fixed when the task is created: doInBackground reads the id at that position on
	 * a worker thread, and onPostExecute removes the entry at the same position on the UI thread.
	 */
	class RemoveCertificate extends AsyncTask<Void, Void, TCertificate> {
		private int position=0;
		
		public RemoveCertificate(int position){
			this.position=position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOpt=false;
		}
		
		@Override
		protected TCertificate doInBackground(Void... params) {
			Map<String, Object>item=list.get(position);
			String id=ParamUtil.parseString((String)item.get("id"));
			return AppContext.getInstance().removeCertificate((Activity)context, id);
		}
		
		@Override
		protected void onPostExecute(TCertificate result) {
			// The code goes through its string form into ParamUtil.parseInteger with 0 as the
			// second argument; only a value equal to 200 takes the success branch, so a code of
			// 404, for example, shows msg instead.
			Integer code=ParamUtil.parseInteger(result.getCode()+"", 0);
			String msg=ParamUtil.parseString(result.getMsg()+"");
			if(code.equals(200)){
				UIHelper.getInstance().showToast(context, "删除成功");
				// Any exception while removing is swallowed, so the success toast already shown
				// stays even if the list was not changed.
				try {
					list.remove(list.get(position));
					MyCertificateAdapter.this.notifyDataSetChanged();
				}catch (Exception e) {}
				
			}else{
				UIHelper.getInstance().showToast(context, msg);
			}
			// Reset in both branches so that later remove taps are accepted again.
			isOpt=true;
		}
	}
}
