/*
 * Adapter with zero rows, so getView is never called; it lets a list show its header without
 * items.
 */
package com.torraria.jiandong.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

//空列表适配器，只为显示列表头
public class NormalAdapter extends BaseAdapter {

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
