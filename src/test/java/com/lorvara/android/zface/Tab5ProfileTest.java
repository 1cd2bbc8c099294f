/*
 * Drives the profile tab of MainActivity against the seeded back end from Tab5TestBase. Each test
 * clicks through the tab to a screen, then checks the texts, pictures and list rows it shows, and
 * the requests and rows the back end got. Most tests go through openHistory, which seeds with SEED
 * unless the test already started the back end with extra rows of its own. The consult history and
 * the gold history are both paged lists, and two tests scroll them to the end to count the pages
 * loaded. Profile edits go from the history screen to the info screen, then to the editor, and
 * back.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.jpush.android.api.JPushInterface;

import com.lorvara.android.zface.fragment.FmConsultHistoryFragment;
import com.lorvara.android.zface.fragment.FmUserInfoFragment;

/** The consult history, the profile and its editor, the gold history and its share screen. */
public class Tab5ProfileTest extends Tab5TestBase {

	/**
	 * Starts the activity, taps the history entry inside the tab5 view and returns the screen left
	 * on top; a test that calls startBackEnd first keeps its own rows, since start() then reuses
	 * that back end.
	 */
	private View openHistory() throws Exception {
		start();
		activity.findViewById(R.id.tab5).findViewById(R.id.txtConsultHistory).performClick();
		settle();
		return top();
	}

	@Test
	public void theConsultHistoryShowsThreadsGoldAndLevelOpensAndDeletes() throws Exception {
		View screen = openHistory();
		assertEquals("小美", text(screen, R.id.person_name));
		assertEquals("拥有美金(1230)", text(screen, R.id.myUsTxt)); // 1200 + 20 + 10 for registering
		// With 1230 gold, the level picture must be the one made from R.drawable.v2.
		assertEquals(R.drawable.v2, shadowOf(screen.findViewById(R.id.person_vip_img).getBackground()).getCreatedFromResId());
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// Two rows above the threads, plus the two seed consults of user 1.
		assertEquals(2 + 2, list.getCount());
		// Position 2 is the first thread row, HaveId 1, whose seed ReadState is false; imgHot must
		// show on it.
		View first = row(list, 2);
		// The eight-character hospital name is cut to its first six characters plus "...", while
		// the six-character name on the next row is shown whole; the last field is the thread's
		// latest chat text.
		assertEquals("[北京美丽整形...,  [双眼皮], 2026-12-01 10:05:00, 一般一到两周消肿]", texts(first).toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.imgHot).getVisibility());
		// Chat 2 has a picture and empty content, so the row shows the picture text in place of a
		// message.
		assertEquals("[上海华美医院,  [隆鼻], 2026-11-20 09:00:00, 一条图片信息]", texts(row(list, 3)).toString());

		// Opening the thread puts its chat on top; popping the back stack returns to the history
		// before edit mode is switched on.
		list.performItemClick(first, 2, 2);
		settle();
		assertEquals("北京美丽整形医院-双眼皮 1 1 1", chatOnTop());
		activity.getSupportFragmentManager().popBackStackImmediate();

