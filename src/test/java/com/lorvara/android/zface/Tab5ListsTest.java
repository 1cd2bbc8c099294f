/*
 * Exercises the personal-centre lists: follows, the news circle, appointment records, messages,
 * and my posts and favourites. Each test may add rows through addRows, which starts the back end
 * from SEED, so it must run before open. open starts the app once, taps a menu entry on tab5 and
 * returns the list of the screen it pushed. The tests check paging against short last pages,
 * deletion in edit mode, and that a list shows only the reply for the tab chosen last.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.ListView;

import com.lorvara.android.zface.fragment.FmHosptialMainDetailFragment;
import com.lorvara.android.zface.fragment.FmSubDetailPlaceFragment;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;

/** Follows, 美丽圈, appointment records, messages, my posts. */
public class Tab5ListsTest extends Tab5TestBase {

	private ListView open(int entry) throws Exception {
		// The app is started only once, so a second open in the same test reuses the running
		// activity.
		if (activity == null)
			start();
		activity.findViewById(R.id.tab5).findViewById(entry).performClick();
		settle();
		return (ListView) top().findViewById(R.id.listView1);
	}

	/** Deletes the list's first row in edit mode. */
	private void deleteFirst(ListView list) {
		clickMenu(top()); // 编辑
		// In edit mode each row's imageView1 deletes that row.
		row(list, 0).findViewById(R.id.imageView1).performClick();
		settle();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	private void addRows(String table, String key, int from, int to, String json) throws Exception {
		startBackEnd(SEED);
		for (int i = from; i < to; i++)
			backEnd.table(table).put(new JSONObject(json.replace('\'', '"')).put(key, i));
	}

	@Test
	public void followedHospitalsOpenAndUnfollowRemovesOne() throws Exception {
		// StarLevel 3, 4 and 5: two of them count as good, which gives 好评2次 below.
		addRows("comments", "StarLevel", 3, 6, "{'HospitalId':1}"); // 4 stars or more are good
		ListView list = open(R.id.txtAttentionHistory);
		assertEquals("我的关注", text(top(), R.id.txtTitle));
		// The seed follows two hospitals; hospital 1 is first.
		assertEquals(2, list.getCount());
		View first = row(list, 0);
		assertEquals("[北京美丽整形医院, 咨询1次|好评2次]", texts(first).toString());
		// The model is kept so the hospital's page can be reopened after unfollowing.
		OrgListModel followed = (OrgListModel) list.getItemAtPosition(0);
		list.performItemClick(first, 0, 0);
		settle();
		assertTrue(topScreen() instanceof FmHosptialMainDetailFragment);
		// Opening the row asks once for hospital 1's features.
		assertEquals(1, sent("/androidv21/GetHospitalFeature2.ashx", "hId", "1").size());
		assertEquals("取消关注", text(top(), R.id.txtFav));
		activity.getSupportFragmentManager().popBackStackImmediate();
		// Unfollowing the first row leaves only hospital 2 followed.
		deleteFirst(list);
		assertEquals(1, list.getCount());
		List<JSONObject> follows = backEnd.where("follows", "UserID", "1");
		assertEquals(1, follows.size());
		assertEquals("2", follows.get(0).getString("HospitalID"));

		// its page offers to follow it again, and does
		activity.addFmHosptialMainDetailFragment(followed);
		settle();
		assertEquals("关注公司", text(top(), R.id.txtFav));
		top().findViewById(R.id.linearLayoutFav).performClick();
		settle();
		// Following from the page stores exactly one follow for hospital 1 again.
		assertEquals(1, backEnd.where("follows", "HospitalID", "1").size());
		assertEquals("取消关注", text(top(), R.id.txtFav));
	}

	@Test
	public void moreFollowsLoadThePageAfterTheLastOne() throws Exception {
		// This adds nine follows, for hospitals 4 to 12, on top of the seed's two: 11 in all, on a
		// first page of 10 and a second of 1.
		addRows("follows", "HospitalID", 4, 13, "{'UserID':'1'}");
		for (int i = 4; i < 13; i++)
			backEnd.table("hospitals").put(new JSONObject().put("Id", i).put("ShowName", "医院" + i));
		ListView list = open(R.id.txtAttentionHistory);
		assertEquals(10, list.getCount());
		scrollToEnd(list);
		assertEquals(11, list.getCount());
	}

	@Test
	public void theNewsCircleListsNewsStoresAFollowAndOpensANewsPageThatConsults() throws Exception {
		ListView list = open(R.id.txtActy);
		// One header row plus the two news items.
		assertEquals(1 + 2, list.getCount());
		View first = row(list, 1);
		assertEquals("[北京星光诊所, 2026-11-29 10:00:00, 关注TA+, 星光诊所开业啦]", texts(first).toString());
		// The second item's hospital is already followed.
		assertEquals("已关注", text(row(list, 2), R.id.btnAttention));
		first.findViewById(R.id.btnAttention).performClick();
		settle();
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		// Following from the news row stores a follow for hospital 3.
		assertEquals(1, backEnd.where("follows", "HospitalID", "3").size());

		top().findViewById(R.id.radio1).performClick(); // news of the followed hospitals
		settle();
		assertEquals(1 + 2, list.getCount());
		row(list, 1).performClick();
		settle();
		// Opening a news item records a read of mid 2 by user 1.
		assertEquals("1", backEnd.find("newsreads", "mid", "2").getString("userid"));
		View page = top();
		assertEquals("北京星光诊所", text(page, R.id.txtTitle));
		page.findViewById(R.id.btnOnline).performClick();
		settle();
		assertEquals("北京星光诊所-双眼皮 0 3 1", chatOnTop());
	}

	@Test
	public void newsPagesEndAtAShortPageInEitherTab() throws Exception {
		// Adds 55 news items, mids 10 to 64. With the seed's two the first tab has 57: a page of
		// 40 and then a short page of 17.
		addRows("news", "mid", 10, 65, "{'hid':1,'title':'t','img':'','content':'c','createtime':'2026-10-01'}");
		ListView list = open(R.id.txtActy);
		assertEquals(1 + 40, list.getCount());
		scrollToEnd(list);
		assertEquals(1 + 57, list.getCount());
		scrollToEnd(list); // the short page was the last: nothing more is asked for
		// The short page ended paging: only two requests were sent, and no empty-result toast
		// appeared.
		assertEquals(2, sent("/androidv10/default.aspx", "id", "21").size());
		assertNotEquals("查询为空", ShadowToast.getTextOfLatestToast());

		top().findViewById(R.id.radio1).performClick();
		settle();
		assertEquals(1 + 40, list.getCount());
		scrollToEnd(list);
		// The followed tab has 56 items, so its second page is short at 16.
		assertEquals(1 + 56, list.getCount());
	}

	@Test
	public void anAppointmentRecordIsDeleted() throws Exception {
		ListView list = open(R.id.txtAppointmentHistory);
		assertEquals("预约记录", text(top(), R.id.txtTitle));
		assertEquals("上海华美医院", text(row(list, 0), R.id.txtShowName));
		assertEquals(2, list.getCount());
		deleteFirst(list);
		assertEquals(1, list.getCount());
		// The first row was deleted, and the remaining appointment is for hospital 1.
		assertEquals("1", backEnd.rows("appointments").get(0).getString("HospitalID"));
		assertEquals(1, backEnd.rows("appointments").size());
	}

	@Test
	public void aMessageIsDeleted() throws Exception {
		ListView list = open(R.id.txtMyMessageHistory);
		assertEquals("我的消息", text(top(), R.id.txtTitle));
		assertEquals("[北京美丽整形医院, 您的预约已确认]", texts(row(list, 0)).toString());
		deleteFirst(list);
		assertEquals(1, list.getCount());
		// The first row was message id 2, and only it is removed.
		assertNull(backEnd.find("messages", "id", 2));
		assertEquals(1, backEnd.rows("messages").size());
	}

	@Test
	public void aShortPageOfMessagesIsTheLast() throws Exception {
		// With the seed's messages there are 15 rows, which arrive in one short page. Scrolling
		// therefore sends no second request.
		addRows("messages", "id", 3, 16, "{'UserID':'1','SenderName':'客服小助手','MessageContent':'m'}");
		ListView list = open(R.id.txtMyMessageHistory);
		assertEquals(15, list.getCount());
		scrollToEnd(list);
		assertEquals(1, sent("/androidv10/default.aspx", "id", "30").size());
	}

	@Test
	public void myPostsAndFavouritesListAndOpen() throws Exception {
		ListView list = open(R.id.txtMyTiezhi);
		assertEquals(1, list.getCount());
		View post = row(list, 0);
		assertEquals("[双眼皮术后第七天, 小美, 2026-11-30 20:00, 3]", texts(post).toString());
		post.performClick();
		settle();
		assertTrue(topScreen() instanceof FmSubDetailPlaceFragment);
		assertEquals("主题帖 双眼皮术后第七天", title(top()) + " " + text(top().findViewById(R.id.root), R.id.txtTitle));
		// Opening the post fetches thread 1's content once.
		assertEquals(1, sent("/GetTiebaContentByTiezi", "tid", "1").size());
		activity.getSupportFragmentManager().popBackStackImmediate();

		top().findViewById(R.id.radio1).performClick(); // 我的收藏
		settle();
		assertEquals(1, list.getCount());
		assertEquals("隆鼻经验分享", text(row(list, 0), R.id.txtTitle));
	}

	@Test
	public void myPostsShowEachPageOnceAndOnlyTheTabChosenLast() throws Exception {
		// Eleven threads plus the seed's one make 12: two stops at the end load the second page
		// once, giving 12, not 14.
		addRows("threads", "id", 10, 21, "{'uid':'1','cid':1,'title':'t','zuozhe':'小美','shijian':'2026-10-01 20:00'}");
		ListView list = open(R.id.txtMyTiezhi);
		assertEquals(10, list.getCount());
		stopTwiceAtEnd(list);
		assertEquals(12, list.getCount());

		top().findViewById(R.id.radio1).performClick(); // 我的收藏, and back before its reply is in
		top().findViewById(R.id.radio0).performClick();
		settle();
		// Only the reply for the posts tab, chosen last, is shown; the favourites reply that
		// arrives meanwhile is dropped.
		assertEquals(10, list.getCount());
		assertEquals("双眼皮术后第七天", text(row(list, 0), R.id.txtTitle));
	}
}
