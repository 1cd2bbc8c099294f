/*
 * Exercises the forum tab against a back end seeded with two users, two boards, two threads of
 * board 1, one reply and one ad. openBoard opens the third tab and taps the first board below the
 * list's two headers. The tests then post threads and replies through the menu and the reply box,
 * page the thread and floor lists, and filter, sort, favourite and share a thread. Some tests
 * replace back-end paths with fixed replies via answer, or hold a reply on a latch. These cover
 * cached boards and a board closed before its ad arrives.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvara.android.zface.fragment.FmRepUserInfoFragment;
import com.lorvara.android.zface.fragment.FmSubDetailPlaceFragment;
import com.lorvara.android.zface.server.BackEnd;

/** The boards and the forum: posts of a board, a thread's floors, new threads and replies. */
public class Tab3ForumTest extends AppTestBase {

	/**
	 * User 1 is the one whose name appears on new posts and gold logs below. The two threads carry
	 * different isdigest values so the board shows one as pinned and one as digest. The reply
	 * belongs to thread 1, which gives board 1 three posts.
	 */
	static final String SEED = "{\"users\":[{\"userID\":1,\"uuid\":\"a1b2c3d4e5f60718\",\"userName\":\"用户1\",\"name\":\"小美\"},"
			+ "{\"userID\":2,\"uuid\":\"x\",\"userName\":\"用户2\",\"name\":\"阿丽\"}],"
			+ "\"boards\":[{\"tid\":1,\"classname\":\"双眼皮交流\",\"beizhu\":\"术后经验\",\"classlogo\":\"\"},"
			+ "{\"tid\":2,\"classname\":\"隆鼻交流\",\"beizhu\":\"\",\"classlogo\":\"\"}],"
			+ "\"threads\":[{\"id\":1,\"cid\":1,\"uid\":2,\"zuozhe\":\"阿丽\",\"title\":\"埋线还是全切\",\"body\":\"求建议\","
			+ "\"shijian\":\"2026-11-01 10:00\",\"isdigest\":2,\"img\":[]},"
			+ "{\"id\":2,\"cid\":1,\"uid\":2,\"zuozhe\":\"阿丽\",\"title\":\"术后第七天\",\"body\":\"消肿了\","
			+ "\"shijian\":\"2026-11-02 10:00\",\"isdigest\":1,\"img\":[{\"url\":\"http://img.example/pic/item2.png\",\"width\":64,\"height\":64}]}],"
			+ "\"replies\":[{\"id\":1,\"zid\":1,\"cid\":1,\"uid\":1,\"zuozhe\":\"小美\",\"body\":\"全切更持久\","
			+ "\"shijian\":\"2026-11-01 11:00\",\"userimg\":\"\",\"img\":[]}],"
			+ "\"adlist\":[{\"id\":1,\"pos\":3,\"picpath\":\"http://img.example/pic/ad1.png\",\"menuname\":\"活动\"}]}";

	/** Tab 3, then the first board. */
	private void openBoard() {
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		settle();
		ListView boards = (ListView) activity.findViewById(R.id.tab3).findViewById(R.id.listView1);
		// Position 2 is the first board, below the pull header and the user-count header.
		boards.performItemClick(boards.getChildAt(2), 2, 2); // below the pull and the user-count headers
		settle();
	}

	/**
	 * Each extra thread goes into board 1, by user 2, with an older time than the seeded threads.
	 * This makes twelve threads in the board, enough for a second page.
	 */
	private void addThreads(int n) throws Exception {
		for (int i = 0; i < n; i++)
			backEnd.insert("threads", "id", new JSONObject().put("cid", 1).put("uid", 2).put("zuozhe", "阿丽")
					.put("title", "日记" + i).put("shijian", "2026-10-01 09:00").put("img", new org.json.JSONArray()));
	}

