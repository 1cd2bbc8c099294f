/*
 * Drives the hospital tab through a seeded back end: orgTab starts the back end with seed(),
 * starts the main activity and opens the second tab, and choose opens a filter panel and clicks
 * one labelled radio button. The tests then read the hospital list and its headers, and check the
 * query parameters the back end received, the paging, the pull to refresh, and the name search
 * screen. Some tests point the http.proxyPort property at a socket that never answers, or at a
 * port with no listener, to hold or fail requests. Other tests destroy the activity before replies
 * are handled.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;
import com.lorvara.android.zface.server.BackEnd;

/** The hospital tab (city, service, sort, paging) and the name search. */
public class Tab2ListTest extends Tab2Base {

	/** Twelve Beijing hospitals, n km north of 39.90,116.40 the n-th, and one in Shanghai. */
	static String seed() {
		// Each Beijing row gets latitude 39.90 + n × 0.009, so n = 1 gives 39.9090 and n = 12
		// gives 40.0080. That is roughly n km north of the fix used below, so the distance order
		// matches the id order. Hospital 5 alone carries item 2, and every other Beijing hospital
		// carries item 1.
		StringBuilder h = new StringBuilder();
		for (int n = 1; n <= 12; n++)
			h.append(String.format("{\"Id\":%d,\"ShowName\":\"北京医院%02d\",\"HospitalIcon\":\"\",\"OnLineStatus\":1,"
					+ "\"IsPartner\":1,\"City\":\"北京\",\"Latitude\":%.4f,\"Longitude\":116.40,\"ItemIds\":[%d]},", n, n,
					39.90 + n * 0.009, n == 5 ? 2 : 1));
		// Hospital 13 is the only one in the second city. It carries item 2 and is the only
		// hospital with a consult row, which gives the filter and sort tests a single row to find.
		return "{\"cities\":[{\"province\":\"北京\"},{\"province\":\"上海\"}],"
				+ "\"items\":[{\"ItemId\":1,\"ItemName\":\"双眼皮\",\"ItemImage\":\"\",\"Flag\":1},"
				+ "{\"ItemId\":2,\"ItemName\":\"隆鼻\",\"ItemImage\":\"\",\"Flag\":1}],\"hospitals\":[" + h
				+ "{\"Id\":13,\"ShowName\":\"上海星光诊所\",\"HospitalIcon\":\"\",\"OnLineStatus\":0,\"IsPartner\":0,"
				+ "\"City\":\"上海\",\"Latitude\":31.23,\"Longitude\":121.47,\"ItemIds\":[2]}],"
				+ "\"consults\":[{\"HaveId\":1,\"HospitalId\":13}]}";
	}

	/**
	 * Every test that uses this gets a fresh back end and activity. The returned view is the tab's
	 * root, and the panels and list are looked up inside it.
	 */
	View orgTab() throws Exception {
		startBackEnd(seed());
		startMain();
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(1).performClick();
		settle();
		return activity.findViewById(R.id.tab2);
	}

	/**
	 * The panel has to be opened first because the radio group is only clicked once its panel is
	 * showing. settle then lets the reload that the choice triggers finish before the caller
	 * asserts.
	 */
	void choose(View tab, int panel, int group, String label) {
		tab.findViewById(panel).performClick();
		byText(tab.findViewById(group), label).performClick();
		settle();
	}

	@Test
	public void theFixCitysHospitalsListNearestFirstAndTheSecondPageLoadsAtTheBottom() throws Exception {
		// Set before the tab starts, so the city the shell stores under LocalCity comes from this
		// value once the fix arrives.
		CityGeocoder.city = "北京";
		View tab = orgTab();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.90);
		fix.setLongitude(116.40);
		fix.setTime(System.currentTimeMillis());
		// The location arrives through the shadowed LocationManager, and settle lets the app
		// handle it before the city is read back from the preferences.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		settle();
		// the city the fix lies in, as the shell stored it
		choose(tab, R.id.txtArea, R.id.radioGroup1, activity.sharedPreferences.getString("LocalCity", ""));
		choose(tab, R.id.txtSort, R.id.radioGroup3, "离我最近");
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		// The count includes the header row: 10 hospitals on the first page plus 1. Hospital 13 is
		// left out by the city filter.
		assertEquals(11, list.getCount());
		List<String> shown = texts(list);
		// The row just above the first distance label belongs to the nearest hospital, one step of
		// 0.009 degrees north.
		assertEquals("北京医院01", shown.get(shown.indexOf("距离1公里") - 1));
		BackEnd.Req last = backEnd.requests.get(backEnd.requests.size() - 1);
		// The last request must carry both the chosen city and the fix's latitude, which shows the
		// nearest sort is asked of the back end and not done locally.
		assertEquals("北京", last.p("city"));
		assertEquals("39.9", last.p("latitude"));

