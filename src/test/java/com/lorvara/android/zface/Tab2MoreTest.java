/*
 * Opens single screens of the app directly through the activity's addFragment methods, against a
 * back end seeded with one hospital and its news, items, expert and promotions. Each test starts
 * the back end and the main activity, then reads the top screen's texts and clicks views by id.
 * For stored forms, the test checks the back end's rows; for the phone and share actions, it
 * checks the intents the activity started. Failure cases set http.proxyPort to 1 so requests fail,
 * and some tests destroy the activity before replies are handled.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.android.zface.fragment.FmAppointmentFragment;
import com.lorvara.android.zface.parser.HospitalBasicDetailParser.HospitalBasicDetail;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;

/** The old hospital detail and its news, the appointment, the promotions. */
public class Tab2MoreTest extends Tab2Base {

	/**
	 * The news and promotion rows come from one template each. The assertions below read them back
	 * as numbered 1 to n: two news items and eleven promotions, which is enough for a second
	 * promotions page.
	 */
	static final String SEED = "{\"items\":[{\"ItemId\":1,\"ItemName\":\"双眼皮\",\"ItemImage\":\"\",\"Flag\":1}],"
			+ "\"hospitals\":[{\"Id\":1,\"ShowName\":\"北京美丽医院\",\"HospitalIcon\":\"\",\"City\":\"北京\",\"Latitude\":39.91,"
			+ "\"Longitude\":116.4,\"Address\":\"建国路1号\",\"Tel\":\"010-65001234\",\"Website\":\"\",\"ItemIds\":[1]}],"
			+ "\"experts\":[{\"Id\":1,\"ExpertName\":\"王丽\",\"ImageUrl\":\"\",\"SkillsDomain\":\"眼部\",\"HospitalId\":1}],"
			+ Tab2HospitalTest.rows("news", "{\"mid\":#,\"hid\":1,\"title\":\"动态#\",\"img\":\"\","
					+ "\"content\":\"内容#\",\"createtime\":\"12-0#\"}", 2) + ","
			+ Tab2HospitalTest.rows("promos", "{\"Id\":#,\"HospitalId\":1,\"PromoName\":\"优惠#\",\"PromoImage\":\"\","
					+ "\"EndTime\":\"2026-12-31\",\"Place\":\"建国路1号\"}", 11) + ","
			+ "\"promosignups\":[{\"id\":1,\"promoId\":\"1\",\"name\":\"李四\",\"tel\":\"13900139000\"}]}";

	/**
	 * Writes into a view of whatever screen is on top, so it must be called after the screen
	 * holding that id has been opened.
	 */
	void type(int id, String text) {
		((TextView) top().findViewById(id)).setText(text);
	}

	/**
	 * The id matches the seeded hospital so the detail's requests find it. The two counts are not
	 * in the seed; the detail shows them as its totals line.
	 */
	static OrgListModel hospital() {
		OrgListModel m = new OrgListModel();
		m.id = "1";
		m.showName = "北京美丽医院";
		m.ConNum = 6;
		m.CommentNum = 2;
		return m;
	}

