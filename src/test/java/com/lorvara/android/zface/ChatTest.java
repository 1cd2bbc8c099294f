/*
 * Drives MainActivity's online consult chat against a back end seeded with SEED: one user with the
 * device id the base class registers, two hospitals, two consult threads and three messages. Each
 * test opens the chat through open() with one of the argument types callers pass. It then checks
 * the screen against what the back end stored: read marks, sent texts and emoticon codes, paging
 * of earlier messages, an empty send, a new thread begun by a photo and a voice clip, and which
 * hospital and item each argument picks.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.android.zface.parser.ConsultHistoryListParser;
import com.lorvara.android.zface.parser.HospitalBasicDetailParser;
import com.lorvara.android.zface.parser.OrgListDetailParser;
import com.lorvara.android.zface.parser.OrgListParser;

/** The online consult chat with a hospital about an item. */
public class ChatTest extends AppTestBase {

	/**
	 * Thread 1 (hospital 1, item 1, unread) holds messages 1 and 2; thread 2 (hospital 2, item 0)
	 * holds message 3. FromPerson "1" is the user's side and "0" the hospital's, as the sending
	 * test checks.
	 */
	private static final String SEED = "{\"users\":[{\"userID\":1,\"uuid\":\"a1b2c3d4e5f60718\",\"userName\":\"用户1\",\"name\":\"小美\"}],"
			+ "\"hospitals\":[{\"Id\":1,\"ShowName\":\"北京美丽整形医院\"},{\"Id\":2,\"ShowName\":\"上海华美医院\"}],"
			+ "\"consults\":[{\"HaveId\":1,\"UserId\":\"1\",\"HospitalId\":1,\"ItemId\":1,\"ReadState\":false},"
			+ "{\"HaveId\":2,\"UserId\":\"1\",\"HospitalId\":2,\"ItemId\":0,\"ReadState\":true}],"
			+ "\"chats\":[" + chat(1, 1, "1", "请问双眼皮恢复要多久？", true) + "," + chat(2, 1, "0", "一般一到两周消肿。", false) + ","
			+ chat(3, 2, "0", "您好，请问想了解什么项目？", true) + "]}";

	/**
	 * Builds one message row in the back end's shape, with no picture or voice clip and a duration
	 * of "0".
	 */
	private static String chat(int id, int haveId, String from, String text, boolean read) {
		return "{\"ChatID\":" + id + ",\"HaveID\":" + haveId + ",\"UserId\":\"1\",\"FromPerson\":\"" + from
				+ "\",\"ChatContent\":\"" + text + "\",\"Picture\":\"\",\"ChatRadio\":\"\",\"RadioDuration\":\"0\","
				+ "\"ChatTime\":\"2026-12-01 10:0" + id + ":00\",\"ItemID\":\"1\",\"ReadState\":" + read + "}";
	}

	/**
	 * addFragmentOfOnlineConsult takes any of several model types; settle() waits out the chat's
	 * requests before the screen's root view is returned.
	 */
	private View open(Object arg) {
		activity.addFragmentOfOnlineConsult(arg);
		settle();
		return top();
	}

	/**
	 * Parses a reply in the consult history's shape, so the model is the one that list hands over
	 * for thread 1 about item 1.
	 */
	private ConsultHistoryListParser.ConsultHistoryListModel fromHistory() {
		@SuppressWarnings("unchecked")
		List<ConsultHistoryListParser.ConsultHistoryListModel> l = (List<ConsultHistoryListParser.ConsultHistoryListModel>) new ConsultHistoryListParser()
				.parser("{\"status\":0,\"ConsultList\":[{\"HospitalId\":1,\"HaveId\":1,\"HospitalName\":\"北京美丽整形医院\",\"ItemId\":1,\"ItemName\":\"双眼皮\",\"ReadState\":false}]}");
		return l.get(0);
	}

	/**
	 * Rows come in the back end's order, and the tests take the last one as the newest.
	 */
	private List<JSONObject> chats(int haveId) {
		return backEnd.where("chats", "HaveID", haveId);
	}

