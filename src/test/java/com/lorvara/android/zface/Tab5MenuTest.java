/*
 * Checks the personal-centre tab: each menu entry pushes its fragment, and a push notification
 * shows the tab dot and brings the app back on that tab. It also covers settings (cache size and
 * clearing, update check, web pages) and the suggestion screen, including a send that fails after
 * the user left. Tests start the app, act through views, broadcasts or the activity controller,
 * and then check the top fragment, toasts and stored rows.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lorvara.android.zface.fragment.*;
import com.lorvara.android.zface.server.BackEnd;

/** The personal-centre menu, settings and the suggestion screen. */
public class Tab5MenuTest extends Tab5TestBase {

	@Test
	public void eachMenuEntryOpensItsScreen() throws Exception {
		start();
		View tab5 = activity.findViewById(R.id.tab5);
		assertEquals("个人中心", ((TextView) tab5.findViewById(R.id.txtTitle)).getText().toString());
		// Pairs each menu entry with the fragment class it must push.
		Object[][] entries = { { R.id.txtConsultHistory, FmConsultHistoryFragment.class },
				{ R.id.txtUserInfo, FmRepUserInfoFragment.class }, { R.id.txtActy, FmActyFragment.class },
				{ R.id.txtAttentionHistory, FmAttentionListFragment.class },
				{ R.id.txtMyMessageHistory, FmMessageFragment.class },
				{ R.id.txtAppointmentHistory, FmAppointHistoryFragment.class },
				{ R.id.txtMyTiezhi, FmMyTieZhiFragment.class } };
		for (Object[] e : entries) {
			tab5.findViewById((Integer) e[0]).performClick();
			settle();
			assertEquals(e[1], topScreen().getClass());
			// The fragment is popped so that the next entry starts from the bare menu.
			activity.getSupportFragmentManager().popBackStackImmediate();
		}
		tab5.findViewById(R.id.txtDaka).performClick(); // 打卡 opens nothing yet
		settle();
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		tab5.findViewById(R.id.txtFormAck).performClick();
		settle();
		assertNotNull(activity.findViewById(R.id.btnCommitForm)); // 快问, under its guide
		// The tab's menu button opens settings.
		clickMenu(tab5);
		assertEquals(FmMainSetFragment.class, topScreen().getClass());
	}

	@Test
	public void aNotificationShowsTheDotAndOpeningItBringsTheAppBackOnTheConsults() throws Exception {
		start();
		// A received notification with id 7 and then an opened one, both addressed to this
		// package.
		activity.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(activity.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7));
		activity.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(activity.getPackageName()));
		settle();
		// Opening the notification starts MainActivity again.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		controller.pause().newIntent(opened).resume(); // as the system brings a running singleTask activity back
		// Tab 4, the personal centre, is current after the activity comes back.
		assertEquals(4, ((TabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTab());
		View dot = ((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(4).findViewById(R.id.imgNotication);
		assertEquals(View.VISIBLE, dot.getVisibility());
		activity.findViewById(R.id.tab5).findViewById(R.id.txtConsultHistory).performClick();
		settle();
		// Opening the consult history clears the dot and resets the new-message count to 0.
		assertEquals(View.GONE, dot.getVisibility());
		assertEquals(0, activity.getNewMsg());
		TabHost tabs = (TabHost) activity.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(0);
		controller.pause().resume(); // a later return keeps the tab the user chose
		assertEquals(0, tabs.getCurrentTab());
	}

	@Test
	public void settingsShowTheCacheSizeClearItAndOpenTheirPages() throws Exception {
		start();
		File dbs = new File(activity.getApplicationInfo().dataDir, "databases"), db = new File(dbs, "afinal.db");
		// Writes a 3 KB cache.db next to afinal.db in the databases folder.
		Files.write(new File(dbs, "cache.db").toPath(), new byte[3 * 1024]);
		activity.addFragmentOfSettting();
		settle();
		TextView clear = (TextView) top().findViewById(R.id.txtClearCache);
		// Integer division by 1024: an afinal.db of 20480 bytes gives 20 + 3 = 23K.
		assertEquals("清除缓存(" + (db.length() / 1024 + 3) + "K)", clear.getText().toString()); // the cache and the file
		clear.performClick();
		// Clearing deletes both files and relabels the entry as 0M.
		assertFalse(db.exists() || new File(dbs, "cache.db").exists());
		assertEquals("清除缓存(0M)", clear.getText().toString());

		top().findViewById(R.id.txtCheckUpdate).performClick();
		// The checking toast appears at once; the reply's toast appears only after settling.
		assertEquals("正在检测更新...", ShadowToast.getTextOfLatestToast());
		settle();
		assertEquals("没有更新", ShadowToast.getTextOfLatestToast());

		View settings = top();
		// Each entry opens a web screen, and its title and last loaded address are checked
		// together.
		String[] pages = { "声明 http://api.app.example:81/api/statement.aspx", "关于我们 http://api.app.example:81/api/aboutus.aspx",
				"精品推荐 http://api.app.example:81/api/recommended.aspx" };
		int[] entries = { R.id.txtStatement, R.id.txtAbout, R.id.txtGoodSoft };
		for (int i = 0; i < 3; i++) {
			settings.findViewById(entries[i]).performClick();
			settle();
			assertEquals(pages[i], text(top(), R.id.txtTitle) + " "
					+ shadowOf((WebView) top().findViewById(R.id.webView1)).getLastLoadedUrl());
		}
	}

	@Test
	public void anEmptySuggestionIsRefusedAndAFilledOneStored() throws Exception {
		start();
		activity.addFragmentOfSettting();
		settle();
		top().findViewById(R.id.txtSuggest).performClick();
		settle();
		View screen = top();
		assertEquals("意见建议", ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString());
		clickMenu(screen);
		assertEquals("请填写意见内容", ShadowToast.getTextOfLatestToast());
		// An empty suggestion stores nothing and leaves the suggestion screen on top.
		assertTrue(backEnd.rows("suggestions").isEmpty());
		assertEquals(FmSuggestionFragment.class, topScreen().getClass());

		((EditText) screen.findViewById(R.id.edtContent)).setText("希望增加夜间模式");
		clickMenu(screen);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject s = backEnd.rows("suggestions").get(0);
		assertEquals("1", s.getString("uid"));
		assertEquals("希望增加夜间模式", s.getString("content"));
		// A stored suggestion is filed under uid 1 and returns to settings.
		assertEquals(FmMainSetFragment.class, topScreen().getClass());
	}

	@Test
	public void aSuggestionThatFailsAfterTheUserLeftSaysSo() throws Exception {
		start();
		activity.addFragmentOfSuggestion();
		settle();
		final CountDownLatch left = new CountDownLatch(1);
		// The suggestion endpoint blocks until the latch is released and then fails.
		backEnd.on("/androidv10/default.aspx?id=32", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				left.await();
				throw new IOException("down");
			}
		});
		View screen = top();
		((EditText) screen.findViewById(R.id.edtContent)).setText("希望增加夜间模式");
		clickMenu(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the progress dialog comes up,
		ShadowDialog.getLatestDialog().cancel(); // back takes it down, and back again leaves
		// The latch is released in finally, so the hanging handler never stays blocked even if
		// closing throws.
		try {
			close(screen.findViewById(R.id.titleBtnLeft).findViewById(R.id.imgBtnBack));
		} finally {
			left.countDown();
		}
		settle();
		// The failure still shows its network toast after the screen is gone.
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