	@Test
	public void theOldDetailShowsContactsItemsExpertsAndNewsWhichOpenAsAList() throws Exception {
		startBackEnd(SEED);
		startMain();
		activity.addFragmentOfOrgDetailFragment(hospital());
		settle();
		// The page combines the model's counts with the back end's contact, item and news data, so
		// both sources must have loaded.
		assertTrue(texts(top()).containsAll(java.util.Arrays.asList("北京美丽医院", "累计咨询6次、用户好评2次", "010-65001234",
				"建国路1号", "双眼皮", "内容2", "12-02")));
		// One seeded expert gives one child in the expert strip.
		assertEquals(1, ((LinearLayout) top().findViewById(R.id.gallery2)).getChildCount());

		click(R.id.linearlayoutDync);
		ListView list = (ListView) top().findViewById(R.id.listView1);
		assertEquals("公司动态", ((TextView) top().findViewById(R.id.txtTitle)).getText());
		// Child 0 is the list header. Rows follow with the newest news first, so the item numbered
		// 2 is child 1.
		assertEquals("[北京美丽医院, 12-02, 内容2]", texts(list.getChildAt(1)).toString());
		assertEquals("[北京美丽医院, 12-01, 内容1]", texts(list.getChildAt(2)).toString());
		list.getChildAt(1).performClick();
		settle();
		assertEquals("机构动态详情", ((TextView) top().findViewById(R.id.txtTitle)).getText());
		// The web page is keyed by the tapped news item's id, 2, and by the logged-in user's id.
		assertEquals("http://api.app.example/api/dynamicShow.aspx?id=2&uid=" + activity.getLoginUserId(),
				shadowOf((WebView) top().findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void theOldDetailsRepliesAfterTheAppClosedAreDropped() throws Exception {
		startBackEnd(SEED);
		startMain();
		activity.addFragmentOfOrgDetailFragment(hospital());
		// Running the transaction at once makes the fragment send its requests without letting
		// their replies be handled by settle.
		activity.getSupportFragmentManager().executePendingTransactions(); // it asks for its page and the ad
		// Waits on the test thread until the ad request has reached the back end, so the close
		// below comes after the request and before its reply is handled.
		while (sent("/api/ad/ad.aspx").isEmpty())
			Thread.sleep(10);
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		// This request goes to port 1 and fails, adding a failure that must also be dropped after
		// the close.
		top().findViewById(R.id.linearLayoutFav).performClick(); // a follow that fails
		controller.pause().stop().destroy(); // before the replies are handled
		settle();
		// The ad was asked for once and not again after the close.
		assertEquals(1, sent("/api/ad/ad.aspx").size()); // its reply came after the close
	}

	@Test
	public void aPullOnTheNewsWhileTheBackEndIsDownEndsTheRefresh() throws Exception {
		startBackEnd(SEED);
		startMain();
		activity.addFragmentOfCompanyDync(hospital());
		settle();
		System.setProperty("http.proxyPort", "1"); // nothing listens there
		ListView list = (ListView) top().findViewById(R.id.listView1);
		pull(list);
		// Even though the refresh request fails, the pull header must return to its idle tip.
		assertEquals("下拉可以刷新", ((TextView) list.findViewById(R.id.head_tipsTextView)).getText());
	}

	@Test
	public void anAppointmentWithABadPhoneIsRefusedAndAGoodOneStored() throws Exception {
		startBackEnd(SEED);
		startMain();
		HospitalBasicDetail d = new HospitalBasicDetail();
		d.id = "1";
		d.showName = "北京美丽医院";
		d.telephone = "010-65001234";
		activity.addFragmentOfAppointment(d);
		settle();
		assertEquals("北京美丽医院", ((TextView) top().findViewById(R.id.txtTitle)).getText());
		clickMenu(top());
		// The menu dials the detail's telephone through a tel: URI, not the hospital id.
		assertEquals(Uri.parse("tel:010-65001234"), shadowOf(activity).getNextStartedActivity().getData());

		type(R.id.edtUserName, "张三");
		// Ten digits fail the phone check, so nothing is stored.
		type(R.id.edtPhone, "1380013800");
		click(R.id.btnCommit);
		assertEquals("您的电话号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertTrue(backEnd.rows("appointments").isEmpty());
		type(R.id.edtPhone, "13800138000");
		click(R.id.btnCommit);
		// The stored telephone field combines the name and the number into one string, keyed by
		// the hospital id.
		assertEquals("姓名张三   电话13800138000", backEnd.find("appointments", "HospitalID", "1").getString("TelephoneNo"));
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		// After a successful appointment, the appointment screen is no longer on top.
		assertFalse(topScreen() instanceof FmAppointmentFragment);
	}

	@Test
	public void thePromotionsPageOnAndASignUpIsStoredAndTheScreenShared() throws Exception {
		startBackEnd(SEED);
		startMain();
		activity.addFragmentPreferential();
		settle();
		ListView list = (ListView) top().findViewById(R.id.listView1);
		// Child 1 is the first promotion row, below the header. It shows the seeded single sign-up
		// count.
		assertEquals("[优惠1, 2026-12-31, 建国路1号, 已报名：, 1, 我要报名]", texts(list.getChildAt(1)).toString());
		scrollToEnd(list);
		// The 11 promotions plus the header, after the second page loaded.
		assertEquals(12, list.getCount());

		((View) byText(list, "优惠10").getParent()).findViewById(R.id.signIn).performClick();
		settle();
		click(R.id.singup);
		// The first press only reveals the form and stores nothing.
		assertEquals(View.VISIBLE, top().findViewById(R.id.editLinear).getVisibility());
		type(R.id.myname, "王五");
		type(R.id.myphone, "010-123");
		click(R.id.singup);
		// A number in the landline form is refused with a toast.
		assertEquals("请您正确录入手机号码", ShadowToast.getTextOfLatestToast());
		type(R.id.myphone, "13700137000");
		click(R.id.singup);
		// The sign-up is stored against promotion 10, the row whose button was pressed.
		assertEquals("10", backEnd.find("promosignups", "tel", "13700137000").getString("promoId"));
		assertEquals(View.GONE, top().findViewById(R.id.editLinear).getVisibility());

		clickMenu(top());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The menu starts a chooser whose inner intent carries the screenshot as a stream URI. The
		// file must exist and be non-empty.
		Uri shot = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(shot.getPath()).length() > 0);
	}
}
