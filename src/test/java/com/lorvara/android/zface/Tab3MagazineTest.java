/*
 * Drives the third tab's magazine against a seeded in-process back end, and checks what the user
 * sees, which toasts appear and which rows the back end stores. Every test seeds one user and one
 * comment on article 2. openArticle then inserts twelve articles, opens the paged list and taps
 * the first page's lead block, which opens the article pager. The tests like, comment, swipe,
 * share or leave while a request hangs, and then read the results back with backEnd.find on the
 * tables the app wrote.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvara.android.zface.server.BackEnd;

/** The magazine: pages of articles, an article (like, share), its comments. */
public class Tab3MagazineTest extends AppTestBase {

	static final String SEED = "{\"users\":[{\"userID\":1,\"uuid\":\"a1b2c3d4e5f60718\",\"userName\":\"用户1\",\"name\":\"小美\"}],"
			+ "\"artcomments\":[{\"id\":1,\"contentid\":\"2\",\"uid\":\"5\",\"content\":\"写得很好\",\"createtime\":\"2026-11-01 10:00\"}]}";

	/** Tab 3's magazine link, then the second article of the first page. */
	private View openArticle() throws Exception {
		// Twelve articles fill exactly two pages of six, so the indicator reads 1/2. Only the
		// first entry, 文章1, is shown without its source name.
		for (int i = 1; i <= 12; i++)
			backEnd.insert("articles", "id", new JSONObject().put("lid", 1).put("showimage", "").put("titlename", "文章" + i)
					.put("sourcename", "来源" + i));
		startMain();
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(2).performClick();
		activity.findViewById(R.id.tab3).findViewById(R.id.imageView2).performClick();
		settle();
		View pages = top();
		assertEquals("1/2", ((TextView) pages.findViewById(R.id.txtIndexPager)).getText().toString());
		View page = ((ViewPager) pages.findViewById(R.id.viewFlipper1)).getChildAt(0);
		assertEquals("[整形美容, 文章1, 文章2, 来源2, 文章3, 来源3, 文章4, 来源4, 文章5, 来源5, 文章6, 来源6]", texts(page).toString());
		// This block opens the article pager at index 1, which is article id 2. Likes and comments
		// are therefore looked up with contentid 2.
		page.findViewById(R.id.linearLayout11).performClick();
		settle();
		return top();
	}

	@Test
	public void anArticleIsLikedAndAPostedCommentAppears() throws Exception {
		startBackEnd(SEED);
		View article = openArticle();
		assertEquals(1, ((ViewPager) article.findViewById(R.id.viewFlipper1)).getCurrentItem());
		// The seeded comment has contentid 2, so this article's count reads 1.
		assertEquals("1", ((TextView) article.findViewById(R.id.txtCommentCount)).getText().toString());
		article.findViewById(R.id.imgApproving).performClick();
		settle();
		assertEquals("赞成功", ShadowToast.getTextOfLatestToast());
		// The like is stored under the seeded user's id 1 for article 2.
		assertEquals("1", backEnd.find("artlikes", "contentid", "2").getString("userid"));

		article.findViewById(R.id.imgCommend).performClick();
		settle();
		View comments = top();
		// The seeded comment's uid is 5, so its author shows as 用户5.
		assertTrue(texts(comments).containsAll(java.util.Arrays.asList("用户5", "写得很好")));
		// Sending with an empty field is refused with a toast. The field is filled only after
		// that.
		comments.findViewById(R.id.btnSend).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) comments.findViewById(R.id.edtSms)).setText("收藏了");
		comments.findViewById(R.id.btnSend).performClick();
		settle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The new comment is stored under the seeded user's uid 1 and appears in the list at once.
		assertEquals("1", backEnd.find("artcomments", "content", "收藏了").getString("uid"));
		assertTrue(texts(comments).containsAll(java.util.Arrays.asList("用户1", "收藏了")));
	}

	@Test
	public void afterASwipeTheCountLikeAndShareFollowTheArticleShown() throws Exception {
		startBackEnd(SEED);
		View article = openArticle();
		article.findViewById(R.id.imgApproving).performClick();
		settle();
		((ViewPager) article.findViewById(R.id.viewFlipper1)).setCurrentItem(2);
		settle();
		assertEquals(View.GONE, article.findViewById(R.id.txtCommentCount).getVisibility());
		article.findViewById(R.id.imgApproving).performClick();
		settle();
		// The like follows the article now shown: a row with contentid 3 is written, not a second
		// like for article 2.
		assertNotNull(backEnd.find("artlikes", "contentid", "3"));

		article.findViewById(R.id.imgShare).performClick();
		settle();
		// The started activity's intent wraps the actual share intent under EXTRA_INTENT.
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("文章3", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// The subject is the shown article's title, and the text begins with its source name
		// followed by a link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("来源3 http://d.forum.example/s/"));
	}

	@Test
	public void leavingBeforeAFailedLikeOrCommentListArrivesLeavesTheMagazineShown() throws Exception {
		startBackEnd(SEED);
		View article = openArticle();
		// The latch holds both handlers until the screens are closed, so their failures arrive
		// only after the user has left.
		final CountDownLatch left = new CountDownLatch(1);
		BackEnd.Handler down = new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				left.await();
				throw new IOException("down");
			}
		};
		// Both endpoints block on the latch and then fail with an IOException.
		backEnd.on("/androidv10/default.aspx?id=8", down);
		backEnd.on("/androidv10/default.aspx?id=9", down);
		article.findViewById(R.id.imgApproving).performClick();
		article.findViewById(R.id.imgCommend).performClick();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the progress dialog comes up
		activity.onBackPressed(); // the comments
		activity.onBackPressed(); // the article
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // both closed and gone
		// Releasing the latch lets both hanging requests fail now that their screens are gone.
		left.countDown();
		settle();
		// The failed replies must not disturb the magazine list left on top.
		assertTrue(texts(top()).contains("文章1"));
	}

	@Test
	public void whenTheListIsRefusedTheKeptPagesStillOpenTheirArticles() throws Exception {
		startBackEnd(SEED);
		openArticle();
		// Two backs close the article and then the page list.
		activity.onBackPressed();
		activity.onBackPressed();
		// The list request now answers with a nonzero status and an error message, which is a
		// refusal.
		backEnd.on("/androidv10/default.aspx?id=64", new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				return new JSONObject().put("status", 1).put("error", "维护中");
			}
		});
		activity.findViewById(R.id.tab3).findViewById(R.id.imageView2).performClick();
		settle();
		((ViewPager) top().findViewById(R.id.viewFlipper1)).getChildAt(0).findViewById(R.id.linearLayout11).performClick();
		settle();
		assertEquals(1, ((ViewPager) top().findViewById(R.id.viewFlipper1)).getCurrentItem());
	}
}