		clickMenu(screen); // 编辑
		// row() is called after edit mode is on, so this fresh view is built in that mode;
		// position 3 is thread HaveId 2.
		row(list, 3).findViewById(R.id.delBtn).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// One thread row is gone, and the back end keeps only HaveId 1, so the delete reached it.
		assertEquals(2 + 1, list.getCount());
		assertEquals(1, backEnd.rows("consults").size());
		assertEquals(1, backEnd.rows("consults").get(0).getInt("HaveId"));
	}

	@Test
	public void moreThreadsLoadThePageAfterTheLastOneUntilAShortPage() throws Exception {
		// Threads 3 to 75 plus the two seed ones make 75 for user 1; starting the back end here
		// makes openHistory reuse these rows.
		startBackEnd(SEED);
		for (int i = 3; i <= 75; i++)
			backEnd.table("consults").put(new JSONObject().put("HaveId", i).put("UserId", "1").put("HospitalId", 1).put("ItemId", 1));
		ListView list = (ListView) openHistory().findViewById(R.id.listView1);
		assertEquals(2 + 30, list.getCount()); // two header rows
		// Each scroll to the end loads the page after the last one: 30, then 60, then a third page
		// of only 15.
		scrollToEnd(list);
		assertEquals(2 + 60, list.getCount());
		scrollToEnd(list);
		assertEquals(2 + 75, list.getCount());
		int n = sent("/androidv20/GetMyConsultList.ashx").size();
		assertEquals("3", sent("/androidv20/GetMyConsultList.ashx").get(n - 1).p("pageNumber"));
		// The last request asked for page 3, and it came back shorter than 30, so this scroll must
		// send no further request.
		scrollToEnd(list);
		assertEquals(n, sent("/androidv20/GetMyConsultList.ashx").size());
	}

	@Test
	public void theListsTitleRowOpensNothingAndARowShowsOnlyItsOwnItem() throws Exception {
		startBackEnd(SEED);
		// Thread 2 now has item 0, so its row should show no item part.
		backEnd.get("consults", "HaveId", 2).put("ItemId", 0); // a thread about no item
		View screen = openHistory();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// Real touch events on the title row go through the list's own click handling rather than
		// performItemClick; the one-second idle lets the list's delayed tap and click steps run.
		View head = byText(list, "我的咨询");
		int y = head.getTop() + head.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The history is still on top, so the title row opened nothing.
		assertEquals(FmConsultHistoryFragment.class, topScreen().getClass());

		clickMenu(screen); // 编辑
		// Position 2 is thread 1 here, so thread 2 is what remains, shown only with its hospital
		// and last chat.
		row(list, 2).findViewById(R.id.delBtn).performClick();
		settle();
		assertEquals(2 + 1, list.getCount());
		assertEquals("[上海华美医院, 一条图片信息]", texts(list.getChildAt(2)).toString()); // in edit mode, no time
	}

	@Test
	public void aNewMessageShowsTheThreadsFromTheFirstPage() throws Exception {
		ListView list = (ListView) openHistory().findViewById(R.id.listView1);
		// Thread 3 is added after the list has loaded, then the push broadcast for a received
		// notification is sent with the app's package as its category.
		backEnd.table("consults").put(new JSONObject().put("HaveId", 3).put("UserId", "1").put("HospitalId", 3).put("ItemId", 1));
		activity.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).addCategory(activity.getPackageName()));
		settle();
		// The reload from the first page picks up the third thread.
		assertEquals(2 + 3, list.getCount());
	}

	@Test
	public void profileEditsAreStoredAndShownAndABadPhoneIsRefused() throws Exception {
		View history = openHistory();
		history.findViewById(R.id.rela1).performClick();
		settle();
		View info = top();
		// Gold 1230 as on the history screen, 2 for the two seed follows, and 1 for the one seed
		// forum thread with uid 1, then the name and phone.
		assertEquals("[1230, 2, 1, 小美, 13800138000]", "[" + text(info, R.id.goldNum) + ", " + text(info, R.id.attNum) + ", "
				+ text(info, R.id.tieziNum) + ", " + text(info, R.id.nicename) + ", " + text(info, R.id.phone) + "]");
		info.findViewById(R.id.phoneRela).performClick();
		settle();
		View edit = top();
		EditText name = (EditText) edit.findViewById(R.id.edtUserName), phone = (EditText) edit.findViewById(R.id.edtUserPhone);
		assertEquals("小美", name.getText().toString());
		name.setText("美美");
		// Ten digits, which Utils.matchPhone refuses, so the submit only shows a toast.
		phone.setText("1380013800");
		edit.findViewById(R.id.submitUserInfo).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		// The Media provider is created under the MediaStore authority before the gallery pick,
		// and Media.picked holds the file path the image view's tag must equal afterwards.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		Media.picked = new File("stubs/server/pics/hospital2.png").getAbsolutePath();
		edit.findViewById(R.id.btnTakeRela).performClick(); // the photo menu: 相册
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPhoto).performClick();
		// The photo menu's 相册 button starts a pick activity for a result, and that result is fed
		// back with a content URI.
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		assertEquals(Media.picked, edit.findViewById(R.id.imageView1).getTag());
		// A camera photo taken after the gallery pick replaces it, and its bytes are what the
		// stored head image must match.
		byte[] png = takePhoto(edit.findViewById(R.id.btnTakeRela));

		phone.setText("13912345678");
		((RadioButton) edit.findViewById(R.id.manRadio)).setChecked(true);
		// Neither the refused submit nor the photo steps sent an update.
		assertTrue(sent("/UpdateUserServlet").isEmpty());
		edit.findViewById(R.id.submitUserInfo).performClick();
		settle();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		// The user row must hold the new name, the valid phone and the sex chosen by manRadio.
		JSONObject user = backEnd.get("users", "userID", 1);
		assertEquals("美美 13912345678 男", user.getString("name") + " " + user.getString("userphone") + " " + user.getString("sex"));
		assertArrayEquals(png, backEnd.file(user.getString("headimg")));
		// After saving, the editor is gone and the info screen is on top; the activity and the
		// history screen both show the new name.
		assertEquals(FmUserInfoFragment.class, topScreen().getClass());
		assertEquals("美美", activity.getUserName());
		assertEquals("美美", text(history, R.id.person_name));
	}

	@Test
	public void theGoldHistoryListsTheLogAndTheShareScreenShowsItsDigits() throws Exception {
		// Goes from the history to the info screen, then to the gold history.
		openHistory().findViewById(R.id.rela1).performClick();
		settle();
		top().findViewById(R.id.goldRela).performClick();
		settle();
		View us = top();
		assertEquals("亲爱的小美，您现有：", text(us, R.id.helloUser));
		assertEquals("美金(1230)", text(us, R.id.userGoldNum));
		ListView list = (ListView) us.findViewById(R.id.listView1);
		// A pull header row plus three logs: the two from the seed and one for registering.
		assertEquals(1 + 3, list.getCount());
		// The registering log comes first, ahead of seed log 2.
		assertEquals("注册", text(row(list, 1), R.id.consumeItem));
		// Seed log 2: its time split into date and clock, its rule shown as 分享, and +20.
		assertEquals("[2026-11-03 , 09:00:00, 分享, +, 20]", texts(row(list, 2)).toString());
		// The rule link swaps the log list for the rules panel.
		us.findViewById(R.id.usRule).performClick();
		assertEquals(View.VISIBLE, us.findViewById(R.id.ruleLinear).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		clickMenu(us); // 分享
		View share = top();
		// 1230 is drawn one picture per digit from the ones place up: num1 shows 0, num2 shows 3,
		// num3 shows 2 and num4 shows 1.
		int[] digits = { R.id.num1, R.id.num2, R.id.num3, R.id.num4 };
		int[] pictures = { R.drawable.num_0, R.drawable.num_3, R.drawable.num_2, R.drawable.num_1 };
		for (int i = 0; i < 4; i++)
			assertEquals(pictures[i], shadowOf(share.findViewById(digits[i]).getBackground()).getCreatedFromResId());
		// With four digits, numD1 shows and the fifth place, num5, stays hidden.
		assertEquals(View.VISIBLE, share.findViewById(R.id.numD1).getVisibility());
		assertEquals(View.GONE, share.findViewById(R.id.num5).getVisibility());
		share.findViewById(R.id.shareBtn).performClick();
		// The activity started is Android's chooser, holding the ACTION_SEND intent built by
		// OnekeyShare; its text carries the amount and its stream points at a non-empty image
		// file.
		Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains("赚到了1230美元"));
		assertTrue(new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void moreGoldLogsLoadThePageAfterTheLastOne() throws Exception {
		// 41 more logs of 5 gold each make 44 logs for user 1, together with the two seed logs and
		// the registering one.
		startBackEnd(SEED);
		for (int i = 0; i < 41; i++)
			backEnd.table("goldlogs").put(new JSONObject().put("id", 10 + i).put("userId", "1").put("goldNum", 5).put("ruleId", 2)
					.put("time", "2026-10-01 08:00:00"));
		start();
		// Opens the gold history directly with a gold string, without clicking through the tab.
		activity.addFragmentUSFragment("1390");
		settle();
		ListView list = (ListView) top().findViewById(R.id.listView1);
		assertEquals(1 + 30, list.getCount()); // the pull header row
		scrollToEnd(list);
		// The second page brings the last 14, fewer than 30, so a further scroll sends no request.
		assertEquals(1 + 44, list.getCount());
		int n = sent("/androidv20/GetGoldConsumeList.ashx").size();
		scrollToEnd(list);
		assertEquals(n, sent("/androidv20/GetGoldConsumeList.ashx").size());
	}
}
