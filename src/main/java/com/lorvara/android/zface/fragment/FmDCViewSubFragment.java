/*
 * Shows article groups as swipeable pages and opens a detail screen for a tapped tile. setData
 * sends a GET request and, in the meantime, either shows a progress dialog (no cache) or parses
 * the cached response and binds it at once. On success, MyCallBack replaces mData and the cache
 * and rebinds. bindData builds one prebuilt page view per group, and MyAdapter hands those views
 * to the ViewPager. A tile click flattens every article id in mData on a background thread, stores
 * the tapped model, and lets handler call addFragmentOfGCViewDetail with the id list and the
 * tapped index.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.model.CacheData;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.GVArtSubParser;
import com.lorvara.android.zface.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FmDCViewSubFragment extends BaseFragment implements
		View.OnClickListener {

	ViewPager mViewPager;// viewpager屏

	private List<View> listViewPagers = new ArrayList<View>();// viewpage装载
	private TextView txtIndexPager;// 页面下标

	/**
	 * Each inner list is one pager page. It is filled from the cache in setData or from the
	 * response in onSuccess, and bindData renders only groups of exactly six.
	 */
	List<List<GVArtSubParser.GVHomeArtModel>> mData;// 数据信息

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gcview_sub_fragment,
				null);
		mViewPager = (ViewPager) view.findViewById(R.id.viewFlipper1);
		txtIndexPager = (TextView) view.findViewById(R.id.txtIndexPager);// 页面下标
		view.findViewById(R.id.imgBack).setOnClickListener(this);
		view.findViewById(R.id.imgShare).setOnClickListener(this);
		return view;
	}

	@Override
	protected void setData() {
		BaseAjaxParams params = new BaseAjaxParams();
		params.put("id", "64");
		params.put("lid", "1");
		FinalHttp fh = new FinalHttp();
		// The request goes out before the cache is checked, so cached pages show at once and are
		// rebuilt later if onSuccess gets fresh data.
		fh.get("http://api.app-service.example:81/androidv10/default.aspx", params,
				new MyCallBack());

		CacheData cache = CacheFactory.getCache(mMainActivity.mFinalDb, CacheFactory.CACHE_TYPE_GV_SUB);
		// The dialog appears only when there is nothing cached to show; both callbacks cancel it.
		if (cache == null || cache.cacheData == null) {
			this.showProgressDialog(R.string.progress_title,
					R.string.progress_message);
		} else {
			// 解析缓存
			GVArtSubParser parser = new GVArtSubParser();
			// Cached text goes through the same parser as a live response, so both paths yield the
			// same list shape.
			mData = (List) parser.parser(cache.cacheData);
			bindData();

		}
	}

	private void bindData() {
		// bindData can run twice (cache hit, then a successful response), so the old pages must be
		// dropped or they would be duplicated.
		listViewPagers.clear();
		for (int i = 0; i < mData.size(); i++) {
			View convertView = LayoutInflater.from(mMainActivity).inflate(
					R.layout.listview_gcview_item, null);

			TextView txtType = (TextView) convertView
					.findViewById(R.id.txtType); // 类型

			// 图片
			TextView img0 = (TextView) convertView.findViewById(R.id.img0);

			// 标题
			TextView txt0Title = (TextView) convertView
					.findViewById(R.id.txt0Title);
			TextView txt1Title = (TextView) convertView
					.findViewById(R.id.txt1Title);
			TextView txt1Introduction = (TextView) convertView
					.findViewById(R.id.txt1introduction);
			TextView txt2Title = (TextView) convertView
					.findViewById(R.id.txt2Title);
			TextView txt2Introduction = (TextView) convertView
					.findViewById(R.id.txt2introduction);
			TextView txt3Title = (TextView) convertView
					.findViewById(R.id.txt3Title);
			TextView txt3Introduction = (TextView) convertView
					.findViewById(R.id.txt3introduction);
			TextView txt4Title = (TextView) convertView
					.findViewById(R.id.txt4Title);
			TextView txt4Introduction = (TextView) convertView
					.findViewById(R.id.txt4introduction);
			TextView txt5Title = (TextView) convertView
					.findViewById(R.id.txt5Title);
			TextView txt5Introduction = (TextView) convertView
					.findViewById(R.id.txt5introduction);

			List<GVArtSubParser.GVHomeArtModel> list = mData.get(i);
			// The layout has six fixed slots: slot 0 is the image tile and slots 1-5 are title
			// plus source. The loop stops at the first group that is not exactly six long, so
			// groups sized 6, 6, 4, 6 give only two pages.
			if (list != null && list.size() == 6) {// 绑定数据文件和点击事件
				txtType.setText("整形美容");

				mMainActivity.mFinalBitmap.display(img0, list.get(0).showimage);
				// 图文标题
				txt0Title.setText(list.get(0).titlename);

				txt1Title.setText(list.get(1).titlename);
				txt1Introduction.setText(list.get(1).sourcename); // 简介
				txt2Title.setText(list.get(2).titlename);
				txt2Introduction.setText(list.get(2).sourcename);

				txt3Title.setText(list.get(3).titlename);
				txt3Introduction.setText(list.get(3).sourcename);

				txt4Title.setText(list.get(4).titlename);
				txt4Introduction.setText(list.get(4).sourcename);

				txt5Title.setText(list.get(5).titlename);
				txt5Introduction.setText(list.get(5).sourcename);

				// Each tile's tag carries its model, which onClick reads back to know which
				// article was tapped.
				convertView.findViewById(R.id.linearLayout01).setTag(
						list.get(0));
				convertView.findViewById(R.id.linearLayout11).setTag(
						list.get(1));
				convertView.findViewById(R.id.linearLayout12).setTag(
						list.get(2));
				convertView.findViewById(R.id.linearLayout21).setTag(
						list.get(3));
				convertView.findViewById(R.id.linearLayout22).setTag(
						list.get(4));
				convertView.findViewById(R.id.linearLayout31).setTag(
						list.get(5));

				convertView.findViewById(R.id.linearLayout01).setOnClickListener(this);
				convertView.findViewById(R.id.linearLayout11).setOnClickListener(this);
				convertView.findViewById(R.id.linearLayout12).setOnClickListener(this);
				convertView.findViewById(R.id.linearLayout21).setOnClickListener(this);
				convertView.findViewById(R.id.linearLayout22).setOnClickListener(this);
				convertView.findViewById(R.id.linearLayout31).setOnClickListener(this);

				listViewPagers.add(convertView);
			} else {
				break;
			}
		}

		// The counter starts on page 1; with no pages it reads "1/0".
		txtIndexPager.setText("1" + "/" + listViewPagers.size());
		// A fresh adapter on every bind makes the ViewPager reread the rebuilt page list.
		mViewPager.setAdapter(new MyAdapter());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				txtIndexPager.setText((position + 1) + "/"
						+ listViewPagers.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Serves the views bindData already built instead of inflating them. Pages are attached on
	 * instantiate and detached on destroy, and the page view itself is the key object, so
	 * isViewFromObject compares identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(listViewPagers.get(position));
		}

		/**
		 * 载入页面
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView = listViewPagers.get(position);
			container.addView(convertView);
			return convertView;
		}

		@Override
		public int getCount() {
			return listViewPagers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imgBack) {
			getFragmentManager().popBackStackImmediate();// 退出
		} else if (v.getId() == R.id.imgShare) {
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {

					// Ids are flattened in page order. With two full pages there are 12 ids, and
					// the first tile of page two has index 6.
					articleIds = new ArrayList<String>();
					for (int i = 0; i < mData.size(); i++) {
						for (int j = 0; j < mData.get(i).size(); j++) {
							articleIds.add(mData.get(i).get(j).id);
						}
					}
					currentModel = (GVArtSubParser.GVHomeArtModel) (v.getTag());
					// The no-argument Handler is bound to the looper of the thread that created
					// the fragment, so the fragment switch runs there and not on this worker
					// thread.
					handler.sendEmptyMessage(0);

				}
			}).start();

		}
	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// indexOf gives the first match for a duplicate id and -1 if the tapped id is not in
			// the list.
			mMainActivity.addFragmentOfGCViewDetail(articleIds,
					articleIds.indexOf(currentModel.id));
			return false;
		}
	});

	/**
	 * Written by the click thread and read in handleMessage; handler is posted only after both are
	 * set.
	 */
	private List<String> articleIds = new ArrayList<String>();
	private GVArtSubParser.GVHomeArtModel currentModel = null;

	/**
	 * 异步请求
	 */
	private class MyCallBack extends AjaxCallBack<String> {

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			// The dialog is cancelled first, and views are touched only if the fragment's view
			// still exists.
			if (isDestoryView)
				return;
			Utils.Toast(mMainActivity, getResources().getString(
					R.string.afinal_errnet)
					+ "");
			// Leave the screen only if nothing was shown from cache; cached pages stay visible
			// after a network error.
			if (listViewPagers.isEmpty()) // no cached pages shown
				getFragmentManager().popBackStackImmediate();
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			GVArtSubParser parser = new GVArtSubParser();
			List data = (List) parser.parser(t);// 解析数据
			// Only a successful, non-empty result replaces mData and the cache; otherwise whatever
			// is shown stays.
			if (parser.status == BaseParser.SUCCESS_CODE && data != null
					&& data.size() > 0) {
				mData = data;
				// 保存缓存
				CacheFactory.saveCache(mMainActivity.mFinalDb, t, CacheFactory.CACHE_TYPE_GV_SUB);
				bindData();
			}
		}

	}
}
