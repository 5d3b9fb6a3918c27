/*
 * Shows certificate information entries as rows with a title, a plain-text excerpt of the content
 * and an optional image from defaultPic. Tapping a row opens a web view titled with the entry's
 * title: it sends the entry's id as a parameter and passes along the image address. The page is
 * the fixed info page, or the summary field when infoType is "2".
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//证书数据详情适配器
public class CertificateDataAdapter extends BaseAdapter {
	
	private AppContext appContext;
	private Context context;
	private List<Map<String , Object>> list = new ArrayList<Map<String , Object>>();
	
	public CertificateDataAdapter(Context context,List<Map<String , Object>> list ){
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(getCount()==0)
			return null; // 防止空指针
		
		ViewHolder holder = null;
		if (convertView == null) {
			// 获得容器
			convertView =  View.inflate(context, R.layout.item_certificate_data, null);
			// 初始化布局文件的控件
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_certificate_data_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_certificate_data_title);
			holder.info = (TextView) convertView.findViewById(R.id.item_certificate_data_content);
			//将Holder和执行效果的View绑定在一起
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder) convertView.getTag();
		Map<String,Object> item = list.get(position); 
		String title = ParamUtil.parseString((String) item.get("title"));
		String content = ParamUtil.parseString((String) item.get("content"));
		// Empty content is left as it is; otherwise tags are stripped and the text is cut to 50
		// characters. For example, 120 characters after filtering show the first 50, while 30 show
		// all 30.
		if (!content.equals("")){
			content = ParamUtil.parseString(HtmlUtil.filterHtml(content));
			int len = content.length() ;
			if(len>50){
				content = content.substring(0, 50) + "";
			}
		}
		holder.title.setText(title);
		holder.info.setText(content);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Map<String,Object> item = list.get(position); 
				String id = ParamUtil.parseString((String) item.get("id"));
				String infoType = ParamUtil.parseString((String) item.get("infoType"));
				String summary = ParamUtil.parseString((String) item.get("summary"));
				String name = ParamUtil.parseString((String) item.get("title"));
				String imageUrl = ParamUtil.parseString((String) item.get("defaultPic"));
				// A non-empty defaultPic is a relative path, so it gets the server host prefix; an
				// empty one stays empty.
				if (!imageUrl.equals("")){
					imageUrl = "http://portal.example/" + imageUrl;
				}
				String url = "http://portal.example/mobile/Certificate/info";
				// infoType "2" takes summary as the page address; any other value keeps the fixed
				// info page. The id parameter is sent either way.
				if (infoType.equals("2")){
					url = summary;
				}
				// context must be an Activity for this cast.
				ActivityTool.webViewIndent((Activity)context, name,url, "id="+id,imageUrl);
			}
		});
		String filePath = ParamUtil.parseString((String) item.get("defaultPic"));
		// The image is loaded and shown only when defaultPic is set. Visibility is set in both
		// branches because recycled rows keep the previous item's state.
		if (!"".equals(filePath)) {
			DisplayImageOptions options = AppContext.getNormalOptions();
			AppContext.imageLoader.displayImage("http://portal.example/"+filePath,holder.image,options); // 加载图片
			holder.image.setVisibility(View.VISIBLE);
		}else{
        	holder.image.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	public final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView info;
	}
}
