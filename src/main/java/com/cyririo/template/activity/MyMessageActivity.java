package com.cyririo.template.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.service.NotificationService;
import com.cyririo.template.views.CustomFontTextView;

public class MyMessageActivity extends BaseActivity {
	private TextView head_title;
	private FrameLayout head_back_btn;
	private ImageView head_ico_action;
	private RelativeLayout item_system_message_layout;
	private RelativeLayout item_my_message_layout;
	private RelativeLayout friend_layout;
	private TextView item_system_dynamic_text;
	private TextView item_my_message_text;
	private CustomFontTextView friend_text;
	private long last_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mymessage_layout);

		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("我的消息");
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new MessageOnClick());

		head_ico_action = (ImageView) findViewById(R.id.head_ico_action);
		head_ico_action
				.setImageResource(R.mipmap.ico_newthread);
		item_system_message_layout = (RelativeLayout) findViewById(R.id.item_system_message_layout);
		item_my_message_layout = (RelativeLayout) findViewById(R.id.item_my_message_layout);
		friend_layout = (RelativeLayout) findViewById(R.id.friend_layout);
		item_system_message_layout.setOnClickListener(new MessageOnClick());
		item_my_message_layout.setOnClickListener(new MessageOnClick());
		friend_layout.setOnClickListener(new MessageOnClick());

		item_system_dynamic_text = (TextView) findViewById(R.id.item_system_dynamic_text);
		item_system_dynamic_text.setTypeface(Typeface.MONOSPACE);
		item_my_message_text = (TextView) findViewById(R.id.item_my_message_text);
		item_my_message_text.setTypeface(Typeface.MONOSPACE);
		friend_text = (CustomFontTextView) findViewById(R.id.friend_text);

		String num;
		String string;
		if (NotificationService.mypost != 0) {
			num = "帖子消息 【" + NotificationService.mypost + "】";
			SpannableStringBuilder style = new SpannableStringBuilder(num);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, num.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item_my_message_text.setText(style);
		} else {
			string = "帖子消息";
			SpannableStringBuilder style = new SpannableStringBuilder(string);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, string.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item_my_message_text.setText(style);
		}

		if (NotificationService.pm != 0) {
			num = "系统消息 【" + NotificationService.pm + "】";
			SpannableStringBuilder style = new SpannableStringBuilder(num);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, num.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item_system_dynamic_text.setText(style);
		} else {
			string = "系统消息";
			SpannableStringBuilder style = new SpannableStringBuilder(string);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, string.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item_system_dynamic_text.setText(style);
		}

		if (NotificationService.secret != 0) {
			num = "我的私信 【" + NotificationService.secret + "】";
			SpannableStringBuilder style = new SpannableStringBuilder(num);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, num.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			friend_text.setText(style);
		} else {
			string = "我的私信";
			SpannableStringBuilder style = new SpannableStringBuilder(string);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, string.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			friend_text.setText(style);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		String num;
		String string;
		if (NotificationService.mypost != 0) {
			num = "帖子消息 【" + NotificationService.mypost + "】";
			SpannableStringBuilder style = new SpannableStringBuilder(num);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, num.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item_my_message_text.setText(style);
		} else {
			string = "帖子消息";
			SpannableStringBuilder style = new SpannableStringBuilder(string);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, string.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item_my_message_text.setText(style);
		}

		if (NotificationService.pm != 0) {
			num = "系统消息 【" + NotificationService.pm + "】";
			SpannableStringBuilder style = new SpannableStringBuilder(num);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, num.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item_system_dynamic_text.setText(style);
		} else {
			string = "系统消息";
			SpannableStringBuilder style = new SpannableStringBuilder(string);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, string.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			item_system_dynamic_text.setText(style);
		}

		if (NotificationService.secret != 0) {
			num = "我的私信 【" + NotificationService.secret + "】";
			SpannableStringBuilder style = new SpannableStringBuilder(num);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, num.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			friend_text.setText(style);
		} else {
			string = "我的私信";
			SpannableStringBuilder style = new SpannableStringBuilder(string);
			// 设置字体写色颜色
			ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
					Color.parseColor("#ff4c4c4c"));
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			style.setSpan(foregroundColorSpan, 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			style.setSpan(redSpan, 4, string.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			friend_text.setText(style);
		}
		MobclickAgent.onPageStart("MyMessageActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计应用启动数据、统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyMessageActivity");
		MobclickAgent.onPause(this);
	}

	private class MessageOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			long current_time = System.currentTimeMillis();
			long d_time = current_time - last_time;
			System.out.println(d_time);
			// 300ms 内的重复点击不处理
			if (d_time < 300) {
				last_time = current_time;
				return;
			}
			last_time = current_time;
			switch (v.getId()) {
			case R.id.head_back_btn:
				MyMessageActivity.this.finish();
				break;
			case R.id.item_system_message_layout:
				Intent systemIntent = new Intent();
				systemIntent.setClass(MyMessageActivity.this,
						SystemMsgActivity.class);
				MyMessageActivity.this.startActivity(systemIntent);
				break;

			case R.id.item_my_message_layout:
				Intent threadIntent = new Intent();
				threadIntent.setClass(MyMessageActivity.this,
						ThreadMsgActivity.class);
				MyMessageActivity.this.startActivity(threadIntent);
				break;
			case R.id.friend_layout:
				Intent secretIntent = new Intent();
				secretIntent.setClass(MyMessageActivity.this,
						SecretMsgActivity.class);
				MyMessageActivity.this.startActivity(secretIntent);
				break;
			}
		}

	}
}