		scrollToEnd(list);
		// The second page adds the remaining two Beijing hospitals: 11 + 2 = 13. Position 12 is
		// the twelfth hospital because position 0 is the header.
		assertEquals(13, list.getCount());
		assertEquals("北京医院12", ((OrgListModel) list.getItemAtPosition(12)).showName);
		// a short page ends paging
		int asked = backEnd.requests.size();
		scrollToEnd(list);
		assertEquals(asked, backEnd.requests.size());
		// a pull starts again at page 1
		pull(list);
		// After the pull, the list holds the first page plus the header again, and the header's
		// tip has returned to its idle text.
		assertEquals(11, list.getCount());
		assertEquals("下拉可以刷新", ((TextView) list.findViewById(R.id.head_tipsTextView)).getText());
	}

	@Test
	public void aSecondStopAtTheBottomBeforeThePageArrivesAddsItOnce() throws Exception {
		ListView list = (ListView) orgTab().findViewById(R.id.listView1);
		stopTwiceAtEnd(list);
		// All 13 hospitals plus the header. If the two stops had each added page 2, the count
		// would be 17.
		assertEquals(14, list.getCount());
	}

	@Test
	public void aFilterPickedOnASlowNetworkEmptiesTheListAtOnce() throws Exception {
		View tab = orgTab();
		// A backlog of 5 on loopback lets the connection be accepted while no reply is ever
		// written, so the load stays pending.
		ServerSocket slow = new ServerSocket(0, 5, InetAddress.getLoopbackAddress()); // takes requests, answers none
		System.setProperty("http.proxyPort", "" + slow.getLocalPort());
		// Item 2 matches hospitals 5 and 13. Because the reply never comes, the list can only be
		// empty from the moment the filter is picked.
		choose(tab, R.id.txtService, R.id.radioGroup2, "隆鼻");
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		list.scrollListBy(300); // the user scrolls while it loads
		settle();
		assertEquals(1, list.getChildCount()); // the header alone
		slow.close();
	}

	@Test
	public void theCityListArrivingAfterTheAppClosedIsDropped() throws Exception {
		startBackEnd(seed());
		// The activity is only created and started, so the tabs' requests go out before anything
		// is shown.
		controller = Robolectric.buildActivity(MainActivity.class).create().start(); // the tabs ask for their lists
		controller.stop().destroy(); // before the replies are handled
		settle();
		// The city list from the reply still reaches cache 10 in the activity's database; only its
		// handling on screen is skipped.
		assertTrue(CacheFactory.getCache(controller.get().mFinalDb, 10).cacheData.contains("上海"));
	}

	@Test
	public void theServicePanelListsTheItemsAndFiltersByOne() throws Exception {
		View tab = orgTab();
		choose(tab, R.id.txtService, R.id.radioGroup2, "隆鼻");
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		// Header plus hospitals 5 and 13, the only ones carrying item 2.
		assertEquals(3, list.getCount());
		// sorted by consults: the clinic with one consult first
		choose(tab, R.id.txtSort, R.id.radioGroup3, "咨询最多");
		// Position 1 is the first row below the header. The clinic leads because the seed gives it
		// the only consult.
		assertEquals("上海星光诊所", ((OrgListModel) list.getItemAtPosition(1)).showName);
		assertEquals("咨询1次|好评0星", texts(list).get(texts(list).indexOf("上海星光诊所") + 1));
		assertEquals(3, ((RadioGroup) tab.findViewById(R.id.radioGroup2)).getChildCount()); // 全部 and the two items
	}

	@Test
	public void aNameSearchFindsTheHospitalAndAnEmptyOneIsRefused() throws Exception {
		View tab = orgTab();
		clickMenu(tab);
		View search = top();
		EditText edt = (EditText) search.findViewById(R.id.edtSearch);
		// Only hospital 13's name contains this text, so the search list shows one row: the name
		// and its counts line.
		edt.setText("星光");
		edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		ListView list = (ListView) search.findViewById(R.id.listView1);
		assertEquals("[上海星光诊所, 咨询1次|好评0次]", texts(list).toString());

		edt.setText("");
		edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals("请输入医院名称", ShadowToast.getTextOfLatestToast());
		// the refused search leaves no stale rows to tap
		assertEquals("[]", texts(list).toString());

		// This matches hospitals 10, 11 and 12 but not 01 to 09, so the list has 3 rows. This list
		// has no header, so the count is 3.
		edt.setText("医院1");
		edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertEquals(3, list.getCount());
		// Tapping the first result must open the hospital detail screen, checked by its title.
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		assertEquals("医院基本信息", texts(top().findViewById(R.id.txtTitle)).get(0));
	}

	@Test
	public void aSearchThatFailsAfterTheAppClosedIsDropped() throws Exception {
		clickMenu(orgTab());
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		EditText edt = (EditText) top().findViewById(R.id.edtSearch);
		edt.setText("星光");
		// The request is made against port 1, so it fails while the activity is being torn down on
		// the next line.
		edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		controller.pause().stop().destroy(); // before the failure is handled
		settle();
		assertNull(ShadowToast.getTextOfLatestToast()); // nothing said over a closed app
	}
}
