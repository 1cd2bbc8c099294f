/*
 * Shows one board. The top part uses the DCListModel passed in through setData(DCListModel) before
 * the fragment starts, because onStart calls setData(), which reads that model. Under it are a
 * flipper of ad banners, a header row with a pinned post and a digest post, and a list of posts
 * loaded ten per page. pageNumber, hasMore and loading are shared by the scroll listener, the
 * pull-to-refresh listener and CallBack: requests read them, and responses append rows or replace
 * them on page 1. Tapping a row or a top post opens the sub-post screen through
 * addFragmentOfSubTie; the edit button opens the post editor or, for the -10 user state, the
 * user-info screen.
 */
package com.lorvara.android.zface.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ConsultAdvrtParser;
import com.lorvara.android.zface.parser.ConsultAdvrtParser.ConsultAdvrtModel;
import com.lorvara.android.zface.parser.DCListDetailCommandParser;
import com.lorvara.android.zface.parser.DCListDetailCommandParser.DCListDetailCommandModel;
import com.lorvara.android.zface.parser.DCListParser.DCListModel;
import com.lorvara.android.zface.parser.TopTieZhiParser;
import com.lorvara.android.zface.parser.TopTieZhiParser.TopTieZhiModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.ExFViewFlipper;
import com.lorvara.android.zface.views.RTPullListView;
import com.lorvara.android.zface.views.TitleButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

@Deprecated
public class FMMainTab03DetailFragment extends BaseFragment {

	private RTPullListView mListView;

	/**
	 * Rows in load order; the adapter reads this list directly, and a page-1 response empties it
	 * before adding.
	 */
	private List<DCListDetailCommandModel> mData = new ArrayList<DCListDetailCommandModel>();
	private MyAdapter mMyAdapter = new MyAdapter();

	private ExFViewFlipper exFViewFlipper1;

	private LinearLayout linearlayoutTopTie;
	private TextView txtZhiDing, txtJingHua;

