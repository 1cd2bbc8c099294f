/*
 * Checks two screens opened through MainActivity's add methods against the home seed. The first is
 * an item's book, shown behind a prompt screen: its pages flip with a vertical drag, and a page
 * links to a detail web page and the book to a chat. The second is the web page screen, which
 * loads a URL and, when sharing is allowed, shares it as a short link made by the back end. The
 * share case then swaps the link service's handler for an HTML error page, to show that a reply of
 * the wrong shape starts nothing and leaves the page open.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorvara.android.zface.fragment.FmPromptFragment;
import com.lorvara.android.zface.parser.ConsultListParser.ConsultListItemModel;
import com.lorvara.android.zface.server.BackEnd;

/** The books of an item (pages, detail, consult) with their guide; the web page and its short link. */
public class Tab1BooksAndWebTest extends AppTestBase {

	@Test
	public void theBooksOpenOnTheItemsPages() throws Exception {
		startBackEnd(Tab1HomeTest.SEED);
		startMain();
		// A hand-built list item carries only what the book needs. Its name gives the title, and
		// itemId 1 with Hid 1 matches the two seeded book pages.
		ConsultListItemModel item = new ConsultListItemModel();
		item.ItemName = "双眼皮";
		item.itemId = 1;
		item.Hid = 1;
		activity.addFragmentOfBooks(item);
		settle();
		assertEquals(FmPromptFragment.class, topScreen().getClass());
		// The prompt screen comes first. Closing it through its root layout makes the book the top
		// screen.
		close(top().findViewById(R.id.linearlayoutRoot));

		View books = top();
		assertEquals("双眼皮", title(books));
		ViewFlipper pages = (ViewFlipper) books.findViewById(R.id.viewFlipper1);
		assertEquals(2, pages.getChildCount());
		long t = SystemClock.uptimeMillis();
		// A drag from y 400 up to y 100 within 60 ms moves the flipper from the cover, child 0, to
		// the second seeded page.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 100, 250, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 100, 0));
		View page = pages.getCurrentView();
		assertEquals(1, pages.getDisplayedChild());
		assertEquals("术后护理", ((TextView) page.findViewById(R.id.txtTitle)).getText().toString());
		assertEquals("冰敷两天", ((TextView) page.findViewById(R.id.txtContent)).getText().toString().trim());

		// The detail screen loads the page's DetilUrl in its web view.
		page.findViewById(R.id.lineLayoutDetail).performClick();
		settle();
		View detail = top();
		assertEquals("术后护理", title(detail));
		assertEquals("http://api.app.example:81/api/bookdetail.aspx?id=2",
				shadowOf((WebView) detail.findViewById(R.id.webView1)).getLastLoadedUrl());
		close(detail.findViewById(R.id.imgBtnBack));

		books.findViewById(R.id.imgWen).performClick();
		settle();
		// The ask button opens a chat whose title and ids come from the seeded have row 5 for
		// hospital 1 and item 1.
		assertEquals("北京美丽医院-双眼皮 5 1 1", chatOnTop());
	}

	@Test
	public void aWebPageOpensItsUrlAndSharesItsShortLink() throws Exception {
		startBackEnd(Tab1HomeTest.SEED);
		startMain();
		activity.addFragmentOfAbout();
		settle();
		View about = top();
		assertEquals("关于我们", title(about));
		String url = "http://api.app.example:81/api/aboutus.aspx";
		assertEquals(url, shadowOf((WebView) about.findViewById(R.id.webView1)).getLastLoadedUrl());
		// Opened through addFragmentOfAbout, the page has no share button. The call below passes
		// true as the third argument and gets one.
		assertNull(byText(about, "分享"));

		activity.addFragmentOfWebView(url, "关于我们", true);
		settle();
		byText(top(), "分享").performClick();
		settle();
		// The share first asks the back end for a short link. The first shortlinks row holds the
		// page URL and user 1, and its id ends the shared text.
		JSONObject link = backEnd.rows("shortlinks").get(0);
		assertEquals(url, link.getString("url"));
		assertEquals("1", link.getString("uid"));
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("关于我们 http://d.forum.example/s/" + link.getInt("id"), share.getStringExtra(Intent.EXTRA_TEXT));

		backEnd.on("/api/durl.jsp", new BackEnd.Handler() { // the link service down behind its gateway
			public Object handle(BackEnd.Req r) {
				return "<html><body>502 Bad Gateway</body></html>";
			}
		});
		byText(top(), "分享").performClick();
		settle();
		// With the link service answering HTML, no chooser is started and the web page stays on
		// top.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("关于我们", title(top()));
	}
}
