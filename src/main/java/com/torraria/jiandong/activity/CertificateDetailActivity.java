/*
 * Shows a grid of items for one certificate id passed in the launching intent, plus a
 * follow/unfollow button for that id. `onCreate` starts two background tasks side by side:
 * `LoadDataTask` fills the shared `dataList` for the adapter, and `IsAttentionCertificate` asks
 * the server whether the id is followed before the button row is made visible. Taps on the button
 * run `AttentionCertificate` or `UnAttentionCertificate` depending on `currentAttention`, and
 * `isOpt` blocks a second request until the first finishes. A successful toggle sends a local
 * broadcast carrying the new state and the id.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.broadcast.BroadcastManager;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.adapter.CertificateDetailAdapter;
import com.torraria.jiandong.http.AppContext;
import com.torraria.jiandong.vo.TCertificate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CertificateDetailActivity extends BaseActivity {

	private Activity activity;
	private Context context;
	private TextView titleView;
	private NoScrollGridView gridView;
	/**
	 * The adapter holds this same list object, so `LoadDataTask` clears and refills it rather than
	 * replacing it; a new list would not reach the adapter.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private CertificateDetailAdapter adapter;
	private String currentId;
	private String currentName;
	private LinearLayout btnLayout;
	private TextView btnView;
	/**
	 * "0" means not followed and any other value means followed. It starts from the intent extra
	 * and is overwritten by the status check and by each successful toggle.
	 */
	private String currentAttention;
	/**
	 * Cleared in a toggle task's `onPreExecute` and set again in its `onPostExecute`, so taps made
	 * while a request is running are ignored.
	 */
	private boolean isOpt=true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certificate_detail);
		activity = this;
		context = this;
		Intent intent=this.getIntent();
		// The extras are read before `initViews` because the adapter is constructed with
		// `currentId`.
		currentId=ParamUtil.parseString(intent.getStringExtra("id"));
		currentName=ParamUtil.parseString(intent.getStringExtra("name"));
		currentAttention=ParamUtil.parseString(intent.getStringExtra("attention"));
		initViews();
		bindEvents();
		new LoadDataTask().execute();
		// The button row is only made visible in this task's `onPostExecute`, after the attention
		// status is known.
		new IsAttentionCertificate().execute();
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.system_text_title);
		btnLayout= (LinearLayout) findViewById(R.id.certificate_detail_layout_ui);
		btnView= (TextView) findViewById(R.id.certificate_detail_btn);
		gridView = (NoScrollGridView) findViewById(R.id.certificate_detail_grid_view);
		adapter = new CertificateDetailAdapter(context, dataList, currentId);
		gridView.setAdapter(adapter);
	}
	
	public void bindEvents() {
		btnView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isOpt){
					// The request is chosen from the current state: "0" sends a follow request,
					// and any other value sends an unfollow request.
					if(currentAttention.equals("0")){
						new AttentionCertificate().execute();
					}else{
						new UnAttentionCertificate().execute();
					}
				}
				
			}
		});
	}
	
	public void goBackMethod(View view){
		this.finish();
	}
	
	class LoadDataTask extends AsyncTask<Void, Void, TCertificate> {
		@Override
		protected TCertificate doInBackground(Void... params) {
			return AppContext.getInstance().queryCertificateType(activity);
		}

		@Override
		protected void onPostExecute(TCertificate returnObj) {
			// `"" + getCode()` lets `parseInteger` take any code type, with 0 as the fallback.
			// Rows are replaced only on 200, but the adapter is notified in every case.
			Integer code = ParamUtil.parseInteger("" + returnObj.getCode(), 0);
			if (code.equals(200)) {
				dataList.clear();
				dataList.addAll(returnObj.getData());
			}
			adapter.notifyDataSetChanged();
		}
	}
	

	private void updateAttentionCertificate(String currentAttention){
		// Carries the new state ("1" followed, "0" not) and the certificate id under the
		// `com.torraria.jiandong.broadcast.attention` action.
		Intent mIntent=new Intent("com.torraria.jiandong.broadcast.attention");
		mIntent.putExtra("currentAttention", currentAttention);
		mIntent.putExtra("currentId", currentId);
		BroadcastManager.getInstance().sendBroadcast(context,mIntent);
	}

	
	class AttentionCertificate extends AsyncTask<Void, Void, TCertificate> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// `onPreExecute` runs on the UI thread before `doInBackground`, so the guard is closed
			// before the network call starts.
			isOpt=false;
			btnView.setText("关注中");
		}

		@Override
		protected TCertificate doInBackground(Void... params) {
			return AppContext.getInstance().attentionCertificate(
					(Activity) context, currentId);
		}

		@Override
		protected void onPostExecute(TCertificate returnObj) {
			Integer code = ParamUtil.parseInteger("" + returnObj.getCode(), 0);
			String msg = ParamUtil.parseString(returnObj.getMsg() + "");
			if (code.equals(200)) {
				UIHelper.getInstance().showToast(context, "关注成功");
				btnView.setText("取消关注");
				// The local state changes before the broadcast, so the next tap sends an unfollow
				// request.
				currentAttention="1";
				updateAttentionCertificate(currentAttention);
			} else {
				// On failure the label goes back to the follow text and `currentAttention` keeps
				// its value.
				btnView.setText("关注");
				UIHelper.getInstance().showToast(context, msg);
			}
			isOpt=true;
		}
	}

	class UnAttentionCertificate extends AsyncTask<Void, Void, TCertificate> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isOpt=false;
			btnView.setText("取消中");
		}

		@Override
		protected TCertificate doInBackground(Void... params) {
			return AppContext.getInstance().unAttentionCertificate(
					(Activity) context, currentId);
		}

		@Override
		protected void onPostExecute(TCertificate returnObj) {
			Integer code = ParamUtil.parseInteger("" + returnObj.getCode(), 0);
			String msg = ParamUtil.parseString(returnObj.getMsg() + "");
			if (code.equals(200)) {
				UIHelper.getInstance().showToast(context, "取消关注成功");
				btnView.setText("关注");
				currentAttention="0";
				updateAttentionCertificate(currentAttention);
			} else {
				btnView.setText("取消关注");
				UIHelper.getInstance().showToast(context, msg);
			}
			isOpt=true;
		}
	}

	
	class IsAttentionCertificate extends AsyncTask<Void, Void, TCertificate> {
		@Override
		protected TCertificate doInBackground(Void... params) {
			return AppContext.getInstance().isAttention(
					(Activity) context, currentId);
		}

		@Override
		protected void onPostExecute(TCertificate returnObj) {
			Integer code = ParamUtil.parseInteger("" + returnObj.getCode(), 0);
			String msg = ParamUtil.parseString(returnObj.getMsg() + "");
			if (code.equals(200)) {
				// The server returns the flag as a string in the map. Only an exact "false" counts
				// as not followed; any other value, including an empty one, counts as followed.
				String isAttention=ParamUtil.parseString((String) returnObj.getMap().get("isAttention"));
				if(isAttention.equals("false")){
					currentAttention="0";
				}else{
					currentAttention="1";
				}
			} 
	
			// On a non-200 reply `currentAttention` keeps the intent's value, and the label is
			// derived from whichever value stands.
			if(currentAttention.equals("0")){
				btnView.setText("关注");
			}else{
				btnView.setText("取消关注");
			}
			btnLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
}
