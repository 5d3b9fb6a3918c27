/*
 * Lists the user's education entries and lets one of them be made the default. getView fills each
 * row from a map keyed grade, profession, school, addTime and isDefault. Tapping a row opens
 * EditEducationActivity with those values plus id as string parameters. The row's set button runs
 * SetDefaultEducation, which sends the entry's id off the UI thread and, on a 200 code, marks that
 * entry as default and every other entry as not, then redraws. The flag isOpt blocks a second
 * request while one is running.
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
import com.torraria.jiandong.activity.EditEducationActivity;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.vo.TEducation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学历列表设置适配器
 *
 */
public class EducationAdapter extends BaseAdapter { 
	
	/**
	 * Shared with the caller, so the default flags written after a successful request also change
	 * the caller's maps.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private AppContext appContext;
    private Context context = null;
    
    public EducationAdapter(Context context, List<Map<String,Object>> list){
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
	
	/**
     * 获取item试图
     */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// An empty list returns no view.
		if(getCount() == 0){
			return null;
		}else{ 
			if(convertView == null){
				convertView = View.inflate(context,R.layout.item_education, null);
				viewHolder = new ViewHolder();
				viewHolder.grade = (TextView)convertView.findViewById(R.id.item_education_grade);
				viewHolder.profession = (TextView)convertView.findViewById(R.id.item_education_profession);
				viewHolder.school = (TextView)convertView.findViewById(R.id.item_education_school);
				viewHolder.time = (TextView)convertView.findViewById(R.id.item_education_time);
				viewHolder.set = (TextView)convertView.findViewById(R.id.item_education_set_btn);
				viewHolder.isDefault = (TextView)convertView.findViewById(R.id.item_education_is_default);
				convertView.setTag(viewHolder);
	 		}else{ 
	 			viewHolder = (ViewHolder)convertView.getTag();
			}  
			Map<String,Object> item = list.get(position);
			String isDefault = ParamUtil.parseString((String)item.get("isDefault"));
			viewHolder.grade.setText(ParamUtil.parseString((String)item.get("grade")));
			viewHolder.profession.setText(ParamUtil.parseString((String)item.get("profession")));
			viewHolder.school.setText(ParamUtil.parseString((String)item.get("school")));
			viewHolder.time.setText(ParamUtil.parseString((String)item.get("addTime")));
			// Both branches set visibility because a recycled row may carry the other state: the
			// default entry shows its label, and all others show the set button.
			if(isDefault.equals("1")){
				viewHolder.set.setVisibility(View.GONE);
				viewHolder.isDefault.setVisibility(View.VISIBLE);
			}else{
				viewHolder.set.setVisibility(View.VISIBLE);
				viewHolder.isDefault.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) { 
					// The values are read again at click time, so the edit screen gets whatever
					// the map at this position holds then.
					Map<String,Object> mapItem = list.get(position);
					String id = ParamUtil.parseString((String)mapItem.get("id"));
					String grade = ParamUtil.parseString((String)mapItem.get("grade"));
					String profession = ParamUtil.parseString((String)mapItem.get("profession"));
					String school = ParamUtil.parseString((String)mapItem.get("school"));
					String addTime = ParamUtil.parseString((String)mapItem.get("addTime"));
 
					Map<String,String> paramMap = new HashMap<String,String>();
					paramMap.put("id", id);
					paramMap.put("grade", grade);
					paramMap.put("profession", profession);
					paramMap.put("school", school);
					paramMap.put("addTime", addTime); 
					// The context must be an Activity for this cast.
					ActivityTool.indent((Activity)context, EditEducationActivity.class, paramMap);
				}
			});
			/**
			 * 设置为第一学历
			 */
			final ViewHolder holder = viewHolder;
			viewHolder.set.setOnClickListener(new View.OnClickListener() { 
				
				public void onClick(View v) {   
					// Taps made while a request is running are ignored.
					if(isOpt){
						new SetDefaultEducation(holder.set,position).execute();
					}
				}
			}); 
		} 
		return convertView;
	}  
	public final class ViewHolder {
		public TextView grade;
		public TextView profession;
		public TextView school; 
		public TextView time; 
		public TextView set; 
		public TextView isDefault; 
	}  
	/**
	 * True while no set-default request is running; onPreExecute clears it on the UI thread and
	 * onPostExecute sets it again at its end.
	 */
	private boolean isOpt = true;
	/**
	 * 设置为第一学历
	 */
	class SetDefaultEducation extends AsyncTask<Void,Void,TEducation> {
		private TextView btn; 
		private int position = 0;
		public SetDefaultEducation(TextView btn,int position){ 
			this.btn = btn; 
			this.position = position;
		} 
		@Override  
		protected void onPreExecute() {
			super.onPreExecute();
			isOpt = false; 
			btn.setText("设置中"); 
		}
		
		@Override  
		protected TEducation doInBackground(Void... params) {  
			Map<String,Object> currentItem = list.get(position);
			String id = ParamUtil.parseString((String)currentItem.get("id")); 
			return AppContext.getInstance().setDefaultEducation((Activity)context, id);   
		}
		
		@Override  
		protected void onPostExecute(final TEducation education) { 
			// The code is parsed with 0 as the fallback, so only an explicit 200 counts as
			// success; any other code shows the server's message.
			Integer code = ParamUtil.parseInteger(education.getCode()+"",0); 
			String msg = ParamUtil.parseString(education.getMsg()+"");
			if(code.equals(200)){
				UIHelper.getInstance().showToast(context, "设置成功");
				int i = 0;
				//全部修改为第二学历
				for(Map<String,Object> node : list){
					if(i == position){
						node.put("isDefault", "1");
					}else{
						node.put("isDefault", "0");
					}					
					list.set(i, node);
					i++;
				}
				notifyDataSetChanged(); 
			}else{
				UIHelper.getInstance().showToast(context, msg);
			}  
			// The button label is restored after success and failure alike.
			btn.setText("设置为第一学历");
			isOpt = true; 
		} 
	}	
 
}
