/*
 * Displays a single announcement whose fields all arrive as intent extras: avatar URL, author
 * name, date text and message. Its only fetch is the avatar image. The head has a fixed title and
 * a back button that finishes the screen.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;

/** One announcement from SystemMsgActivity: author's avatar and name, date and message. */
public class SystemMsgInfoActivity extends BaseActivity {
	private FrameLayout head_back_btn;
	private TextView head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemmsginfo_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("系统公告");
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The default avatar covers loading, a null or empty URL and a failed download; memory and
		// disk caching reuse an avatar already fetched under the same URL.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.default_avatar)
				.showImageForEmptyUri(R.mipmap.default_avatar).showImageOnFail(R.mipmap.default_avatar)
				.cacheInMemory(true).cacheOnDisk(true).build();
		// A missing text extra arrives as null, and TextView.setText(null) shows an empty line.
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("authoravatar"),
				(ImageView) findViewById(R.id.iv_avatar), options);
		((TextView) findViewById(R.id.tv_author)).setText(getIntent().getStringExtra("author"));
		((TextView) findViewById(R.id.tv_dateline)).setText(getIntent().getStringExtra("dateline"));
		((TextView) findViewById(R.id.tv_message)).setText(getIntent().getStringExtra("message"));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SystemMsgInfoActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SystemMsgInfoActivity");
		MobclickAgent.onPause(this);
	}
}
