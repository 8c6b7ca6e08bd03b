package com.cyririo.template.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cyririo.fgo.R;

/**
 * 登录主窗体
 */
public class LoginNewActivity extends Activity {
	/**
	 * 首次初始化调用
	 * 
	 * @param savedInstanceState
	 *            当前窗体冻结前最后保存的信息，第一次初始化值为空
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_newlogin_layout);
	}
}
