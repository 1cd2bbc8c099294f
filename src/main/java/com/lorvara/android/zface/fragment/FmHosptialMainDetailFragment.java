/*
 * Shows a hospital's main detail page. After the host calls setModel and setData runs, it posts
 * the model's id, parses the reply and fills four sections: up to three cases, the latest trend
 * entry, a comment list backed by the inner adapter, and a two-row strip of items. Each section
 * swaps between its content view and an empty placeholder. Taps on headers and buttons hand mModel
 * to the host activity's navigation methods. The follow button toggles a per-id boolean in shared
 * preferences once the server confirms, and a broadcast of ACTION_HOSPITALMAIN_REFRESH, received
 * while attached, reruns the same request.
 */
package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.HospitalMainDetailParser;
import com.lorvara.android.zface.parser.HospitalMainDetailParser.HospitalMainDetail;
import com.lorvara.android.zface.parser.HospitalMainDetailParser.HospitalMainDetail.CaseList;
import com.lorvara.android.zface.parser.HospitalMainDetailParser.HospitalMainDetail.CommentInfo;
import com.lorvara.android.zface.parser.HospitalMainDetailParser.HospitalMainDetail.ItemList;
import com.lorvara.android.zface.parser.HospitalMainDetailParser.HospitalMainDetail.TrendInfo;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;
import com.lorvara.android.zface.parser.SaleItemParser.SaleItemModel;
import com.lorvara.android.zface.utils.ListViewUtil;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FmHosptialMainDetailFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The adapter reads mData directly, so mData must be changed first and notifyDataSetChanged
	 * called after.
	 */
	private MyAdapter mMyAdapter = new MyAdapter();
	/**
	 * Rows of the comment list; the whole list is cleared and refilled on every successful load.
	 */
	private List<CommentInfo> mData = new ArrayList<CommentInfo>();
	private ListView mListView;
	/**
	 * Section headers that open full lists. The case and trend headers lose their click listener
	 * when the reply has no entries for them.
	 */
	private LinearLayout itemListLinear;
	private LinearLayout caseListLinear;
	private LinearLayout dynamicLinear;
	private LinearLayout commentInfoLinear;

	/**
	 * Placeholders shown in place of the matching content view when a section comes back empty.
	 */
	private LinearLayout noneItem;
	private LinearLayout noneCase;
	private LinearLayout noneDynamicInfo;
	private LinearLayout noneComment;

	private LinearLayout commentShow;
	private LinearLayout caseShow;
	private RelativeLayout dynamicShow;
	private HorizontalScrollView itemListShow;

	/**
	 * The two rows of the horizontal item strip: even-indexed items go to the first row,
	 * odd-indexed items to the second.
	 */
	private LinearLayout itemListScrol1;
	private LinearLayout itemListScrol2;

	/**
	 * Label of the follow button. Its text mirrors the stored flag for mModel.id and is switched
	 * again by the follow callbacks.
	 */
	private TextView txtFav;

	/*
	 * 案例名称
	 */
	private TextView caseName1;
	private TextView caseDetail1;
	private TextView caseName2;
	private TextView caseDetail2;
	private TextView caseName3;
	private TextView caseDetail3;

	/*
	 * 案例logo
	 */
	private ImageView caseLogo1;
	private ImageView caseLogo2;
	private ImageView caseLogo3;

	/*
	 * 最新动态
	 */
	private ImageView dynamicLogo;
	private TextView dynamicDetail;
	private TextView dynamicTime;

	/**
	 * Containers for the three case slots. The load makes a slot visible only when the reply has a
	 * case for that index.
	 */
	private RelativeLayout caseRela1;
	private RelativeLayout caseRela2;
	private RelativeLayout caseRela3;

	/**
	 * Hospital being shown. Its id is sent with the load request and also keys the stored follow
	 * flag, so setModel must run before setData.
	 */
	private OrgListModel mModel;

	/**
	 * Sending a broadcast with exactly this action string makes an attached instance reload its
	 * data.
	 */
	public static final String ACTION_HOSPITALMAIN_REFRESH = "com.lorvara.android.zface.fmhospitalmaindetail.refresh";

	/**
	 * Opened in onCreateView. It holds one boolean per hospital id.
	 */
	private SharedPreferences mSharedPreferences;

	// the same file as the basic page and the follow list, which write the follow flags too
	public static String appoving = "com.lorvara.orglistdetail.sharepreference";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_HOSPITALMAIN_REFRESH);
		mMainActivity.registerReceiver(refreshHospitalMainReceiver,
				intentFilter);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mMainActivity.unregisterReceiver(refreshHospitalMainReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_hospital_main_detail_fragment, null);

		// Opened under the shared file name in appoving, so follow flags written by other pages
		// are read here as well.
		mSharedPreferences = mMainActivity.getSharedPreferences(appoving,
				Context.MODE_PRIVATE);

		setBack(view);
		mListView = (ListView) view.findViewById(R.id.listView1);
		mListView.setAdapter(mMyAdapter);

		itemListLinear = (LinearLayout) view.findViewById(R.id.itemListLinear);
		caseListLinear = (LinearLayout) view.findViewById(R.id.caseListLinear);
		dynamicLinear = (LinearLayout) view.findViewById(R.id.dynamicLinear);
		commentInfoLinear = (LinearLayout) view
				.findViewById(R.id.commentInfoLinear);

		noneItem = (LinearLayout) view.findViewById(R.id.noneItem);
		noneCase = (LinearLayout) view.findViewById(R.id.noneCase);
		noneDynamicInfo = (LinearLayout) view
				.findViewById(R.id.noneDynamicInfo);
		noneComment = (LinearLayout) view.findViewById(R.id.noneComment);

		commentShow = (LinearLayout) view.findViewById(R.id.commentShow);
		caseShow = (LinearLayout) view.findViewById(R.id.caseShow);
		dynamicShow = (RelativeLayout) view.findViewById(R.id.dynamicShow);

		itemListShow = (HorizontalScrollView) view
				.findViewById(R.id.itemListShow);

		itemListScrol1 = (LinearLayout) view.findViewById(R.id.itemListScrol1);
		itemListScrol2 = (LinearLayout) view.findViewById(R.id.itemListScrol2);

		caseLogo1 = (ImageView) view.findViewById(R.id.caseLogo1);
		caseLogo2 = (ImageView) view.findViewById(R.id.caseLogo2);
		caseLogo3 = (ImageView) view.findViewById(R.id.caseLogo3);

		caseName1 = (TextView) view.findViewById(R.id.caseName1);
		caseName2 = (TextView) view.findViewById(R.id.caseName2);
		caseName3 = (TextView) view.findViewById(R.id.caseName3);

		caseDetail1 = (TextView) view.findViewById(R.id.caseDetail1);
		caseDetail2 = (TextView) view.findViewById(R.id.caseDetail2);
		caseDetail3 = (TextView) view.findViewById(R.id.caseDetail3);

		dynamicLogo = (ImageView) view.findViewById(R.id.dynamicLogo);
		dynamicDetail = (TextView) view.findViewById(R.id.dynamicDetail);
		dynamicTime = (TextView) view.findViewById(R.id.dynamicTime);

		caseRela1 = (RelativeLayout) view.findViewById(R.id.caseRela1);
		caseRela2 = (RelativeLayout) view.findViewById(R.id.caseRela2);
		caseRela3 = (RelativeLayout) view.findViewById(R.id.caseRela3);

		txtFav = (TextView) view.findViewById(R.id.txtFav);

		// All four headers share one onClick. The load may later remove the case and trend
		// listeners when those sections are empty.
		dynamicLinear.setOnClickListener(this);
		itemListLinear.setOnClickListener(this);
		caseListLinear.setOnClickListener(this);
		commentInfoLinear.setOnClickListener(this);

		view.findViewById(R.id.basicBtn).setOnClickListener(this);

		view.findViewById(R.id.linearLayoutAppointment).setOnClickListener(
				this);
		view.findViewById(R.id.relativeLayoutOnline).setOnClickListener(this);
		view.findViewById(R.id.linearLayoutFav).setOnClickListener(this);

		// The menu button opens the sale-item list, passing a new SaleItemModel whose ItemId is -1
		// together with the hospital id.
		setMenu(view, "特价项目", new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {
				SaleItemModel model = new SaleItemModel();
				model.ItemId = -1;
				mMainActivity.addFmSaleItemListFragment(model, mModel.id);
			}
		});

		return view;
	}

	public void setModel(OrgListModel model) {
		mModel = model;
	}

	/**
	 * Serves mData to the comment ListView. Rows are reused through convertView, so every call
	 * looks up the child views again and rebinds all fields.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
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
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listview_hospital_comment_item, null);
			}

			ImageView commotImgLogo = (ImageView) convertView
					.findViewById(R.id.commotImgLogo);
			ImageView star1 = (ImageView) convertView.findViewById(R.id.star1);
			ImageView star2 = (ImageView) convertView.findViewById(R.id.star2);
			ImageView star3 = (ImageView) convertView.findViewById(R.id.star3);
			ImageView star4 = (ImageView) convertView.findViewById(R.id.star4);
			ImageView star5 = (ImageView) convertView.findViewById(R.id.star5);

			TextView commotName = (TextView) convertView
					.findViewById(R.id.commotName);
			TextView commotDetail = (TextView) convertView
					.findViewById(R.id.commotDetail);
			TextView commotTime = (TextView) convertView
					.findViewById(R.id.commotTime);

			CommentInfo commentInfo = mData.get(position);
			// Stars fill from the left. For example, starNum 3 sets star1 to star3 to showstar.
			// Values outside 1 to 5 change no star.
			int starNum = commentInfo.starLevel;
			if (starNum == 1) {
				star1.setBackgroundResource(R.drawable.showstar);
			} else if (starNum == 2) {
				star1.setBackgroundResource(R.drawable.showstar);
				star2.setBackgroundResource(R.drawable.showstar);
			} else if (starNum == 3) {
				star1.setBackgroundResource(R.drawable.showstar);
				star2.setBackgroundResource(R.drawable.showstar);
				star3.setBackgroundResource(R.drawable.showstar);
			} else if (starNum == 4) {
				star1.setBackgroundResource(R.drawable.showstar);
				star2.setBackgroundResource(R.drawable.showstar);
				star3.setBackgroundResource(R.drawable.showstar);
				star4.setBackgroundResource(R.drawable.showstar);
			} else if (starNum == 5) {
				star1.setBackgroundResource(R.drawable.showstar);
				star2.setBackgroundResource(R.drawable.showstar);
				star3.setBackgroundResource(R.drawable.showstar);
				star4.setBackgroundResource(R.drawable.showstar);
				star5.setBackgroundResource(R.drawable.showstar);
			}

			// The avatar is loaded through the host's mFinalBitmap, which receives the target view
			// and the image address.
			mMainActivity.mFinalBitmap.display(commotImgLogo,
					commentInfo.userImage);
			commotName.setText(commentInfo.nickname);
			commotDetail.setText(commentInfo.commentContent);
			commotTime.setText(commentInfo.createdTime);

			commentInfoLinear.setVisibility(View.VISIBLE);

			return convertView;
		}
	}

	@Override
	protected void setData() {
		setTitle(getView(), "医院基本信息");
		// A missing key reads as false, so a hospital never followed on this device shows the
		// follow text.
		txtFav.setText(mSharedPreferences.getBoolean(mModel.id, false) ? "取消关注" : "关注公司");
		reloadData();
	}

	/**
	 * Does nothing while mModel is null. Otherwise it shows the progress dialog and posts hId;
	 * CallBack dismisses the dialog on both outcomes.
	 */
	private void reloadData() {
		if (mModel != null) {
			showProgressDialog(R.string.progress_title,
					R.string.progress_message);
			AjaxParams aj = new AjaxParams();
			aj.put("hId", mModel.id);
			new FinalHttp().post(
					"http://api.hospital-app.example:81/androidv21/GetHospitalFeature2.ashx",
					aj, new CallBack());
		}
	}

	/**
	 * Parses the detail reply and rebuilds every section. It runs on each load, including reloads
	 * started by the broadcast receiver.
	 */
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The dialog is dismissed before the isDestoryView check, so it does not stay up when
			// the view is already gone.
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			HospitalMainDetailParser parser = new HospitalMainDetailParser();
			HospitalMainDetail detail = (HospitalMainDetail) parser.parser(t);
			// Any status other than success leaves every section as it was before.
			if (parser.status == HospitalMainDetailParser.SUCCESS_CODE) {
				List<CaseList> caseList = detail.caseList;
				if (caseList != null && caseList.size() > 0) {
					int len = caseList.size();
					// Only the first three cases fill slots. For example, five cases fill slots 1
					// to 3 and cases 4 and 5 are ignored, while the header still opens the full
					// case list.
					for (int i = 0; i < len; i++) {
						CaseList model = caseList.get(i);
						if (i == 0) {
							mMainActivity.mFinalBitmap.display(caseLogo1,
									model.caseImage);
							caseName1.setText(model.caseName);
							caseDetail1.setText(model.introduce);
							caseRela1.setVisibility(View.VISIBLE);
						} else if (i == 1) {
							mMainActivity.mFinalBitmap.display(caseLogo2,
									model.caseImage);
							caseName2.setText(model.caseName);
							caseDetail2.setText(model.introduce);
							caseRela2.setVisibility(View.VISIBLE);
						} else if (i == 2) {
							mMainActivity.mFinalBitmap.display(caseLogo3,
									model.caseImage);
							caseName3.setText(model.caseName);
							caseDetail3.setText(model.introduce);
							caseRela3.setVisibility(View.VISIBLE);
						}
					}

					noneCase.setVisibility(View.GONE);
					caseShow.setVisibility(View.VISIBLE);
				} else {
					// With no cases the header stops responding to taps, so an empty list cannot
					// be opened.
					caseListLinear.setOnClickListener(null);
					caseShow.setVisibility(View.GONE);
					noneCase.setVisibility(View.VISIBLE);
				}

				TrendInfo trendInfo = detail.trendInfo;
				if (trendInfo != null) {
					mMainActivity.mFinalBitmap.display(dynamicLogo,
							trendInfo.trendImage);
					dynamicDetail
							.setText(Html.fromHtml(trendInfo.trendName));
					dynamicTime.setText(trendInfo.createTime);

					noneDynamicInfo.setVisibility(View.GONE);
					dynamicShow.setVisibility(View.VISIBLE);
				} else {
					dynamicShow.setVisibility(View.GONE);
					dynamicLinear.setOnClickListener(null);
					noneDynamicInfo.setVisibility(View.VISIBLE);
				}

				List<CommentInfo> commentInfoList = detail.commentInfoList;
				// a reload after a rating replaces what the page shows
				mData.clear();
				// The item rows are emptied here together with mData, before both the comment and
				// item sections rebuild, so a reload does not append duplicate items.
				itemListScrol1.removeAllViews();
				itemListScrol2.removeAllViews();
				if (commentInfoList != null && commentInfoList.size() > 0) {
					mData.addAll(commentInfoList);
					mMyAdapter.notifyDataSetChanged();
					// Called after notifyDataSetChanged so that it works with the new row count.
					ListViewUtil.setListViewHeightBasedOnChildren(mListView);
					noneComment.setVisibility(View.GONE);
					commentShow.setVisibility(View.VISIBLE);
				} else {
					commentShow.setVisibility(View.GONE);
					noneComment.setVisibility(View.VISIBLE);
				}

				List<ItemList> itemList = detail.itemList;
				if (itemList != null && itemList.size() > 0) {
					int len = itemList.size();
					for (int i = 0; i < len; i++) {
						final ItemList model = itemList.get(i);
						View view = LayoutInflater.from(mMainActivity).inflate(
								R.layout.hospital_itemlist_item, null);
						TextView text1 = (TextView) view
								.findViewById(R.id.itemText1);
						// The model travels as the view's tag, and the click handler reads it back
						// from the tapped view.
						text1.setTag(model);
						text1.setText(model.itemName);
						int namelen = model.itemName.length();
						// Names of one to three characters get text size 16. Longer or empty names
						// keep the size from the layout.
						if (namelen > 0 && namelen < 4) {
							text1.setTextSize(16);
						}
						text1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ItemList tagModel = (ItemList) v.getTag();
								if (tagModel != null) {
									mMainActivity.addFragmentOfWebView(
											tagModel.url, "特色项目", false);
								}
							}
						});

						// Items alternate between rows: five items put indices 0, 2 and 4 in the
						// first row and 1 and 3 in the second.
						if (i % 2 == 0) {
							itemListScrol1.addView(view);
						} else {
							itemListScrol2.addView(view);
						}
					}
					noneItem.setVisibility(View.GONE);
					itemListShow.setVisibility(View.VISIBLE);
				} else {
					itemListShow.setVisibility(View.GONE);
					noneItem.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Unlike onSuccess, this returns before dismissing the dialog when the view has been
			// destroyed.
			if (isDestoryView) {
				return;
			}
			cancelProgressDialog();
			Utils.Toast(mMainActivity, "获取医院信息失败：" + strMsg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynamicLinear:
			mMainActivity.addFragmentOfCompanyDync(mModel);
			break;
		case R.id.caseListLinear:
			mMainActivity.addFmHosptialCaseListFragment(mModel);
			break;
		case R.id.basicBtn:
			mMainActivity.addFmHosptialBasicDetailFragment(mModel);
			break;
		case R.id.linearLayoutAppointment:
			mMainActivity.addFmMyNeedCommentFrgment(mModel);
			break;
		case R.id.relativeLayoutOnline:
			mMainActivity.addFragmentOfOnlineConsult(mModel);
			break;
		case R.id.commentInfoLinear:
			mMainActivity.addFmHosptialCommentListFragment(mModel);
			break;
		case R.id.linearLayoutFav:
			BaseAjaxParams baj = new BaseAjaxParams();
			baj.put("UserID", mMainActivity.getLoginUserId());
			baj.put("HospitalID", mModel.id);
			// A true flag means the hospital is followed, so id "36" is sent with
			// CallBackCancelFav. Otherwise id "34" is sent with CallBackFav. The flag changes only
			// inside those callbacks, so two quick taps send the same request twice.
			if (mSharedPreferences.getBoolean(mModel.id, false)) {
				baj.put("id", "36");
				new FinalHttp().get(
						"http://api.hospital-app.example:81/androidv10/default.aspx",
						baj, new CallBackCancelFav());
			} else {
				baj.put("id", "34");
				new FinalHttp().get(
						"http://api.hospital-app.example:81/androidv10/default.aspx",
						baj, new CallBackFav());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On a success status it stores true for mModel.id, relabels the button and broadcasts
	 * ACTION_UPD_USERUSANDATT so that receivers registered for that action can refresh.
	 */
	private class CallBackFav extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(mMainActivity, "关注成功");
				// commit writes synchronously, so the flag is stored before pages sharing the file
				// read it.
				mSharedPreferences.edit()
						.putBoolean(mModel.id, true).commit();
				txtFav.setText("取消关注");

				Intent intent = new Intent(FmConsultHistoryFragment.ACTION_UPD_USERUSANDATT);
				mMainActivity.sendBroadcast(intent);
			} else {
				// The parser's error is shown as a toast and the flag and label stay unchanged.
				Utils.Toast(mMainActivity, "" + parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(mMainActivity, "关注失败：" + strMsg);
			cancelProgressDialog();
		}

	}

	/**
	 * Mirrors CallBackFav: on success it stores false, restores the follow label and sends the
	 * same broadcast.
	 */
	private class CallBackCancelFav extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView) {
				return;
			}
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(mMainActivity, "取消成功");
				mSharedPreferences.edit()
						.putBoolean(mModel.id, false).commit();
				txtFav.setText("关注公司");

				Intent intent = new Intent(FmConsultHistoryFragment.ACTION_UPD_USERUSANDATT);
				mMainActivity.sendBroadcast(intent);
			} else {
				Utils.Toast(mMainActivity, "" + parser.error);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(mMainActivity, "取消关注失败：" + strMsg);
			cancelProgressDialog();
		}

	}

	/**
	 * Reloads with the current mModel. The action check repeats the filter from onAttach, which
	 * registers only this one action.
	 */
	private BroadcastReceiver refreshHospitalMainReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_HOSPITALMAIN_REFRESH)) {
				reloadData();
			}
		}
	};

}