	/**
	 * The board being shown; it must be set through setData(DCListModel) before onStart, or
	 * setData() fails on a null model.
	 */
	private DCListModel model;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_zface_list_detail, null);
		exFViewFlipper1 = (ExFViewFlipper) view.findViewById(R.id.exFViewFlipper1);
		setBack(view);
		setMenu(view, R.drawable.icon_edit, new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {
				// When getUserState returns -10, a toast is shown and the user-info screen opens
				// instead of the post editor, which gets this fragment and the board.
				if (mMainActivity.getUserState() == -10) {
					Utils.Toast(mMainActivity, "注册后才能发帖哦,请到个人中心-个人资料里面进行注册使用");
					mMainActivity.addFragmentOfUserInfo();
				} else {
					mMainActivity.addFragmentOfSendPlacard(FMMainTab03DetailFragment.this, model);
				}
			}
		});
		mListView = (RTPullListView) view.findViewById(R.id.listView1);
		// 头部
		View headerView = inflater.inflate(R.layout.item_toptie_listitem, null);
		linearlayoutTopTie = (LinearLayout) headerView.findViewById(R.id.linearlayoutTopTie);
		txtZhiDing = (TextView) headerView.findViewById(R.id.txtZhiDing);
		txtJingHua = (TextView) headerView.findViewById(R.id.txtJingHua);
		// The header is added before setAdapter, since older Android versions reject addHeaderView
		// once an adapter is set.
		mListView.addHeaderView(headerView);

		mListView.setAdapter(mMyAdapter);
		mListView.setDrawSelectorOnTop(false);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Adapter positions include the two header rows (the pull header and the top posts),
				// so the last data row sits at position mData.size() + 1. A page still on its way is
				// waited for, not asked again.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == mData.size() + 1 && hasMore && !loading) {
					reloadList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull restarts paging from page 1, so the response clears the old rows and ends
				// the refresh animation.
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}
		});

		return view;
	}

	/**
	 * Next page to ask for; it only advances when a page arrives successfully.
	 */
	private int pageNumber = 1;
	/**
	 * Turns false once a page shorter than ten rows arrives, which stops loading on scroll.
	 */
	boolean hasMore = true;
	/**
	 * True from sending a list request until either callback runs.
	 */
	boolean loading = false;

	@Override
	protected void setData() {
		// Runs from onStart, so getView() already holds the inflated layout.
		setTitle(getView(), model.classname);
		TextView imageView1 = (TextView) getView().findViewById(R.id.imageView1);
		TextView txtclassName = (TextView) getView().findViewById(R.id.txtclassname);
		TextView txtbeizhu = (TextView) getView().findViewById(R.id.txtbeizhu);
		TextView txtreplycount = (TextView) getView().findViewById(R.id.txtreplycount);
		TextView txtreplytodaycount = (TextView) getView().findViewById(R.id.txtreplytodaycount);

		mMainActivity.mFinalBitmap.display(imageView1, model.classloglo);
		getView().findViewById(R.id.linearLayoutRoot).setBackgroundColor(Color.WHITE);
		txtclassName.setText(model.classname);
		txtbeizhu.setText(model.beizhu);
		// The counts are turned into strings first, because TextView.setText(int) would treat a
		// number as a resource id.
		txtreplycount.setText("" + model.replycount);
		txtreplytodaycount.setText("" + model.replytodaycount);

		// The dialog appears only if the first page takes longer than 500 ms; only the list
		// callback cancels it.
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		// 第一次加载
		reloadList();
		// The ad and top-post requests run alongside the list request, and each callback fills
		// only its own views.
		new FinalHttp().get("http://ads.example:81/api/ad/ad.aspx?id=3", new AdvrtCallBack());

		new FinalHttp().get("http://board.example/GetDigestServlet?tid=" + model.tid, new TopTie());
	}

	private void reloadList() {
		BaseAjaxParams aj = new BaseAjaxParams();
		// Page size 10 is paired with the page.size() < 10 check in CallBack; change both
		// together.
		aj.put("pagesize", "10");// 每页显示数
		// A page that fails is asked for again at the next scroll, because pageNumber only changes
		// on success.
		aj.put("pagenumber", pageNumber + "");// 页码
		aj.put("tid", model.tid + "");

		String url = "http://board.example/GettieziByClass";
		loading = true;
		FinalHttp fh = new FinalHttp();
		fh.get(url, aj, new CallBack());
	}

	public void updateReloadList() {
		// Restarts from page 1 and reopens paging; the page-1 response replaces the current rows.
		pageNumber = 1;
		hasMore = true;
		reloadList();
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The dialog and the loading flag are cleared before the isDestoryView check, so a
			// late response still frees paging.
			cancelProgressDialog();
			loading = false;
			if (isDestoryView) {
				return;
			}
			DCListDetailCommandParser parser = new DCListDetailCommandParser();

			List<DCListDetailCommandModel> page = (List<DCListDetailCommandModel>) parser.parser(t);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				// Example: for 23 posts the pages hold 10, 10 and 3 rows; the third turns hasMore
				// false and leaves pageNumber at 4.
				if (page.size() < 10) {
					hasMore = false;
				}

				// A page-1 response replaces the rows and closes the pull header opened by a
				// refresh.
				if (pageNumber == 1) {
					mData.clear();
					mListView.onRefreshComplete();
				}
				pageNumber++;
				mData.addAll(page);
				mMyAdapter.notifyDataSetChanged();
			} else {
				// On a status error the pull header is closed and the parser's message is shown;
				// pageNumber stays, so the same page is retried.
				mListView.onRefreshComplete();
				Utils.Toast(mMainActivity, parser.error + "");
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			loading = false;
			if (isDestoryView) {
				return;
			}
			// A network failure likewise closes the pull header and keeps the page number for a
			// retry.
			mListView.onRefreshComplete();
			Utils.Toast(mMainActivity, getResources().getString(R.string.afinal_errnet) + "");

		}
	}

	private class MyAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// Only data rows are counted; the ListView wraps this adapter and adds the header rows
			// around it.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused through convertView, so each field below is set again for the new
			// position.
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.item_zfacelist_detail_listitem, null);
			}
			TextView txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			TextView txtcount = (TextView) convertView.findViewById(R.id.txtCount);// 回复数
			TextView txtzuozhe = (TextView) convertView.findViewById(R.id.txtzuozhe);// 作者
			TextView txtshijian = (TextView) convertView.findViewById(R.id.txtshijian);// 时间

			txtTitle.setText(mData.get(position).title);
			txtcount.setText(mData.get(position).count + "");
			txtzuozhe.setText(mData.get(position).zuozhe);
			txtshijian.setText(mData.get(position).shijian);

			LinearLayout linearLayoutImg = (LinearLayout) convertView.findViewById(R.id.linearLayoutImg);
			// A reused row may still hold an earlier post's images, so they are cleared before
			// this post's imgs are added.
			linearLayoutImg.removeAllViews();
			for (int i = 0; i < mData.get(position).imgs.size(); i++) {
				View v = LayoutInflater.from(mMainActivity).inflate(R.layout.item_dclistdetail_command_imgitem, null);
				ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
				mMainActivity.mFinalBitmap.display(imageView1, mData.get(position).imgs.get(i));
				linearLayoutImg.addView(v);
			}

			// Tagging the root with its post lets one shared listener, this adapter, find the post
			// that was tapped.
			convertView.findViewById(R.id.root).setTag(mData.get(position));
			convertView.findViewById(R.id.root).setOnClickListener(this);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			DCListDetailCommandModel post = (DCListDetailCommandModel) v.getTag();
			mMainActivity.addFragmentOfSubTie(post);
		}
	}

	/**
	 * 广告json请求回调处理类
	 */
	private class AdvrtCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			ConsultAdvrtParser parser = new ConsultAdvrtParser();
			List<ConsultAdvrtModel> list = (List<ConsultAdvrtModel>) parser.parser(t);
			// The ad response is parsed before the view check, and nothing is added if the view is
			// gone or the status is not SUCCESS_CODE.
			if (isDestoryView || parser.status != BaseParser.SUCCESS_CODE) {
				return;
			} else {
				// 算出图片的宽高.
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				// Banners scale from a 50-pixel height at 320 pixels wide: a 720-pixel screen
				// gives 2.25 and a height of 112 after truncation.
				double sampleSize = (screenWidth / 320.0);
				int h = ((int) (50.0 * sampleSize));

				for (int i = 0; i < list.size(); i++) {
					View view = LayoutInflater.from(mMainActivity).inflate(R.layout.viewpager_advrt_item, null);
					View txtView = view.findViewById(R.id.textView1);
					view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
					// Each image is requested at full screen width and the scaled height; one
					// flipper page is added per ad.
					mMainActivity.mFinalBitmap.display(txtView, list.get(i).picpath, screenWidth, h);
					exFViewFlipper1.addView(view);
				}
			}
		}

	}

	/**
	 * Stores the board only; the screen is filled later, when onStart calls the no-argument
	 * setData.
	 */
	public void setData(DCListModel model) {
		this.model = model;
	}

	private class TopTie extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			TopTieZhiParser parser = new TopTieZhiParser();
			// Each response replaces topTies with the parsed list.
			topTies = (List<TopTieZhiModel>) parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE && topTies.size() > 0) {
				for (int i = 0; i < topTies.size(); i++) {
					// The header row stays hidden unless the request succeeds with at least one
					// top post.
					linearlayoutTopTie.setVisibility(View.VISIBLE);
					// This local model is the top post, not the board field it shadows.
					final TopTieZhiModel model = topTies.get(i);
					// isdigest 2 fills the pinned row and 1 the digest row; other values are
					// skipped, and a later post of the same kind overwrites an earlier one's text
					// and listener.
					if (model.isdigest == 2) {
						txtZhiDing.setText(model.title);
						txtZhiDing.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Copies the top post's fields into a list-row model, so the
								// sub-post screen opens the same way as from a list row.
								DCListDetailCommandModel temp = new DCListDetailCommandModel();
								temp.id = model.id;
								temp.title = model.title;
								temp.cid = model.cid;
								temp.uid = model.uid;
								temp.zuozhe = model.zuozhe;
								temp.shijian = model.shijian;
								mMainActivity.addFragmentOfSubTie(temp);
							}
						});
					} else if (model.isdigest == 1) {
						txtJingHua.setText(model.title);
						txtJingHua.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DCListDetailCommandModel temp = new DCListDetailCommandModel();
								temp.id = model.id;
								temp.title = model.title;
								temp.cid = model.cid;
								temp.uid = model.uid;
								temp.zuozhe = model.zuozhe;
								temp.shijian = model.shijian;
								mMainActivity.addFragmentOfSubTie(temp);
							}
						});
					}
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}

	/**
	 * Top posts from the last successful TopTie response; empty until one arrives.
	 */
	List<TopTieZhiModel> topTies = new ArrayList<TopTieZhiModel>();

}
