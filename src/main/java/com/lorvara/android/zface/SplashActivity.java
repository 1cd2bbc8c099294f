package com.lorvara.android.zface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

/**
 * 启动页：第一次运行进入引导页，以后直接进入主界面
 */
public class SplashActivity extends Activity {

	public static SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		sharedPreferences = getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent in;
				if ("1".equals(sharedPreferences.getString("isFirstThis", "")))
					in = new Intent(SplashActivity.this, MainActivity.class);
				else
					in = new Intent(SplashActivity.this, ConductPageForm.class);
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				finish();
			}
		}, 1500);
	}
}
