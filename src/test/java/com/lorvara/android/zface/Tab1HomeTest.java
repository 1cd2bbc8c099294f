/*
 * Tests the consult home tab against SEED, a back-end seed shared with other test classes. The ad
 * carousel and item grid are read through the views. A grid cell and the ads' menu strings open
 * the sale list, a chat and the question form. Handlers swapped into the back end hold or refuse
 * the item and ad requests, so the tests can see what the home shows from the previous start's
 * cache before the reply and after it. adPager and tapAd dig the live pager out of the carousel
 * container and click the page whose left edge matches the scroll position.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.android.zface.server.BackEnd;

/** The consult home: ads and their menu actions, the item grid, cache first then fresh. */
public class Tab1HomeTest extends AppTestBase {

	/** A registered device (user 1), two items, hospitals in two cities, ads, sale items, book pages. */
	static final String SEED = ("{'users':[{'userID':1,'uuid':'a1b2c3d4e5f60718','userName':'用户1','name':'小美','userphone':'13800138000'}],"
			+ "'cities':[{'province':'北京'},{'province':'上海'}],"
			+ "'items':[{'ItemId':1,'ItemName':'双眼皮','ItemImage':'','Flag':1},{'ItemId':2,'ItemName':'隆鼻','ItemImage':'','Flag':0}],"
			+ "'hospitals':[{'Id':1,'ShowName':'北京美丽医院','City':'北京','HospitalIcon':'','OnLineStatus':1,'IsPartner':1,'Latitude':39.9,'Longitude':116.4,'Address':'','Tel':'','Website':'','ItemIds':[1,2]},"
			+ "{'Id':2,'ShowName':'上海华美医院','City':'上海','HospitalIcon':'','OnLineStatus':0,'IsPartner':0,'Latitude':31.2,'Longitude':121.5,'Address':'','Tel':'','Website':'','ItemIds':[1]}],"
			+ "'consultads':[{'id':1,'picpath':'','menuname':'快问'},{'id':2,'picpath':'','menuname':'咨询;5;1;1;北京美丽医院;双眼皮'}],"
			+ "'saleitems':[{'Id':1,'ItemId':1,'HospitalId':1,'Title':'全切双眼皮','ItemImage':'','OriginalPrice':8800,'CurrentPrice':4800,'CompensationPrice':500},"
			+ "{'Id':2,'ItemId':1,'HospitalId':2,'Title':'埋线双眼皮','ItemImage':'','OriginalPrice':6000,'CurrentPrice':3200,'CompensationPrice':300},"
			+ "{'Id':3,'ItemId':2,'HospitalId':1,'Title':'假体隆鼻','ItemImage':'','OriginalPrice':18000,'CurrentPrice':9800,'CompensationPrice':800}],"
			+ "'haves':[{'HaveId':5,'HospitalId':1,'ItemId':1}],"
			+ "'bookpages':[{'Id':1,'ItemId':1,'Hid':1,'Title':'封面','ContentInfo':'','ImageUrl':'','DetilUrl':'','PicWidth':240,'PicHeight':320},"
			+ "{'Id':2,'ItemId':1,'Hid':1,'Title':'术后护理','ContentInfo':'<p>冰敷两天</p>','ImageUrl':'','DetilUrl':'http://api.app.example:81/api/bookdetail.aspx?id=2','PicWidth':240,'PicHeight':120}],"
			+ "'webpages':[{'url':'http://api.app.example:81/api/aboutus.aspx','title':'关于我们'}]}").replace('\'', '"');

	/** The pager the ad carousel shows. */
	static ViewPager adPager(View home) {
		// The pager sits inside the container's last child, so after a rebuild the newest pager is
		// the one read.
		ViewGroup ads = (ViewGroup) home.findViewById(R.id.viewFlipper1);
		return (ViewPager) ads.getChildAt(ads.getChildCount() - 1).findViewById(R.id.viewFlipper1);
	}

	/** Swipes the carousel to the ad and taps it. */
	void tapAd(View home, int page) {
		ViewPager pager = adPager(home);
		// Jumping without animation leaves the chosen page at the pager's scroll position once
		// settled.
		pager.setCurrentItem(page, false);
		settle();
		// Pager children are not kept in page order, so the page on screen is found by matching
		// its left edge to the scroll offset. A tap on any other child would open a different ad.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				pager.getChildAt(i).performClick();
		settle();
	}

