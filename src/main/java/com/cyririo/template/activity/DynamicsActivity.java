/*
 * Builds a screen from a titled head with a back button and one fragment container. onCreate takes
 * the title and the fragment from two overridable hooks, so a subclass such as CollectActivity
 * changes only those. Analytics pages are named after the runtime class, so each subclass reports
 * under its own name.
 */
package com.cyririo.template.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cyririo.fgo.R;
import com.cyririo.template.BaseActivity;
import com.cyririo.template.personalfragment.MyThreadFragment;

/** Hosts MyThreadFragment, the signed-in user's threads. */
public class DynamicsActivity extends BaseActivity {
	private FrameLayout head_back_btn;
	private TextView head_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment_host_layout);
		head_title = (TextView) findViewById(R.id.head_title);
		head_title.setTypeface(Typeface.MONOSPACE);
		head_title.setText(title());
		head_back_btn = (FrameLayout) findViewById(R.id.head_back_btn);
		head_back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The fragment is added only on a fresh start; after recreation the fragment manager
		// restores the earlier one, and adding again would put a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, fragment()).commit();
		}
	}

	/** The head title; CollectActivity, the same screen, gives its own. */
	protected String title() {
		return "我的帖子";
	}

	protected Fragment fragment() {
		return new MyThreadFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
