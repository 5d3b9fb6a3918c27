/*
 * Shows one message whose id, title, time and content arrive as intent extras, as built by
 * MainActivity.sendNotification. Before the views are set up, it marks the id read in AppContext
 * and sends the message broadcast so MainActivity can update its unread icon. The extras must be
 * read before initViews, which copies them into the text views. The back button finishes the
 * activity.
 */
package com.torraria.jiandong.activity;

import android.app.Activity;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.broadcast.BroadcastManager;
import android.frame.util.ParamUtil;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torraria.jiandong.R;
import com.torraria.jiandong.http.AppContext;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	private ImageView backBtn;
	private TextView titleView, timeView, contentView;
	private String currentId, currentTitle, currentTime, currentContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		
		activity = this;
		Intent intent = getIntent();
		currentId = ParamUtil.parseString(intent.getStringExtra("id"));
		currentTitle = ParamUtil.parseString(intent.getStringExtra("title"));
		currentTime = ParamUtil.parseString(intent.getStringExtra("addTime"));
		currentContent = ParamUtil.parseString(intent.getStringExtra("content"));
		
		AppContext.getInstance().setMessageRead(currentId);
		Intent intents = new Intent("com.torraria.jiandong.broadcast.message");
		BroadcastManager.getInstance().sendBroadcast(getApplicationContext(), intents);
		
		initViews();
		bindEvents();
	}
	
	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		titleView = (TextView) findViewById(R.id.message_detail_title);
		timeView = (TextView) findViewById(R.id.message_detail_time);
		contentView = (TextView) findViewById(R.id.message_detail_content);
		
		titleView.setText(currentTitle);
		timeView.setText(currentTime);
		contentView.setText(currentContent);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		}
	}
}
