/*
 * Drives the app's entry screens under Robolectric. It follows the splash, guide and main route on
 * a first start and on a later one, then checks what MainActivity shows once a back end seeded
 * from JSON is up: the dialog, the tabs, and the gold rows for registration, login and a share. It
 * also covers the back-key exit prompt and the callback activity reached through an alias name.
 * Most tests seed the back end and then start MainActivity. The device either matches a seeded
 * uuid or is registered as a new user.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.brimezo.demo.wxapi.WXEntryActivity;
import com.lorvara.android.zface.share.util.ShareUtil;

/** The start, the MainActivity shell, the WeChat callback screen. */
public class ShellTest extends AppTestBase {

	/**
	 * One user whose uuid is "other", so the device matches no row. With userID 7 already taken,
	 * the registration test expects the device to get id 8.
	 */
	private static final String SEED = "{\"users\":[{\"userID\":7,\"uuid\":\"other\",\"userName\":\"用户7\",\"name\":\"\"}]}";

	@Test
	public void firstRunShowsTheGuideLaterRunsGoStraightToMain() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Two seconds of main-looper time are idled so the splash screen's delayed start of the
		// next screen has run before the started intent is read.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(ConductPageForm.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		Activity guide = Robolectric.buildActivity(ConductPageForm.class, next).setup().get();
		guide.findViewById(R.id.starzb).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

		// A second splash in the same test. The first run has already gone through the guide, so
		// this one must go straight to MainActivity.
		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainRegistersTheDeviceBehindTheExpiryDialog() throws Exception {
		startBackEnd(SEED);
		startMain();
		// The expiry dialog is checked first. The assertions after it show that the tabs were
		// built and registration finished behind the dialog.
		AlertDialog expiry = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(expiry.isShowing());
		assertEquals("软件过期", shadowOf(expiry).getTitle().toString());

		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		assertEquals(5, tabs.getTabCount());
		assertEquals("[咨询, 机构, 整吧, 专家, 个人]", texts(tabs).toString());
		assertEquals("咨询", ((TextView) activity.findViewById(R.id.tab1).findViewById(R.id.txtTitle)).getText().toString());

		// a new user, and the registration gold credited to it
		assertEquals("8", activity.getLoginUserId());
		assertEquals(1, backEnd.where("goldlogs", "userId", "8").get(0).getInt("ruleId"));
		// No gold row may be filed under user -1, so the credit has to wait until the new id is
		// known.
		assertTrue(backEnd.where("goldlogs", "userId", "-1").isEmpty());
		assertEquals(-10, activity.getUserState());
	}

	@Test
	public void aKnownDeviceGetsItsProfileAndLaterTheLoginGold() throws Exception {
		startBackEnd("{\"users\":[{\"userID\":3,\"uuid\":\"a1b2c3d4e5f60718\",\"userName\":\"用户3\",\"name\":\"小美\",\"userphone\":\"13800138000\"}]}");
		startMain();
		assertEquals("3", activity.getLoginUserId());
		assertEquals("小美", activity.getUserName());
		assertEquals(0, activity.getUserState());

		// A second start as the same known device. The last gold row of user 3 must then carry
		// ruleId 2, after whatever the first start filed.
		startMain();
		List<JSONObject> logs = backEnd.where("goldlogs", "userId", "3");
		assertEquals(2, logs.get(logs.size() - 1).getInt("ruleId"));
	}

	@Test
	public void aCompletedShareCreditsTheShareGold() throws Exception {
		startBackEnd(SEED);
		startMain();
		ShareUtil.showShare(activity, false, null, "", "整吧", "分享内容", null, null, "http://m.example/1");
		// The credit arrives asynchronously, so the test polls the back end until a goldlogs row
		// with ruleId 8 appears instead of asserting at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !backEnd.where("goldlogs", "ruleId", 8).isEmpty();
			}
		});
		// The share itself goes out through a system chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void backWithNothingOpenAsksBeforeLeaving() throws Exception {
		startBackEnd(SEED);
		startMain();
		// onKeyUp is called directly while nothing is stacked over the tabs. It must raise the
		// exit prompt and leave the activity running until the user answers.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("退出提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theWeChatCallbackScreenStartsAndCloses() {
		// The callback is addressed by a class name in the app's own package. The manifest must
		// resolve that name as an alias to the demo package's WXEntryActivity, which finishes as
		// soon as it is set up.
		Intent callback = new Intent().setClassName("com.lorvara.android.zface", "com.lorvara.android.zface.wxapi.WXEntryActivity");
		ResolveInfo alias = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0);
		assertEquals(WXEntryActivity.class.getName(), alias.activityInfo.targetActivity);
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