	@Test
	public void aThreadFromTheHistoryOpensWithItsMessagesIsReadAndGetsReplies() throws Exception {
		startBackEnd(SEED);
		startMain();
		View v = open(fromHistory());
		assertEquals("北京美丽整形医院-双眼皮", title(v));
		List<String> shown = texts(v);
		assertTrue(shown.toString(), shown.contains("请问双眼皮恢复要多久？") && shown.contains("一般一到两周消肿。"));
		assertFalse(shown.contains("您好，请问想了解什么项目？"));
		// Opening the thread marks both the thread and the hospital's unread message as read.
		assertTrue(backEnd.find("consults", "HaveId", 1).getBoolean("ReadState"));
		assertTrue(backEnd.find("chats", "ChatID", 2).getBoolean("ReadState"));

		// the hospital answers while the chat is open
		backEnd.table("chats").put(new JSONObject(chat(4, 1, "0", "可以来院面诊。", false)));
		// Running the main looper ten seconds ahead lets the chat's timed poll fetch the new
		// reply, which must then appear and be marked read.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		settle();
		assertNotNull(byText(v, "可以来院面诊。"));
		assertTrue(backEnd.find("chats", "ChatID", 4).getBoolean("ReadState"));

		Fragment open = topScreen();
		// The title bar's left button closes the chat, which removes its fragment.
		v.findViewById(R.id.titleBtnLeft).findViewById(R.id.imgBtnBack).performClick();
		assertFalse(open.isAdded());
	}

	@Test
	public void aTextWithAnEmoticonIsSentToTheThread() throws Exception {
		startBackEnd(SEED);
		startMain();
		View v = open(fromHistory());
		EditText edt = (EditText) v.findViewById(R.id.edtSms);
		edt.setText("你好");
		// With the cursor at the end, the face code is inserted after the text.
		edt.setSelection(2);
		v.findViewById(R.id.sendFace).performClick();
		assertEquals(View.VISIBLE, v.findViewById(R.id.face_rela).getVisibility());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		GridView page1 = (GridView) ((ViewPager) v.findViewById(R.id.viewpager)).getChildAt(0);
		// Item 5 on the first face page inserts [em_5] at the cursor.
		page1.performItemClick(null, 5, 5);
		assertEquals("你好[em_5]", edt.getText().toString());
		v.findViewById(R.id.btnSend).performClick();
		settle();

		List<JSONObject> rows = chats(1);
		JSONObject sent = rows.get(rows.size() - 1);
		assertEquals("你好[em_5]", sent.getString("ChatContent"));
		assertEquals("1", sent.getString("FromPerson"));
		assertEquals("", edt.getText().toString());
		// In the bubble the code becomes one image span, shown as the object replacement
		// character; its source is em_5's drawable id as a string.
		TextView bubble = byText(v, "你好\uFFFC");
		assertNotNull(texts(v).toString(), bubble);
		ImageSpan[] faces = ((Spanned) bubble.getText()).getSpans(0, 3, ImageSpan.class);
		assertEquals("" + R.drawable.em_5, faces[0].getSource());
		assertFalse(texts(v).contains("发送中"));

		edt.setText("[em_12345678901]"); // too many digits for a face: shown as written
		v.findViewById(R.id.btnSend).performClick();
		settle();
		assertNotNull(byText(v, "[em_12345678901]"));
	}