	/** The back end answers the path with this reply. */
	private void answer(String path, final JSONObject reply) {
		// The handler ignores the request and returns the same object on every call to that path.
		backEnd.on(path, new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) {
				return reply;
			}
		});
	}

	@Test
	public void theBoardsShowTheirCountsAndABoardOpensItsPosts() throws Exception {
		startBackEnd(SEED);
		startMain();
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		settle();
		List<String> boards = texts(activity.findViewById(R.id.tab3).findViewById(R.id.listView1));
		// The count comes from the two seeded users.
		assertTrue(boards.contains("【整吧】2位求美者经验交谈"));
		// name, note, posts (2 threads and a reply), posts today
		assertEquals("[双眼皮交流, 术后经验, 3, 0, 隆鼻交流, 0, 0]", boards.subList(boards.indexOf("双眼皮交流"), boards.size()).toString());

		openBoard();
		String shown = texts(top()).toString();
		assertTrue(shown, shown.contains("置顶, 埋线还是全切, 精华, 术后第七天, 术后第七天, 阿丽, 2026-11-02 10:00, 0"));
		// Two thread rows plus two list headers.
		assertEquals(2 + 2, ((ListView) top().findViewById(R.id.listView1)).getCount());
		// One seeded ad gives one page in the flipper.
		assertEquals(1, ((android.view.ViewGroup) top().findViewById(R.id.exFViewFlipper1)).getChildCount());
	}

	@Test
	public void aNewThreadAndAReplyWithAPhotoAreStoredAndAppear() throws Exception {
		startBackEnd(SEED);
		startMain();
		openBoard();
		// The first menu press opens the new-thread form, and the second press submits it.
		clickMenu(top());
		View form = top();
		clickMenu(form);
		assertEquals("标题不允许为空", ShadowToast.getTextOfLatestToast());
		// An empty title is refused before any request, so the seeded two threads remain.
		assertEquals(2, backEnd.rows("threads").size());

		((EditText) form.findViewById(R.id.edtTitle)).setText("第一次发帖");
		((EditText) form.findViewById(R.id.edtContent)).setText("大家好");
		form.findViewById(R.id.chkInputType).performClick(); // to the pictures
		// The photo is attached after switching the form to its picture mode.
		byte[] png = takePhoto(form.findViewById(R.id.btnTakeCamer));
		clickMenu(form);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		JSONObject thread = backEnd.find("threads", "title", "第一次发帖");
		assertEquals("小美", thread.getString("zuozhe"));
		String url = thread.getJSONArray("img").getJSONObject(0).getString("url");
		// The uploaded image the back end stored must be byte for byte the photo taken.
		assertArrayEquals(png, backEnd.file(url));
		// The latest gold log of user 1 must carry rule 3, recorded for the post.
		assertEquals(3, backEnd.where("goldlogs", "userId", "1").get(backEnd.where("goldlogs", "userId", "1").size() - 1).getInt("ruleId"));

		// back on the board, newest first; it opens with its text as floor 1
		TextView row = byText(top(), "第一次发帖");
		((View) row.getParent()).performClick();
		settle();
		View floors = top();
		assertTrue(texts(floors).contains("大家好"));
		floors.findViewById(R.id.chkInputType).performClick();
		// This photo is taken in picture mode and is still sent with the text reply after
		// switching back.
		takePhoto(floors.findViewById(R.id.btnTakeCamer));
		floors.findViewById(R.id.chkInputType).performClick(); // back to the text
		EditText sms = (EditText) floors.findViewById(R.id.edtSms);
		sms.onEditorAction(EditorInfo.IME_ACTION_SEND); // nothing typed: nothing sent
		// An empty send stores nothing, so only the seeded reply remains.
		assertTrue(backEnd.rows("replies").size() == 1);
		sms.setText("已经消肿");
		sms.onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle();
		JSONObject reply = backEnd.find("replies", "body", "已经消肿");
		// The reply is tied to the new thread's id and carries the one photo.
		assertEquals(thread.getInt("id"), reply.getInt("zid"));
		assertEquals(1, reply.getJSONArray("img").length());
		ListView list = (ListView) floors.findViewById(R.id.listView1);
		// Scrolls to the last floor so its row is laid out and its texts can be read.
		list.setSelection(list.getCount() - 1);
		settle();
		String shown = texts(list).toString();
		// Floor 1 is the thread's own text, so the first reply is floor 2.
		assertTrue(shown, shown.contains("小美, 2楼, 已经消肿"));
	}

	@Test
	public void anUnregisteredUserIsSentToTheUserFormFirst() throws Exception {
		// A blank display name makes user 1 count as unregistered.
		startBackEnd(SEED.replace("\"name\":\"小美\"", "\"name\":\"\""));
		startMain();
		openBoard();
		clickMenu(top());
		assertEquals("注册后才能发帖哦,请到个人中心-个人资料里面进行注册使用", ShadowToast.getTextOfLatestToast());
		// Instead of the post form, the user form comes on top.
		assertTrue(topScreen() instanceof FmRepUserInfoFragment);
	}

	@Test
	public void loadMoreFiresAtTheBottomBelowBothHeadersAgainAfterANewThread() throws Exception {
		startBackEnd(SEED);
		addThreads(10);
		startMain();
		openBoard();
		ListView posts = (ListView) top().findViewById(R.id.listView1);
		stopTwiceAtEnd(posts);
		// Two stops at the bottom before the page arrives must send the page-2 request only once.
		assertEquals(1, sent("/GettieziByClass", "pagenumber", "2").size());
		// All 12 threads plus the two headers.
		assertEquals(12 + 2, posts.getCount());

		clickMenu(top());
		((EditText) top().findViewById(R.id.edtTitle)).setText("新的一帖");
		clickMenu(top());
		// Posting reloads the board to its first page: 10 threads plus 2 headers.
		assertEquals(10 + 2, posts.getCount());
		scrollToEnd(posts);
		assertEquals(2, sent("/GettieziByClass", "pagenumber", "2").size());
		// Page 2 is requested again and now holds three threads, because the new post moved one
		// down.
		assertEquals(13 + 2, posts.getCount());
	}

	@Test
	public void theAuthorFilterShowsTheAuthorsFloorsAndPagingReturnsWithoutIt() throws Exception {
		startBackEnd(SEED);
		for (int i = 0; i < 10; i++)
			backEnd.insert("replies", "id", new JSONObject().put("zid", 2).put("cid", 1).put("uid", 1).put("zuozhe", "小美")
					.put("body", "回复" + i).put("shijian", "2026-11-03 10:00").put("img", new org.json.JSONArray()));
		startMain();
		openBoard();
		// the newest thread's row, below the pull header and the pinned and digest lines
		ListView posts = (ListView) top().findViewById(R.id.listView1);
		// Scrolls so the newest thread's row, thread 2, is the first child.
		posts.setSelection(2);
		settle();
		posts.getChildAt(0).findViewById(R.id.root).performClick();
		settle();
		View floors = top();
		ListView list = (ListView) floors.findViewById(R.id.listView1);
		floors.findViewById(R.id.checkBox1).performClick();
		settle();
		// The filter keeps the thread author's floors. All ten replies are by user 1, so only
		// floor 1 remains.
		assertEquals("[阿丽, 1楼, 消肿了]", texts(list).subList(2, 5).toString());
		// That single floor plus the header.
		assertEquals(1 + 1, list.getCount());

		floors.findViewById(R.id.checkBox1).performClick();
		settle();
		stopTwiceAtEnd(list);
		// Floor 1 and the ten replies plus the header, loaded across two pages.
		assertEquals(11 + 1, list.getCount());
		// all pages read: a new order, then a reply, start the paging again
		floors.findViewById(R.id.txtCtrSort).performClick();
		settle();
		scrollToEnd(list);
		assertEquals(11 + 1, list.getCount());
		((EditText) floors.findViewById(R.id.edtSms)).setText("谢谢");
		((EditText) floors.findViewById(R.id.edtSms)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		settle();
		scrollToEnd(list);
		// The reply adds one floor after paging resumes.
		assertEquals(12 + 1, list.getCount());

		floors.findViewById(R.id.txtCtrFav).performClick();
		settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// The favourite is stored for thread 2 under user 1.
		assertEquals("1", backEnd.find("forumfavs", "tid", "2").getString("userid"));
		floors.findViewById(R.id.txtCtrShare).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("术后第七天", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text/plain", share.getType()); // no local picture to attach
	}

	@Test
	public void aRefusedBoardListKeepsTheCachedBoardsAndAThreadWithoutFloorsOpens() throws Exception {
		startBackEnd(SEED);
		// This start loads the boards and keeps them for the second start below.
		startMain(); // keeps the boards for the next start
		// From here on, the board list answers with an error state, and the thread content answers
		// with no floors.
		answer("/GetTBClassServlet", new JSONObject().put("state", 1).put("error", "维护中"));
		answer("/GetTiebaContentByTiezi", new JSONObject().put("state", 0));
		startMain();
		openBoard();
		byText(top(), "术后第七天").performClick(); // the digest line
		settle();
		assertTrue(topScreen() instanceof FmSubDetailPlaceFragment);
		// The thread screen still opens, with one entry in its list.
		assertEquals(1, ((ListView) top().findViewById(R.id.listView1)).getCount());
	}

	@Test
	public void leavingABoardBeforeItsAdArrivesLeavesTheBoardsShown() throws Exception {
		startBackEnd(SEED);
		startMain();
		final CountDownLatch left = new CountDownLatch(1);
		// The handler blocks on the latch in the back end, so the ad reply is held until the board
		// is closed.
		backEnd.on("/api/ad/ad.aspx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				left.await();
				return BackEnd.ok().put("adlist", new org.json.JSONArray());
			}
		});
		openBoard();
		// Advancing the main looper 600 ms lets the progress dialog appear before the back press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the progress dialog comes up
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the board is closed and gone
		// Releasing the latch only now means the ad reply arrives after the board is gone. The
		// boards list must still be showing.
		left.countDown();
		settle();
		assertTrue(texts(activity.findViewById(R.id.tab3)).contains("双眼皮交流"));
	}
}
