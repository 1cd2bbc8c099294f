/*
 * Introductory paging screen. On creation it stores "1" under isFirstThis in SplashActivity's
 * shared preferences. It then tracks which child page of the scroll layout is current. The start
 * button moves on to MainActivity and closes this screen.
 */
package com.lorvara.android.zface;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lorvara.android.zface.views.MyScrollLayout;
import com.lorvara.android.zface.views.OnViewChangeListener;

public class ConductPageForm extends Activity implements OnViewChangeListener {

	private MyScrollLayout mScrollLayout;

	private RelativeLayout mainRLayout;

	private int count;
	private int currentItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conduct_page);
		// commit writes synchronously, so the flag is stored before the layout is set up.
		SplashActivity.sharedPreferences.edit().putString("isFirstThis", "1").commit();
		initView();
	}

	private void initView() {
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		mainRLayout = (RelativeLayout) findViewById(R.id.mainRLayout);
		count = mScrollLayout.getChildCount();
		currentItem = 0;

		mScrollLayout.SetOnViewChangeListener(this);

		findViewById(R.id.starzb).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ConductPageForm.this, MainActivity.class);
				startActivity(in);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// finish removes this screen, so pressing back in MainActivity does not return
				// here.
				finish();
			}
		});

	}

	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}

	private void setcurrentPoint(int position) {
		// With three child pages, count is 3, so position 3 or -1 is ignored, and so is the page
		// already current.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}

		currentItem = position;

	}
}
