/*
 * Walks the sale items screen opened from the consult tab. It filters by city with a spinner,
 * opens an item's detail web page and shares it, and reserves with a name and phone that the form
 * checks before sending. The order then appears under my appointments. Other tests show three
 * things: a reservation the back end refuses keeps the form on top; a progress dialog does not
 * appear after the orders screen was left before its reply; and the list pages by 10 rows until a
 * short page stops it, then reloads from page one after a reservation.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

/** The sale items: list by city, detail page, reservation with a checked phone, my orders. */
public class Tab1SaleItemTest extends AppTestBase {

	/**
	 * Starts MainActivity and taps the sale items button on tab 1. The caller must have started
	 * the back end first.
	 */
	View openSaleList() {
		startMain();
		activity.findViewById(R.id.tab1).findViewById(R.id.saleItemBtn).performClick();
		settle();
		return top();
	}

	/**
	 * Fills in the form's name and phone and submits. Callers read the result from the latest
	 * toast or the saleorders table.
	 */
	void reserve(View form, String phone) {
		((EditText) form.findViewById(R.id.edtUserName)).setText("小美");
		((EditText) form.findViewById(R.id.edtUserPhone)).setText(phone);
		form.findViewById(R.id.submitMakeAppointment).performClick();
		settle();
	}

	@Test
	public void aSaleItemIsReservedWithNameAndPhoneAndShowsInMyOrders() throws Exception {
		startBackEnd(Tab1HomeTest.SEED);
		View screen = openSaleList();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		assertTrue(texts(list).containsAll(Arrays.asList("全切双眼皮", "埋线双眼皮", "假体隆鼻")));
		((Spinner) screen.findViewById(R.id.spinnerCity)).setSelection(2); // 上海
		settle();
		List<String> shown = texts(list);
		// Prices as the row shows them: the current price bare, the original with ￥, and the
		// compensation with its label.
		assertTrue(shown.containsAll(Arrays.asList("埋线双眼皮", "3200", "￥6000", "平台补贴 ￥300")));
		assertFalse(shown.contains("全切双眼皮") || shown.contains("假体隆鼻"));

		View row = byText(list, "埋线双眼皮");
		// performItemClick needs the row's adapter position, which counts any header rows.
		list.performItemClick(row, list.getPositionForView(row), 0);
		settle();
		View detail = top();
		assertEquals("http://api.sale-service.example:81/api/SaleItem.aspx?id=2",
				shadowOf((WebView) detail.findViewById(R.id.pPWebView1)).getLastLoadedUrl());
		byText(detail, "分享").performClick();
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("埋线双眼皮http://api.sale-service.example:81/api/SaleItem.aspx?id=2", share.getStringExtra(Intent.EXTRA_TEXT));
		detail.findViewById(R.id.needReserve).performClick();
		settle();
		View form = top();
		// Seven digits fail the phone check, so a toast appears and no order is stored.
		reserve(form, "1381234");
		assertEquals("请正确录入您的手机号码！", ShadowToast.getTextOfLatestToast());
		assertTrue(backEnd.rows("saleorders").isEmpty());

		reserve(form, "13912345678");
		JSONObject order = backEnd.rows("saleorders").get(0);
		assertEquals(2, order.getInt("HosSaleItemId"));
		assertEquals("1", order.getString("UserId"));
		assertEquals("小美", order.getString("Name"));
		// The order's Sex is 女 even though the form only filled in a name and a phone.
		assertEquals("女", order.getString("Sex"));
		assertEquals("13912345678", order.getString("Tel"));
		// After a successful reservation the form is gone and the detail screen is back on top.
		assertSame(detail, top());

		activity.addFmMyAppointmentFrgment();
		settle();
		assertTrue(texts(top()).containsAll(Arrays.asList("埋线双眼皮", "上海华美医院")));
	}

	@Test
	public void aReservationTheServerRefusesKeepsTheForm() throws Exception {
		startBackEnd(Tab1HomeTest.SEED);
		ListView list = (ListView) openSaleList().findViewById(R.id.listView1);
		((View) byText(list, "假体隆鼻").getParent().getParent()).findViewById(R.id.signIn).performClick();
		settle();
		View form = top();
		backEnd.delete("saleitems", "Id", 3); // withdrawn while the form is filled in
		reserve(form, "13912345678");
		// The back end's refusal text is shown as a toast.
		assertEquals("saleitems 3 不存在", ShadowToast.getTextOfLatestToast());
		assertSame(form, top());
		assertTrue(backEnd.rows("saleorders").isEmpty());
	}

	@Test
	public void myOrdersLeftAtOnceShowNoProgressDialogLater() throws Exception {
		startBackEnd(Tab1HomeTest.SEED);
		startMain();
		synchronized (backEnd) { // the back end answers only after the user has left
			activity.addFmMyAppointmentFrgment();
			shadowOf(Looper.getMainLooper()).idle(); // the screen starts loading
			activity.getSupportFragmentManager().popBackStackImmediate();
		}
		// A second of main-looper time passes, so any late dialog would already be showing before
		// the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void pagingEndsWithAShortPageAndAReservationReloadsFromPageOne() throws Exception {
		startBackEnd(Tab1HomeTest.SEED);
		// Nine more items under item 2 bring the list to 12, so page one holds 10 rows and page
		// two the other 2.
		for (int i = 4; i <= 12; i++)
			backEnd.table("saleitems").put(new JSONObject().put("Id", i).put("ItemId", 2).put("HospitalId", 1)
					.put("Title", "项目" + i).put("ItemImage", "").put("OriginalPrice", 100).put("CurrentPrice", 80)
					.put("CompensationPrice", 10));
		ListView list = (ListView) openSaleList().findViewById(R.id.listView1);
		// Header rows are subtracted so that only sale items are counted.
		assertEquals(10, list.getCount() - list.getHeaderViewsCount());
		scrollToEnd(list);
		assertEquals(12, list.getCount() - list.getHeaderViewsCount());
		// The second request to the list endpoint asked for page 2.
		assertEquals("2", sent("/androidv21/GetHospitalSaleItemList.ashx").get(1).p("pageNumber"));
		scrollToEnd(list);
		// Page two held fewer than 10 rows, so a further scroll to the end sends no third request.
		assertEquals(2, sent("/androidv21/GetHospitalSaleItemList.ashx").size());

		((View) byText(list, "项目12").getParent().getParent()).findViewById(R.id.signIn).performClick();
		settle();
		reserve(top(), "13912345678");
		// The reservation reloads the list from page 1, which brings it back to 10 rows.
		assertEquals("1", sent("/androidv21/GetHospitalSaleItemList.ashx").get(2).p("pageNumber"));
		assertEquals(10, list.getCount() - list.getHeaderViewsCount());
	}
}
