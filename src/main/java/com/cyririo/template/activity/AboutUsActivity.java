/*
 * Shows a head with a back button and a line with the app name plus its installed version name.
 * Page start and end are reported to the analytics agent as the screen resumes and pauses.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;

/** About: the app name and its version name. */
public class AboutUsActivity extends BaseActivity {
	private FrameLayout head_back_btn;
	private TextView head_title, tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutus_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText("关于我们");
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_version = (TextView) findViewById(R.id.tv_version);
		// The version name is read from the installed package's info; if that lookup throws, the
		// line falls back to the bare app name, so "name v1.2" would become just "name".
		try {
			tv_version.setText(getString(R.string.app_name) + " v"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			tv_version.setText(getString(R.string.app_name));
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutUsActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUsActivity");
		MobclickAgent.onPause(this);
	}
}
