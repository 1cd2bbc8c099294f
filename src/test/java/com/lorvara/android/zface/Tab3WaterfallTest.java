/*
 * Tests the waterfall screen end to end against a seeded back end. It covers category switching
 * while a pull is pending, likes, comments and favourites on a post page, and posting a new post
 * with a photo. It also checks that overlapping refreshes and load-more taps send one request
 * each, and that refusals for a deleted post leave the typed comment in place. openWaterfall
 * pushes the waterfall onto the main activity, and tile walks up from a title to its tile so that
 * per-tile buttons can be clicked.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lorvara.android.zface.fragment.FmWaterfallsFrgment;

/** The waterfall: categories, ads, tiles; a post's comment, like and favourite; posting; my posts. */
public class Tab3WaterfallTest extends AppTestBase {

	/**
	 * Seeds three categories, one ad that belongs to category 1 only, post 1 in category 2 with
	 * LoveNum 3 and post 2 in category 3.
	 */
	static final String SEED = "{\"users\":[{\"userID\":1,\"uuid\":\"a1b2c3d4e5f60718\",\"userName\":\"用户1\",\"name\":\"小美\"}],"
			+ "\"wfitems\":[{\"Id\":1,\"Name\":\"推荐\"},{\"Id\":2,\"Name\":\"美妆\"},{\"Id\":3,\"Name\":\"穿搭\"}],"
			+ "\"wfads\":[{\"id\":1,\"ItemId\":1,\"AdUrl\":\"http://m.example/wf\",\"AdImage\":\"\"}],"
			+ "\"waterfalls\":[{\"Id\":1,\"ItemId\":2,\"UserId\":5,\"Title\":\"夏日妆容\",\"Image\":\"\",\"Width\":64,\"Height\":80,"
			+ "\"LoveNum\":3,\"CreatedTime\":\"2026-11-01\"},{\"Id\":2,\"ItemId\":3,\"UserId\":5,\"Title\":\"通勤穿搭\",\"Image\":\"\","
			+ "\"Width\":64,\"Height\":64,\"LoveNum\":0,\"CreatedTime\":\"2026-11-02\"}]}";

	private View openWaterfall() {
		startMain();
		activity.addFmWaterfallsFrgment();
		settle();
		return top();
	}

	/** The tile of the post with that title. */
	private View tile(View screen, String title) {
		// The tile root is the grandparent of the view that shows the title.
		return (View) byText(screen.findViewById(R.id.list), title).getParent().getParent();
	}

