/*
 * Lists province names and, on tap, returns the chosen province's id and name to the calling
 * activity as its result, then finishes that activity. The result code depends on which screen
 * asked, given by actionActivity.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torraria.jiandong.R;

import java.util.List;
import java.util.Map;

//省份选择适配器：点击后把省份返回给调用页面
public class ProvinceAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> list;
	/**
	 * Expected values are "register" or "modify"; any other value, null included, is treated as
	 * the home-screen request.
	 */
	private String actionActivity;

	public ProvinceAdapter(Context context, List<Map<String, Object>> list, String actionActivity) {
		this.context = context;
		this.list = list;
		this.actionActivity = actionActivity;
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
		if (getCount() == 0)
			return null;
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_province, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_province_name);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		// Each map needs String values under "name" and "id".
		holder.name.setText(ParamUtil.parseString((String) list.get(position).get("name")));
		// Set on every bind so a recycled row reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> item = list.get(position);
				Intent intent = new Intent();
				// Result codes: "register" gives 9, "modify" gives 10, anything else 8; context
				// must be the Activity hosting the list.
				intent.putExtra("id", ParamUtil.parseString((String) item.get("id")));
				intent.putExtra("name", ParamUtil.parseString((String) item.get("name")));
				// 首页设置省份 8，注册 9，修改资料 10
				int code = "register".equals(actionActivity) ? 9 : "modify".equals(actionActivity) ? 10 : 8;
				((Activity) context).setResult(code, intent);
				((Activity) context).finish();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView name;
	}
}
