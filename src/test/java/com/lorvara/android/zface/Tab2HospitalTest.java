/*
 * Covers the hospital screens on tab 2 against a seed built partly by rows(). The partner
 * hospital's main page shows items, cases, news and comments, and is used for rating, following
 * and unfollowing and for the paged case and comment lists. The clinic's basic page is used for
 * its call, site, map, picture and online consult. open() seeds the back end and starts
 * MainActivity only while the inherited activity field is null, so later calls in a test just
 * reopen a row from the list. Requests the back end received are counted with sent() to show which
 * screens reload.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.lorvara.android.zface.fragment.FmConsultOnlineFormFragment;
import com.lorvara.android.zface.fragment.FmMapViewLocationFragment;
import com.lorvara.android.zface.fragment.FmPhotoFragment;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.HospitalCommentParser.HospitalComment;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;

/** The hospital pages, its cases, its comments and the rating, the map. */
public class Tab2HospitalTest extends Tab2Base {

	/**
	 * Builds a JSON member named table whose array holds n copies of row, with each # replaced by
	 * the 1-based index. For example, rows("t", "{\"Id\":#}", 2) gives "t":[{"Id":1},{"Id":2}].
	 * With n of 0 the array is empty.
	 */
	static String rows(String table, String row, int n) {
		StringBuilder s = new StringBuilder("\"" + table + "\":[");
		for (int i = 1; i <= n; i++)
			s.append(i > 1 ? "," : "").append(row.replace("#", "" + i));
		return s.append("]").toString();
	}

	/**
	 * Twelve cases and twelve comments belong to hospital 1, enough for the case and comment lists
	 * to load a second page. Hospital 3 has no items, one picture and a website without a scheme.
	 */
	static final String SEED = "{\"items\":[{\"ItemId\":1,\"ItemName\":\"双眼皮\",\"ItemImage\":\"\",\"Flag\":1},"
			+ "{\"ItemId\":2,\"ItemName\":\"隆鼻\",\"ItemImage\":\"\",\"Flag\":1}],\"hospitals\":["
			+ "{\"Id\":1,\"ShowName\":\"北京美丽医院\",\"HospitalIcon\":\"\",\"OnLineStatus\":1,\"IsPartner\":1,\"City\":\"北京\","
			+ "\"Latitude\":39.91,\"Longitude\":116.4,\"Address\":\"建国路1号\",\"Tel\":\"010-65001234\",\"Website\":\"\",\"ItemIds\":[1,2]},"
			+ "{\"Id\":3,\"ShowName\":\"星光诊所\",\"HospitalIcon\":\"\",\"OnLineStatus\":0,\"IsPartner\":0,\"City\":\"北京\","
			+ "\"Latitude\":39.95,\"Longitude\":116.35,\"Address\":\"中关村大街5号\",\"Tel\":\"010-82001234\","
			+ "\"Website\":\"www.xingguang.example\",\"ItemIds\":[]}],"
			+ rows("cases", "{\"Id\":#,\"HospitalId\":1,\"CaseName\":\"案例#\",\"CaseImage\":\"\",\"Introduce\":\"介绍#\"}", 12) + ","
			+ rows("comments", "{\"Id\":#,\"HospitalId\":1,\"UserId\":\"9\",\"Nickname\":\"网友#\",\"UserImage\":\"\","
					+ "\"CommentContent\":\"评论#\",\"CreatedTime\":\"11-#\",\"StarLevel\":4,\"Effect\":3,"
					+ "\"Environment\":3,\"HosService\":3,\"Picture1\":\"\",\"Picture2\":\"\",\"Picture3\":\"\"}", 12) + ","
			+ rows("news", "{\"mid\":#,\"hid\":1,\"title\":\"动态#\",\"img\":\"\",\"content\":\"内容#\",\"createtime\":\"12-0#\"}", 2) + ","
			+ rows("hospitalpics", "{\"id\":#,\"HospitalId\":3,\"ImageUrl\":\"http://img.example/pic/p#.png\"}", 1) + "}";

	void back() {
		top().findViewById(R.id.titleBtnLeft).findViewById(R.id.imgBtnBack).performClick();
		settle();
	}

