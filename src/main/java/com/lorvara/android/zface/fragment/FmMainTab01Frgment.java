/*
 * Runs a home tab that shows sale items three to a list row, below a header carousel of ad pages,
 * and fades in an ask bar once the header scrolls away. setData first shows cached JSON for the
 * items and the ads from the local database. It then sends two HTTP requests whose callbacks, on a
 * success status, replace the data and overwrite the cache. addViewToViewFlip builds the ad pages
 * and starts a background thread that posts to mHandler every 10 seconds to move to the next page,
 * wrapping after the last. The adapter maps row n to items 3n to 3n+2 and sends taps to the item
 * list screen.
 */
package com.lorvara.android.zface.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.common.Log;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ConsultAdvrtParser;
import com.lorvara.android.zface.parser.ConsultAdvrtParser.ConsultAdvrtModel;
import com.lorvara.android.zface.parser.ConsultHistoryListParser.ConsultHistoryListModel;
import com.lorvara.android.zface.parser.SaleItemParser;
import com.lorvara.android.zface.parser.SaleItemParser.SaleItemModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.IndexViewPager;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * fragment_maintab01_fragment.xml对应的类
 */
public class FmMainTab01Frgment extends BaseFragment implements OnClickListener, OnGestureListener, OnTouchListener {

	/**
	 * 定义轮播图控件(主要放广告)
	 */
	private IndexViewPager viewFlipper1;

	/**
	 * 定义listview
	 */
	private ListView mListView;
	/**
	 * 定义轮播图对应的view
	 */
	private List<View> listViews = new ArrayList<View>();

	/**
	 * listView数据源
	 */
	private List<SaleItemModel> mData = new ArrayList<SaleItemModel>();

	/**
	 * listView对应的适配器
	 */
	private MyAdapter mMyAdapter = new MyAdapter();