	@Test
	public void theHomeShowsTheAdsAndItemsAndOpensWhatTheyName() throws Exception {
		startBackEnd(SEED);
		startMain();
		View home = activity.findViewById(R.id.tab1);
		assertTrue(texts(home.findViewById(R.id.gridView1)).containsAll(Arrays.asList("双眼皮", "隆鼻")));
		assertEquals(2, adPager(home).getAdapter().getCount());

		// a grid item opens the sale items of that item
		((View) byText(home, "双眼皮").getParent()).performClick();
		settle();
		View sale = top();
		assertEquals("双眼皮", ((TextView) sale.findViewById(R.id.txtTitle)).getText().toString());
		List<String> shown = texts(sale.findViewById(R.id.listView1));
		assertTrue(shown.containsAll(Arrays.asList("全切双眼皮", "埋线双眼皮")));
		// Only sale items with ItemId 1 are listed, and 假体隆鼻 belongs to item 2.
		assertFalse(shown.contains("假体隆鼻"));

		// "咨询;haveId;hospitalId;itemId;hospitalName;itemName" opens the chat about that item
		tapAd(home, 1);
		assertEquals("北京美丽医院-双眼皮 5 1 1", chatOnTop());
		// The chat is popped so that the next ad's screen is the one on top.
		activity.getSupportFragmentManager().popBackStackImmediate();

		// "快问" opens the question form
		tapAd(home, 0);
		assertNotNull(activity.findViewById(R.id.btnCommitForm));
	}

	@Test
	public void theCacheShowsBeforeTheReplyAndTheReplyReplacesIt() throws Exception {
		startBackEnd(SEED);
		startMain();
		// The rows are changed after the first start, so the second start's cached view and its
		// fresh reply differ by a renamed item and one ad fewer.
		backEnd.table("items").getJSONObject(0).put("ItemName", "韩式双眼皮");
		backEnd.table("consultads").remove(0);
		final CountDownLatch reply = new CountDownLatch(1);
		final BackEnd b = backEnd;
		backEnd.on("/androidv21/GetFirstPageItemList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				// The handler blocks on the latch, so no reply can arrive until the test counts
				// down after checking the cached screen.
				reply.await();
				return BackEnd.ok().put("ItemList", b.table("items"));
			}
		});
		// The stand-in answers one request at a time: the ads wait too, whichever comes first.
		backEnd.on("/androidv10/default.aspx?id=11", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				reply.await();
				return BackEnd.ok().put("adlist", b.table("consultads"));
			}
		});
		startMain();
		View home = activity.findViewById(R.id.tab1);
		// Before the reply, the home still shows the first start's item name and both ads.
		assertTrue(texts(home).contains("双眼皮"));
		assertEquals(2, adPager(home).getAdapter().getCount());

		reply.countDown();
		settle();
		assertTrue(texts(home).contains("韩式双眼皮"));
		assertFalse(texts(home).contains("双眼皮"));
		assertEquals(1, adPager(home).getAdapter().getCount());
		assertEquals(1, ((ViewGroup) home.findViewById(R.id.viewFlipper1)).getChildCount()); // one pager, rebuilt
	}

	@Test
	public void aRefusedReplyKeepsTheCachedItemsAndAShortLastRowShowsOnlyItsItems() throws Exception {
		startBackEnd(SEED);
		// Seventeen more items make 19 in all, which leaves the grid's last row holding only 项目19.
		for (int i = 3; i <= 19; i++)
			backEnd.table("items").put(new JSONObject().put("ItemId", i).put("ItemName", "项目" + i).put("ItemImage", "").put("Flag", 0));
		startMain();
		// Registered after the first start, so that start filled the cache. The second start's
		// reply is refused, and the cached items must stay.
		backEnd.on("/androidv21/GetFirstPageItemList.ashx", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				throw new BackEnd.Refused(1, "维护中");
			}
		});
		startMain();
		ListView grid = (ListView) activity.findViewById(R.id.tab1).findViewById(R.id.gridView1);
		grid.setSelection(3); // down in two steps: the last row gets a row view used before
		settle();
		scrollToEnd(grid);
		// The last row lists only 项目19, with no text left over from the earlier row view it
		// reuses.
		assertEquals(Arrays.asList("项目19"), texts(grid.getChildAt(grid.getChildCount() - 1)));
	}

	@Test
	public void withoutAdsTheCarouselIsHidden() throws Exception {
		// The regex empties the consultads array in the seed JSON. It can stop at the first ']'
		// because the ad rows contain none.
		startBackEnd(SEED.replaceAll("\"consultads\":\\[[^\\]]*\\]", "\"consultads\":[]"));
		startMain();
		assertEquals(View.GONE, activity.findViewById(R.id.tab1).findViewById(R.id.viewFlipper1).getVisibility());
	}
}