	@Test
	public void aCategoryShowsItsPostsWithTheAdAndAPostIsLikedCommentedAndKept() throws Exception {
		startBackEnd(SEED);
		View list = openWaterfall();
		RadioGroup categories = (RadioGroup) list.findViewById(R.id.radioGroup);
		assertEquals("[推荐, 美妆, 穿搭]", texts(categories).toString());
		// The first category, 推荐, lists the posts of both other categories and shows the ad.
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("夏日妆容", "通勤穿搭")));
		assertEquals(View.VISIBLE, list.findViewById(R.id.adImg).getVisibility());

		((FmWaterfallsFrgment) topScreen()).onRefresh(); // a pull still loading when 美妆 is picked
		categories.getChildAt(1).performClick(); // 美妆
		settle();
		// 美妆 is category 2, so only post 1 remains, even though a pull for the previous category
		// was still pending.
		assertFalse(texts(list).contains("通勤穿搭"));
		// The only ad has ItemId 1, so category 2 shows none.
		assertEquals(View.GONE, list.findViewById(R.id.adImg).getVisibility());

		tile(list, "夏日妆容").findViewById(R.id.waterfallItem).performClick();
		settle();
		View post = top();
		post.findViewById(R.id.zan).performClick();
		settle();
		// The second tap is refused with a toast, and LoveNum rises only once, from 3 to 4.
		post.findViewById(R.id.zan).performClick();
		assertEquals("您已赞过啦！", ShadowToast.getTextOfLatestToast());
		assertEquals(4, backEnd.find("waterfalls", "Id", 1).getInt("LoveNum"));
		post.findViewById(R.id.pinglun).performClick();
		// The comment box is opened first; sending it empty is refused.
		post.findViewById(R.id.pinglunBtn).performClick();
		assertEquals("请输入您的评价内容", ShadowToast.getTextOfLatestToast());
		((EditText) post.findViewById(R.id.pinglunContent)).setText("好看");
		post.findViewById(R.id.pinglunBtn).performClick();
		settle();
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The comment is stored with the seeded user's name field as its nickname.
		assertEquals("小美", backEnd.find("wfcomments", "content", "好看").getString("nickname"));
		post.findViewById(R.id.shoucang).performClick();
		settle();
		post.findViewById(R.id.shoucang).performClick();
		settle();
		assertEquals("您已经收藏过了！", ShadowToast.getTextOfLatestToast());
		// The second favourite is refused, so exactly one favourite row exists for post 1.
		assertEquals(1, backEnd.where("wffavorites", "wfId", "1").size());

		// Back on the list, the tile shows the comment and the like made on the post page.
		activity.onBackPressed();
		settle();
		// comments 1, likes 4
		assertEquals("[夏日妆容, 评论 , 1, 赞 , 4]", texts(tile(list, "夏日妆容")).toString());
		activity.addFmWaterfallTieZhiFragment();
		settle();
		// radio1 switches my-posts to favourites, where the favourited post appears.
		top().findViewById(R.id.radio1).performClick(); // 我的收藏
		settle();
		assertTrue(texts(top()).contains("夏日妆容"));
	}

	@Test
	public void aPostWithAPhotoAppearsInTheCategoryAndInMyPosts() throws Exception {
		startBackEnd(SEED);
		View list = openWaterfall();
		((RadioGroup) list.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
		settle();
		// The list's menu button opens the posting form, and the form's menu button submits it.
		clickMenu(list);
		View form = top();
		((EditText) form.findViewById(R.id.edtTitle)).setText("新口红");
		clickMenu(form);
		assertEquals("至少有添加一张图片", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.chkInputType).performClick();
		// The photo taken here satisfies the rule that at least one image is needed.
		takePhoto(form.findViewById(R.id.btnTakeCamer));
		backEnd.delete("wfitems", "Id", 2); // the category went away meanwhile: refused, the form stays
		clickMenu(form);
		assertEquals("wfitems 2 不存在", ShadowToast.getTextOfLatestToast());
		assertSame(form, top());
		// Category 2 is restored under the same Id, so the same form can be submitted again.
		backEnd.table("wfitems").put(new JSONObject().put("Id", 2).put("Name", "美妆"));
		clickMenu(form);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		JSONObject stored = backEnd.find("waterfalls", "Title", "新口红");
		assertEquals(2, stored.getInt("ItemId"));
		// The stored post gets category 2 from the list and a positive width taken from the photo.
		assertTrue(stored.getInt("Width") > 0);
		assertTrue(texts(list).contains("新口红"));

		// My posts also lists the new post.
		activity.addFmWaterfallTieZhiFragment();
		settle();
		assertTrue(texts(top()).contains("新口红"));
	}

	@Test
	public void aSecondLoadWaitsForTheFirstAndALikeAfterLoadMoreRepeatsNoTile() throws Exception {
		startBackEnd(SEED);
		// With the seed's two posts this makes 22, so at pageSize 10 there is a third page.
		for (int i = 0; i < 20; i++)
			backEnd.insert("waterfalls", "Id", new JSONObject().put("ItemId", 2).put("UserId", 5).put("Title", "图" + i)
					.put("Image", "").put("Width", 64).put("Height", 64).put("CreatedTime", "2026-10-01"));
		View list = openWaterfall();
		FmWaterfallsFrgment waterfall = (FmWaterfallsFrgment) topScreen();
		// Counts the list requests already sent, so only the ones triggered below are measured.
		int before = sent("/androidv22/GetWaterfallList.ashx", "pageSize", "10").size();
		waterfall.onRefresh();
		waterfall.onRefresh(); // a second pull while the first still loads
		list.findViewById(R.id.xlistview_footer_content).performClick(); // and 查看更多: both wait for it
		settle();
		// Two pulls and a load-more, started while the first pull runs, add exactly one request.
		assertEquals(before + 1, sent("/androidv22/GetWaterfallList.ashx", "pageSize", "10").size());

		list.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多
		waterfall.onRefresh(); // a pull while page 2 loads waits for it too
		settle();
		list.findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		// Page 3 is asked for exactly once, even though a pull was started while page 2 loaded.
		assertEquals(1, sent("/androidv22/GetWaterfallList.ashx", "pageSize", "10", "pageNumber", "3").size());
		// 图19 was inserted without a LoveNum, and one tap on its tile's like stores 1.
		tile(list, "图19").findViewById(R.id.waterfallItemLoveLinear).performClick();
		settle();
		assertEquals(1, backEnd.find("waterfalls", "Title", "图19").getInt("LoveNum"));
		List<String> titles = new java.util.ArrayList<String>();
		for (String t : texts(list.findViewById(R.id.list)))
			if (t.startsWith("图"))
				titles.add(t);
		// Each 图 title appears once, so the like's refresh did not repeat any tile.
		assertEquals(new java.util.HashSet<String>(titles).size(), titles.size());
	}

	@Test
	public void onAPostRemovedMeanwhileTheRefusalShowsAndTheCommentStays() throws Exception {
		startBackEnd(SEED);
		View list = openWaterfall();
		tile(list, "夏日妆容").findViewById(R.id.waterfallItem).performClick();
		settle();
		View post = top();
		// Removing the post after its page is open makes every later action refer to a post the
		// back end no longer has.
		backEnd.delete("waterfalls", "Id", 1);
		post.findViewById(R.id.pinglun).performClick();
		((EditText) post.findViewById(R.id.pinglunContent)).setText("好看");
		post.findViewById(R.id.pinglunBtn).performClick();
		settle();
		assertEquals("waterfalls 1 不存在", ShadowToast.getTextOfLatestToast());
		// The refused comment stays in the field so that it can be sent again.
		assertEquals("好看", ((EditText) post.findViewById(R.id.pinglunContent)).getText().toString());
		post.findViewById(R.id.shoucang).performClick();
		settle();
		// The favourite is refused with the same message.
		assertEquals("waterfalls 1 不存在", ShadowToast.getTextOfLatestToast());
	}
}