	/** Starts the app and opens the hospital at the list's row (1 the partner, 2 the clinic). */
	void open(int row) throws Exception {
		// Only the first call in a test seeds the back end, starts the app and switches to tab 2.
		// Later calls reuse that state.
		if (activity == null) {
			startBackEnd(SEED);
			startMain();
			((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
			settle();
		}
		ListView list = (ListView) activity.findViewById(R.id.tab2).findViewById(R.id.listView1);
		// The list's child at index row is clicked, so that row must already be laid out on
		// screen.
		list.performItemClick(list.getChildAt(row), row, row);
		settle();
	}

	String fav() {
		return ((TextView) top().findViewById(R.id.txtFav)).getText().toString();
	}

	@Test
	public void theMainPageShowsItemsCasesNewsAndCommentsAndARatingIsStored() throws Exception {
		open(1);
		List<String> shown = texts(top());
		assertTrue(shown.containsAll(java.util.Arrays.asList("双眼皮", "隆鼻", "案例1", "案例3", "动态2", "评论12", "评论3")));
		// The main page shows a limited set of cases and comments, so 案例4 and 评论2 fall outside it.
		assertFalse(shown.contains("案例4") || shown.contains("评论2") || shown.contains("暂无案例"));

		click(R.id.linearLayoutAppointment);
		assertEquals("北京美丽医院", ((TextView) top().findViewById(R.id.txtTitle)).getText());
		// A submit before anything is chosen is refused with a toast.
		click(R.id.submit);
		assertEquals("请您完整填写评价信息，帮助更多爱美朋友", ShadowToast.getTextOfLatestToast());
		// The four taps must be stored as 4, 3, 2 and 4 in StarLevel, Effect, Environment and
		// HosService, as checked below.
		for (int id : new int[] { R.id.star4, R.id.xg3, R.id.hj2, R.id.fw4 })
			top().findViewById(id).performClick();
		((TextView) top().findViewById(R.id.msg)).setText("恢复得很好");
		click(R.id.submit);
		JSONObject c = backEnd.find("comments", "CommentContent", "恢复得很好");
		assertEquals("4 3 2 4", c.getInt("StarLevel") + " " + c.getInt("Effect") + " " + c.getInt("Environment") + " " + c.getInt("HosService"));
		// The rating also credits gold: a goldlogs row with ruleId 9 for the logged-in user.
		assertEquals(activity.getLoginUserId(), backEnd.find("goldlogs", "ruleId", 9).getString("userId"));
		// back on the hospital page, which shows each comment once
		shown = texts(top());
		assertTrue(shown.contains("恢复得很好"));
		// Coming back reloads the page without duplicating the comment or item rows.
		assertEquals(1, Collections.frequency(shown, "评论12"));
		assertEquals(1, Collections.frequency(shown, "双眼皮"));
	}

	@Test
	public void followAndUnfollowChangeTheStateAndTheButtonOnBothPages() throws Exception {
		open(1);
		click(R.id.linearLayoutFav);
		assertEquals("取消关注", fav());
		assertEquals(1, backEnd.where("follows", "HospitalID", "1").size());
		// The basic page shows the same follow state as the main page.
		click(R.id.basicBtn);
		assertEquals("取消关注", fav());
		click(R.id.linearLayoutFav);
		assertEquals("关注公司", fav());
		assertTrue(backEnd.where("follows", "HospitalID", "1").isEmpty());
		// Following again, leaving both pages and reopening checks that the new page still shows
		// 取消关注 and that one more tap removes the follow in the back end.
		click(R.id.linearLayoutFav);
		back();
		back();
		open(1);
		assertEquals("取消关注", fav());
		click(R.id.linearLayoutFav);
		assertTrue(backEnd.where("follows", "HospitalID", "1").isEmpty());
	}

	@Test
	public void theCasesPageAndLoadMoreAtTheBottomAndACaseOpens() throws Exception {
		open(1);
		click(R.id.caseListLinear);
		ListView list = (ListView) top().findViewById(R.id.listView1);
		// The count after the first page, then the count after loading more at the bottom.
		assertEquals(11, list.getCount());
		scrollToEnd(list);
		assertEquals(13, list.getCount());
		// the cases are cached under their own type, the expert list's cache (12) is left as it was
		assertTrue(CacheFactory.getCache(activity.mFinalDb, 11).cacheData.contains("案例1"));
		assertTrue(CacheFactory.getCache(activity.mFinalDb, 12).cacheData.contains("ExpertList"));
		// Position 12 is the last row after both pages. Its case, 案例12, opens the case detail web
		// page.
		list.performItemClick(list.getChildAt(list.getChildCount() - 1), 12, 12);
		settle();
		assertEquals("案例12", ((TextView) top().findViewById(R.id.txtTitle)).getText());
		assertEquals("http://api.backend.example:81/api/ExpertCaseDetail.aspx?id=12",
				shadowOf((WebView) top().findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void theCommentListPagesRefreshesOnAPullAndTakesAQuickComment() throws Exception {
		open(1);
		click(R.id.commentInfoLinear); // 用户评价
		ListView list = (ListView) top().findViewById(R.id.listView1);
		assertEquals(11, list.getCount());
		// After a full pull and release, the header shows 下拉可以刷新 again.
		pull(list);
		assertEquals("下拉可以刷新", ((TextView) list.findViewById(R.id.head_tipsTextView)).getText());
		scrollToEnd(list);
		assertEquals(13, list.getCount());

		((TextView) top().findViewById(R.id.edtSms)).setText("服务很周到");
		click(R.id.btnSend);
		// A quick comment is stored with StarLevel 1 and appears at list position 1. After the
		// next scroll to the end, the list counts one more row.
		assertEquals(1, backEnd.find("comments", "CommentContent", "服务很周到").getInt("StarLevel"));
		assertEquals("服务很周到", ((HospitalComment) list.getItemAtPosition(1)).commentContent);
		scrollToEnd(list);
		assertEquals(14, list.getCount());

		backEnd.delete("hospitals", "Id", 1); // gone meanwhile: refused, the text stays
		((TextView) top().findViewById(R.id.edtSms)).setText("还会再来");
		click(R.id.btnSend);
		assertEquals("hospitals 1 不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("还会再来", ((TextView) top().findViewById(R.id.edtSms)).getText().toString());
	}

	@Test
	public void aClosedHospitalPageNoLongerReloadsOnANewComment() throws Exception {
		open(1);
		// The first hospital page is closed before a second one is opened, so only the open page
		// should react to a new comment.
		close(top().findViewById(R.id.titleBtnLeft).findViewById(R.id.imgBtnBack));
		open(1);
		int loads = sent("/androidv21/GetHospitalFeature2.ashx").size();
		click(R.id.commentInfoLinear);
		((TextView) top().findViewById(R.id.edtSms)).setText("服务很周到");
		click(R.id.btnSend);
		assertEquals(loads + 1, sent("/androidv21/GetHospitalFeature2.ashx").size()); // the open page alone
	}

	@Test
	public void aCommentListThatCannotLoadLeavesNoProgressDialog() throws Exception {
		startBackEnd(SEED);
		startMain();
		// The proxy port is changed only after startup, so the comment list's load is the one that
		// fails.
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		OrgListModel m = new OrgListModel();
		m.id = "1";
		activity.addFmHosptialCommentListFragment(m);
		// The failure is reported by a toast that arrives asynchronously. The test waits for it,
		// idles one more second, then checks that no progress dialog is left.
		waitFor(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
	}

	@Test
	public void theBasicPageCallsOpensTheSiteTheMapAndAPictureAndHandsAConsultOn() throws Exception {
		open(2);
		assertTrue(texts(top()).containsAll(java.util.Arrays.asList("星光诊所", "010-82001234", "中关村大街5号", "www.xingguang.example")));
		click(R.id.txtCallPhone);
		// The phone text starts an activity with a tel URI for the seeded number.
		assertEquals("tel:010-82001234", shadowOf(activity).getNextStartedActivity().getDataString());
		click(R.id.txtHomePage);
		Intent site = shadowOf(activity).getNextStartedActivity();
		// The seeded website has no scheme, so the page adds http before opening it.
		assertEquals(Intent.ACTION_VIEW + " http://www.xingguang.example", site.getAction() + " " + site.getDataString());

		click(R.id.txtLocationCompany);
		Intent where = shadowOf(activity).getNextStartedActivity();
		// FmMapViewLocationFragment is built as an activity here, from the intent the page
		// started.
		FmMapViewLocationFragment map = Robolectric.buildActivity(FmMapViewLocationFragment.class, where).setup().get();
		settle();
		assertEquals("[星光诊所, 星光诊所, 中关村大街5号]", texts(map.getWindow().getDecorView()).toString());
		Marker marker = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
				.getMapScreenMarkers().get(0);
		// The marker sits at the clinic's seeded coordinates.
		assertEquals(39.95, marker.getPosition().latitude, 1e-9);
		assertEquals(116.35, marker.getPosition().longitude, 1e-9);

		((LinearLayout) top().findViewById(R.id.linearLayoutPicList)).getChildAt(0).performClick();
		settle();
		assertTrue(topScreen() instanceof FmPhotoFragment);
		click(R.id.linearLayoutRoot);
		assertEquals("星光诊所", ((TextView) top().findViewById(R.id.showName)).getText());

		top().findViewById(R.id.relativeLayoutOnline).performClick();
		// The clinic's OnLineStatus is 0, so the online consult shows a toast and hands over to
		// the helper's consult form.
		assertEquals("该医院未在线，将为您转接至客服小助手。", ShadowToast.getTextOfLatestToast());
		settle();
		assertTrue(topScreen() instanceof FmConsultOnlineFormFragment);
		assertEquals("客服小助手-咨询", ((TextView) top().findViewById(R.id.txtTitle)).getText());
	}
}