	/**
	 * 每次滚动页面，显示咨询输入框
	 */
	private View includeAsk = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_maintab01_fragment, null);

		// 获取部分控件对象
		view.findViewById(R.id.saleItemBtn).setOnClickListener(this);
		// Only the scroll listener below changes this, and only from GONE or VISIBLE, so any other
		// starting visibility would never be changed by it.
		includeAsk = view.findViewById(R.id.includeAsk);
		view.findViewById(R.id.txtAsk).setOnClickListener(this);

		View headView = inflater.inflate(R.layout.head_consult_headerview, null);
		mListView = (ListView) view.findViewById(R.id.gridView1);

		viewFlipper1 = (IndexViewPager) headView.findViewById(R.id.viewFlipper1);

		// The detector reports to this fragment's gesture methods, and the boolean ones all return
		// false, so it adds no handling of its own to carousel touches.
		mGestureDetector = new GestureDetector(this);

		viewFlipper1.setOnTouchListener(this);

		viewFlipper1.setLongClickable(true);

		// The header goes in before setAdapter, because older platform versions throw if a header
		// is added after the adapter is set.
		mListView.addHeaderView(headView);
		mListView.setAdapter(mMyAdapter);
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItem, int totalItemCount) {
				Log.d("dd", "first:" + firstVisibleItem + "visibleItem:" + visibleItem + "  tot:"
						+ totalItemCount);
				// The header is position 0, so 1 or more means it has scrolled off and the ask
				// bar appears. Returning to 0 hides it again. The visibility checks make each
				// fade run once per change instead of on every scroll callback.
				if (firstVisibleItem >= 1 && includeAsk.getVisibility() == View.GONE) {
					includeAsk.setVisibility(View.VISIBLE);
					includeAsk.startAnimation(AnimationUtils.loadAnimation(mMainActivity,
							R.anim.umeng_socialize_fade_in));
				} else if (firstVisibleItem == 0 && includeAsk.getVisibility() == View.VISIBLE) {
					includeAsk.setVisibility(View.GONE);
					includeAsk.startAnimation(AnimationUtils.loadAnimation(mMainActivity,
							R.anim.umeng_socialize_fade_out));
				}
			}
		});

		// The header has its own txtAsk, so both it and the ask bar reach the same case in
		// onClick.
		headView.findViewById(R.id.txtAsk).setOnClickListener(this);
		return view;
	}

	/**
	 * 每10秒切换一次轮播图，直到视图销毁
	 */
	private void startFlipper() {
		// The flag stops later ad reloads from starting a second timer thread while one is
		// looping.
		if (!isFlipping) {
			new Thread(new Runnable() {
				public void run() {
					isFlipping = true;
					while (true) {
						// The stop check comes before the sleep. A view destroyed mid-sleep
						// therefore still gets one more message when the sleep ends.
						if (isDestoryView) {
							break;
						}
						try {
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// The page change runs on the looper that was current when the fragment
						// was constructed, not on this worker thread.
						mHandler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	boolean isFlipping = false;

	/**
	 * 定时器
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// With 3 pages the index goes 0, 1, 2, then back to 0, because the last index (size -
			// 1 = 2) wraps.
			int currentIndex = viewFlipper1.getCurrentIndex();
			if (currentIndex == listViews.size() - 1) {
				currentIndex = 0;
			} else {
				currentIndex++;
			}
			viewFlipper1.setCurrentIndex(currentIndex);
			// Returning false also lets the Handler's own handleMessage run, and on this plain
			// Handler that method does nothing.
			return false;
		}
	});

	/**
	 * listView的HeaderView对应的列表list添加view
	 * 
	 * @param models
	 */
	private void addViewToViewFlip(final List<ConsultAdvrtModel> models) {

		// Pages are rebuilt from scratch on each call, so cached pages are dropped when the
		// network result arrives.
		listViews.clear();

		for (int i = 0; i < models.size(); i++) {
			int w = getResources().getDisplayMetrics().widthPixels;
			double scaleLittle = w / 480.0;
			// Keeps a 480:171 ratio of screen width. A 1080 px screen gives a scale of 2.25 and a
			// height of (int) 384.75 = 384.
			int h = (int) (171 * scaleLittle);

			View view = LayoutInflater.from(mMainActivity).inflate(R.layout.viewpager_advrt_item, null);
			final String menuName = models.get(i).menuname;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Exact menu names are tested first. Any other name containing the consult
					// keyword is split on ';', which expects at least six parts with an integer in
					// part 1. Part 0 is not read.
					if (menuName.equals("快问")) {
						mMainActivity.addFragmentOfConsultForm();
					} else if (menuName.equals("美丽圈")) {
						mMainActivity.addFragmentOfActy();
					} else if (menuName.equals("大咖")) {

					} else if (menuName.equals("优惠")) {
						mMainActivity.setShowYouHui();
					}else if(menuName.contains("咨询")){
						String[] params = menuName.split(";");
						ConsultHistoryListModel model = new ConsultHistoryListModel();
						model.haveId = Integer.parseInt(params[1]);
						model.hospitalId = params[2];
						model.itemId =  params[3];
						model.hospitalName =  params[4];
						model.itemName =  params[5];
						mMainActivity.addFragmentOfOnlineConsult(model);
					}
				}
			});

			View txtView = view.findViewById(R.id.textView1);

			view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));

			// The picture is requested at the computed width and height and shown on textView1.
			mMainActivity.mFinalBitmap.display(txtView, models.get(i).picpath, w, h);

			listViews.add(view);

		}

		// The timer starts only when there is at least one page, and an empty list hides the
		// carousel below instead.
		if (listViews.size() > 0) {
			startFlipper();
		}

		viewFlipper1.setData(listViews);

		if (listViews.size() > 0) {
			viewFlipper1.setVisibility(View.VISIBLE);
		} else {
			viewFlipper1.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setData() {
		setTitle(getView(), "咨询");

		CacheData cacheData = null;

		/** 先获取缓存数据源并显示 */
		cacheData = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_SALEITEM);
		// Cached item JSON is shown at once with the same parser the network callback uses, but no
		// parser status is checked here.
		if (cacheData != null) {
			String t = cacheData.getCacheData();
			mData = (List<SaleItemModel>) new SaleItemParser().parser(t);
			mMyAdapter.notifyDataSetChanged();
		}

		/** 获取listView数据源 */
		new FinalHttp()
				.post("http://api.consult.example:81/androidv21/GetFirstPageItemList.ashx", new CallBack());

		/** 获取HeaderView数据源 */
		cacheData = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_ADVRT);
		// The ad cache needs both the record and its contents to be non-null.
		if (cacheData != null && cacheData.cacheData != null) {
			String t = cacheData.cacheData;
			List<ConsultAdvrtModel> cacheList = (List<ConsultAdvrtModel>) new ConsultAdvrtParser().parser(t);
			addViewToViewFlip(cacheList);
		}

		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("id", "11");
		new FinalHttp().get("http://api.consult.example:81/androidv10/default.aspx", aj, new ConsultAdvrtCallBAck());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

			SaleItemParser parser = new SaleItemParser();

			List<SaleItemModel> list = (List<SaleItemModel>) parser.parser(t);

			// Only a success status replaces mData and the cache, so a failed parse leaves the
			// previous rows on screen.
			if (parser.status == BaseParser.SUCCESS_CODE) {
				mData = list;
				mMyAdapter.notifyDataSetChanged();
				// The raw response text is stored, so the next setData parses exactly what was
				// shown now.
				CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_SALEITEM);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(mMainActivity, "获取首页列表失败");
		}
	}

	private class ConsultAdvrtCallBAck extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);

			final ConsultAdvrtParser parser = new ConsultAdvrtParser();

			List<ConsultAdvrtModel> list = (List<ConsultAdvrtModel>) parser.parser(t);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				// Ad failures are silent, while a failed item list shows a toast.
				CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_ADVRT);
				addViewToViewFlip(list);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}

	private class MyAdapter extends BaseAdapter implements OnClickListener {

		/**
		 * 每行显示三个项目
		 */
		@Override
		public int getCount() {
			// 7 items give 7 / 3 + 1 = 3 rows, 6 give 2, and 0 give 0.
			return mData.size() % 3 == 0 ? mData.size() / 3 : mData.size() / 3 + 1;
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
			// A short last row takes a fresh row view, so its empty slots keep nothing of a
			// recycled row.
			if (convertView == null || position * 3 + 2 >= mData.size()) {
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.layout_consult_3listitem, null);
			}
			/** 该行的第一个item */
			int p1 = position * 3 + 0;
			/** 该行的第二个item */
			int p2 = position * 3 + 1;
			/** 该行的第三个item */
			int p3 = position * 3 + 2;
			TextView imageView1;

			// Each slot is filled only if its index exists. The tag carries the model that
			// MyAdapter.onClick reads back.
			if (p1 < mData.size()) {
				SaleItemModel saleItemModel = mData.get(p1);
				View view = convertView.findViewById(R.id.linearLayout01);
				view.setTag(saleItemModel);
				view.setOnClickListener(this);
				TextView txtItemName = (TextView) view.findViewById(R.id.textView1);
				imageView1 = (TextView) view.findViewById(R.id.imageView1);
				mMainActivity.mFinalBitmap.display(imageView1, saleItemModel.ItemImage);
				txtItemName.setText(saleItemModel.ItemName);
			}

			if (p2 < mData.size()) {
				SaleItemModel saleItemModel = mData.get(p2);
				View view = convertView.findViewById(R.id.linearLayout02);
				view.setTag(saleItemModel);
				view.setOnClickListener(this);
				TextView txtItemName = (TextView) view.findViewById(R.id.textView1);
				imageView1 = (TextView) view.findViewById(R.id.imageView1);
				mMainActivity.mFinalBitmap.display(imageView1, saleItemModel.ItemImage);
				txtItemName.setText(saleItemModel.ItemName);
			}

			if (p3 < mData.size()) {
				SaleItemModel saleItemModel = mData.get(p3);
				View view = convertView.findViewById(R.id.linearLayout03);
				view.setTag(saleItemModel);
				view.setOnClickListener(this);
				TextView txtItemName = (TextView) view.findViewById(R.id.textView1);
				imageView1 = (TextView) view.findViewById(R.id.imageView1);
				mMainActivity.mFinalBitmap.display(imageView1, saleItemModel.ItemImage);
				txtItemName.setText(saleItemModel.ItemName);
			}

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Every slot given this listener had a SaleItemModel tag set in getView.
			SaleItemModel model = (SaleItemModel) v.getTag();
			mMainActivity.addFmSaleItemListFragment(model, "-1");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saleItemBtn:
			// This builds a placeholder model with ItemId -1 and passes the same "-1" argument the
			// adapter's taps use.
			SaleItemModel model = new SaleItemModel();
			model.ItemId = -1;
			mMainActivity.addFmSaleItemListFragment(model, "-1");
			break;
		case R.id.txtAsk:
			mMainActivity.addFragmentOfConsultForm();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Carousel touches go to the detector, and its result decides whether the pager's own
		// touch handling is bypassed.
		return mGestureDetector.onTouchEvent(event);
	}

	GestureDetector mGestureDetector;
	private static final int FLING_MIN_DISTANCE = 100;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	protected Animation inFromRightAnimation() {

		// This slides in from one parent width to the right over 500 ms, speeding up as it goes.
		// The next three helpers use the same pattern with only the start and end x offsets
		// changed.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	protected Animation outToLeftAnimation() {
		// This moves from its place to one parent width left, the exit paired with
		// inFromRightAnimation.
		Animation outtoLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	protected Animation inFromLeftAnimation() {
		// This enters from one parent width to the left, mirroring inFromRightAnimation.
		Animation inFromLeft = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		// This leaves toward one parent width right, mirroring outToLeftAnimation.
		Animation outtoRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
}