	@Test
	public void earlierMessagesLoadFromTheHeaderWithoutRepeats() throws Exception {
		startBackEnd(SEED);
		// Messages 5 to 24 bring thread 1 to 22 messages.
		for (int i = 5; i < 25; i++)
			backEnd.table("chats").put(new JSONObject(chat(i, 1, "0", "消息" + i, true)));
		startMain();
		View v = open(fromHistory());
		ListView list = (ListView) v.findViewById(R.id.listView1);
		// The header row plus 20: the first page shows 20 of the 22.
		assertEquals(1 + 20, list.getCount());
		((EditText) v.findViewById(R.id.edtSms)).setText("还有别的问题");
		// Sending one more after the first page loaded shifts the server's paging by one, yet the
		// next page must not repeat any row.
		v.findViewById(R.id.btnSend).performClick();
		settle();
		v.findViewById(R.id.loadMore).performClick();
		settle();
		// The 22 seeded messages and the sent one, each once; the load-more bar hides when nothing
		// older is left.
		assertEquals(1 + 23, list.getCount());
		assertEquals(View.GONE, v.findViewById(R.id.loadMoreLinear).getVisibility());
	}

	@Test
	public void anEmptyMessageIsNotSent() throws Exception {
		startBackEnd(SEED);
		startMain();
		View v = open(fromHistory());
		v.findViewById(R.id.btnSend).performClick();
		settle();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(sent("/androidv20/AddChatMessage.ashx").isEmpty());
	}

	@Test
	public void aPictureAndAVoiceClipStartANewThreadWithTheHospital() throws Exception {
		startBackEnd(SEED);
		startMain();
		// Hospital 3 has no thread yet, so the first message must create one.
		OrgListParser.OrgListModel org = new OrgListParser.OrgListModel();
		org.id = "3";
		org.showName = "广州雅美医院";
		View v = open(org);
		assertEquals("广州雅美医院", title(v));

		byte[] png = takePhoto(v.findViewById(R.id.imgTakePic));

		JSONObject thread = backEnd.find("consults", "HospitalId", 3);
		// The new thread takes the next HaveId after 1 and 2, and item 0 because this argument
		// names no item.
		assertEquals(3, thread.getInt("HaveId"));
		assertEquals(0, thread.getInt("ItemId"));
		String url = chats(3).get(0).getString("Picture");
		assertArrayEquals(png, backEnd.file(url));

		// Switching the input type shows the hold-to-talk button in place of the text box.
		v.findViewById(R.id.chkInputType).performClick();
		View voice = v.findViewById(R.id.btnVoiceInput);
		assertEquals(View.VISIBLE, voice.getVisibility());
		// Robolectric's activity answers getCurrentFocus from a field of its own: hand it the window's focus
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
		long t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The press is held in real time, and the clip's length is measured from the wall clock.
		Thread.sleep(2100);
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		settle();
		assertEquals(2, chats(3).size());
		JSONObject clip = chats(3).get(1);
		// whole seconds held (at least the 2.1 s slept; more on a loaded machine)
		int held = clip.getInt("RadioDuration");
		assertTrue(held >= 2);
		assertTrue(backEnd.file(clip.getString("ChatRadio")).length > 0);
		// The clip reuses the thread the photo created rather than opening a second one.
		assertEquals(1, backEnd.where("consults", "HospitalId", 3).size());
		assertTrue(texts(v).contains("语音 " + held + "秒"));
	}

	@SuppressWarnings("deprecation")
	@Test
	public void eachCallersArgumentOpensItsHospitalAndItem() throws Exception {
		startBackEnd(SEED);
		startMain();
		HospitalBasicDetailParser.HospitalBasicDetail basic = new HospitalBasicDetailParser.HospitalBasicDetail();
		basic.id = "2";
		basic.showName = "上海华美医院";
		OrgListDetailParser.OrgListDetailModel detail = new OrgListDetailParser.OrgListDetailModel();
		detail.id = "2";
		detail.showName = "上海华美医院";
		OrgListParser.OrgListModel org = new OrgListParser.OrgListModel();
		org.id = "2";
		org.showName = "上海华美医院";
		// Each of the three model types with hospital id 2 must open thread 2, which has item 0,
		// so the title is the hospital name alone and only message 3 is shown.
		for (Object arg : new Object[] { basic, detail, org }) {
			View v = open(arg);
			assertEquals("上海华美医院", title(v));
			assertNotNull(byText(v, "您好，请问想了解什么项目？"));
			assertNull(byText(v, "一般一到两周消肿。"));
		}
	}
}
