/*
 * Binds news items to rows with title, HTML-stripped summary and an optional picture, and opens
 * the item's detail page in WebViewActivity on tap. Rows are recycled through a ViewHolder kept in
 * the view tag.
 */
package com.torraria.jiandong.adapter;

import android.app.Activity;
import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.tool.ActivityTool;
import com.torraria.jiandong.tool.HtmlUtil;

import java.util.List;
import java.util.Map;

//资讯列表适配器
public class NewsAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Maps carry String values under "id", "title", "content" and "defaultPic", which getView
	 * casts to String.
	 */
	private List<Map<String, Object>> list;

	public NewsAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
			convertView = View.inflate(context, R.layout.item_news, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_news_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_news_title);
			holder.content = (TextView) convertView.findViewById(R.id.item_news_content);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		Map<String, Object> item = list.get(position);
		// filterHtml returns null for null input, so its result is passed through parseString
		// again.
		String content = ParamUtil.parseString(HtmlUtil.filterHtml(ParamUtil.parseString((String) item.get("content"))));
		holder.title.setText(ParamUtil.parseString((String) item.get("title")));
		holder.content.setText(content);
		String filePath = ParamUtil.parseString((String) item.get("defaultPic"));
		// Visibility is set in both branches because a recycled row keeps whatever the previous
		// item left.
		if (!"".equals(filePath)) {
			AppContext.imageLoader.displayImage("http://news.example/" + filePath, holder.image, AppContext.getNormalOptions()); // 加载图片
			holder.image.setVisibility(View.VISIBLE);
		} else
			holder.image.setVisibility(View.GONE);
		// The listener is replaced on every bind so a recycled row opens its current position, not
		// the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> item = list.get(position);
				String id = ParamUtil.parseString((String) item.get("id"));
				String title = ParamUtil.parseString((String) item.get("title"));
				String imageUrl = ParamUtil.parseString((String) item.get("defaultPic"));
				// An empty picture stays empty instead of becoming the bare host prefix.
				if (!imageUrl.equals(""))
					imageUrl = "http://news.example/" + imageUrl;
				// The id travels as POST data "id=..." to the detail URL; context must be an
				// Activity for the cast.
				ActivityTool.webViewIndent((Activity) context, title, "http://news.example/mobile/Newsi/info", "id=" + id, imageUrl);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView content;
	}
}
