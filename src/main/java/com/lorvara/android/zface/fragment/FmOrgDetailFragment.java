/*
 * Shows the detail screen for one organisation picked from a list. setModel must supply an
 * OrgListModel before setData runs, because setData reads its id, name and counts without a null
 * check. setData starts three independent GET requests whose callbacks fill the screen. CallBack
 * parses the detail into mData, and bindData then fills the contact rows, the info web page and
 * the galleries. DyncCallBack fills the latest-news row, and AdvrtCallBack loads banner images
 * into the flipper. The follow state is a boolean per organisation id in a private
 * SharedPreferences file; it labels the follow button, decides which request a follow click sends,
 * and changes only when the server confirms.
 */
package com.lorvara.android.zface.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ConsultAdvrtParser;
import com.lorvara.android.zface.parser.ConsultAdvrtParser.ConsultAdvrtModel;
import com.lorvara.android.zface.parser.OrgListDetailParser;
import com.lorvara.android.zface.parser.OrgListDetailParser.OrgListDetailModel;
import com.lorvara.android.zface.parser.OrgListDetailParser.OrgListDetailModel.Expert;
import com.lorvara.android.zface.parser.OrgListDetailParser.OrgListDetailModel.PicList;
import com.lorvara.android.zface.parser.OrgListDetailParser.OrgListDetailModel.ProjectModel;
import com.lorvara.android.zface.parser.OrgListParser;
import com.lorvara.android.zface.parser.OrgNewsDynamicParser;
import com.lorvara.android.zface.parser.OrgNewsDynamicParser.OrgNewsDynamicModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.ExFViewFlipper;
import com.lorvara.android.zface.views.PPWebView;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 机构详细页
 * 
 */
@Deprecated
public class FmOrgDetailFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Summary row passed in through setModel. Its id keys the stored follow flag and every
	 * request, so setData and the follow click throw a NullPointerException if it was never set.
	 */
	private OrgListParser.OrgListModel mModel;
	/**
	 * Full detail parsed by CallBack. It stays null until that request succeeds, which is why the
	 * map click checks it before use.
	 */
	private OrgListDetailModel mData;

	private LinearLayout linearLayoutExpert, linearLayoutProject,linearLayoutPicList;
	private LinearLayout linearLayoutCompany,linearLayoutHomePage;
	private PPWebView mWebView; 
	private TextView txtCallPhone, txtCompany, txtWebsite, txtCommendNum,
	txtDyncmic,txtDyncmicCreate,txtDynamicCreate;
	private TextView imgadImage,imgCompanyLogo;

	/**
	 * Name of the SharedPreferences file that holds one boolean per organisation id, true when
	 * that organisation is followed.
	 */
	public static String appoving = "com.lorvara.orglistdetail.sharepreference";
	private TextView txtFav;
	private SharedPreferences mSharedPreferences;
	private ExFViewFlipper mExFViewFlipper;
	private LinearLayout mGallery1, mGallery2;

	private LinearLayout linearlayoutDync;

	/**
	 * Only looks up views and wires listeners; nothing is filled in until setData runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_org_detail_fragment,
				null);
		mWebView = (PPWebView) view.findViewById(R.id.pPWebView1);
		linearLayoutPicList = (LinearLayout) view.findViewById(R.id.linearLayoutPicList);
		linearLayoutCompany = (LinearLayout) view.findViewById(R.id.linearLayoutCompany);
		// The company block stays hidden until the PPWebView's finish listener below fires, so it
		// appears only once the info page has loaded.
		linearLayoutCompany.setVisibility(View.GONE);
		linearLayoutHomePage = (LinearLayout) view.findViewById(R.id.linearLayoutHomePage);
		mWebView.setFinishListener(new PPWebView.OnLoadFinish() {
			
			@Override
			public void onFinish() {
				linearLayoutCompany.setVisibility(View.VISIBLE);
			}
		});
		
		// Must be set here, before setData, the follow callbacks and onClick read or write the
		// flags through it.
		mSharedPreferences = mMainActivity.getSharedPreferences(appoving,
				Context.MODE_PRIVATE);
		mExFViewFlipper = (ExFViewFlipper) view
				.findViewById(R.id.viewFlipper);

		txtFav = (TextView) view.findViewById(R.id.txtFav);

		linearLayoutProject = (LinearLayout) view
				.findViewById(R.id.linearLayoutProject);
		linearLayoutExpert = (LinearLayout) view
				.findViewById(R.id.linearLayoutExpert);
		linearlayoutDync = (LinearLayout) view.findViewById(R.id.linearlayoutDync);
		linearlayoutDync.setOnClickListener(this);
		txtCallPhone = (TextView) view.findViewById(R.id.txtCallPhone);
		txtCompany = (TextView) view.findViewById(R.id.txtLocationCompany);
		txtWebsite = (TextView) view.findViewById(R.id.txtHomePage);
		txtCommendNum = (TextView) view.findViewById(R.id.txtCommendNum);
		txtDyncmic = (TextView) view.findViewById(R.id.txtDynamic);
		txtDynamicCreate = (TextView) view.findViewById(R.id.txtDynamicCreate);
		imgCompanyLogo = (TextView) view.findViewById(R.id.imgCompanyLogo);
		imgadImage = (TextView) view.findViewById(R.id.imgadImage);
		mGallery1 = (LinearLayout) view.findViewById(R.id.gallery1);
		mGallery2 = (LinearLayout) view.findViewById(R.id.gallery2);

		txtCallPhone.setOnClickListener(this);
		txtCompany.setOnClickListener(this);
		txtWebsite.setOnClickListener(this);

		view.findViewById(R.id.linearLayoutAppointment).setOnClickListener(
				this);
		view.findViewById(R.id.relativeLayoutOnline).setOnClickListener(this);
		view.findViewById(R.id.linearLayoutFav).setOnClickListener(this);

		setBack(view);
		return view;
	}

	/**
	 * Must be called before setData, which dereferences mModel directly.
	 */
	public void setModel(OrgListParser.OrgListModel model) {
		this.mModel = model;
	}

	/**
	 * Shows the summary data at once, then starts three requests that may complete in any order.
	 * Only the detail request closes the progress dialog; the news and banner requests run without
	 * it.
	 */
	@Override
	protected void setData() {
		setTitle(getView(), mModel.showName);
		// With ConNum 12 and CommentNum 5, the text reports 12 consultations and 5 good reviews.
		txtCommendNum.setText("累计咨询" + mModel.ConNum + "次、用户好评"
				+ mModel.CommentNum + "次");
		// A missing key counts as not followed, so a first visit shows the follow label.
		boolean isFav = mSharedPreferences.getBoolean(mModel.id, false);
		txtFav.setText(isFav ? "取消关注" : "关注公司");

		super.showProgressDialog(R.string.progress_title,
				R.string.progress_message);
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("id", "14");
		aj.put("hospitalID", mModel.id);
		// Detail request; CallBack closes the progress dialog opened above whether it succeeds or
		// fails.
		new FinalHttp().get("http://api.orgdirectory.example:81/androidv10/default.aspx", aj, new CallBack());

		BaseAjaxParams aj2 = new BaseAjaxParams();
		aj2.put("id", "24");
		aj2.put("hid", mModel.id);
		// Latest-news request keyed by hid; its result only fills and toggles linearlayoutDync.
		new FinalHttp().get("http://api.orgdirectory.example:81/androidv10/default.aspx", aj2, new DyncCallBack());

		BaseAjaxParams aj3 = new BaseAjaxParams();
		aj3.put("id", "3");
		new FinalHttp().get("http://api.orgdirectory.example:81/api/ad/ad.aspx?id=3", new AdvrtCallBack());
	}

	/**
	 * Closes the dialog before the isDestoryView check, so the dialog is dismissed even when the
	 * view is gone. It then stores the parsed model in mData, which bindData and onClick depend
	 * on.
	 */
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			mData = (OrgListDetailModel) new OrgListDetailParser().parser(result);
			bindData(mData);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();

		}
	}

	/**
	 * Handles the follow request. Only the server's success code writes true for this id and
	 * switches the label, so the next click sends the cancel request instead.
	 */
	private class CallBackFav extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			// An empty anonymous subclass is enough here because only status and error from the
			// base parse are read.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(mMainActivity, "关注成功");
				mSharedPreferences.edit()
						.putBoolean(mModel.id, true).commit();

				txtFav.setText("取消关注");
			} else {
				Utils.Toast(mMainActivity, "" + parser.error);
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView)
				Utils.Toast(mMainActivity, ""
						+ getResources().getString(R.string.afinal_errnet));
			cancelProgressDialog();
		}
	}

	/**
	 * Handles the cancel request in the same way as CallBackFav. On success it also broadcasts
	 * FmConsultHistoryFragment.ACTION_UPD_USERUSANDATT after the flag is cleared.
	 */
	private class CallBackCancelFav extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			BaseParser parser = new BaseParser() {
			};
			parser.parser(result);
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
			if (!isDestoryView)
				Utils.Toast(mMainActivity, ""
						+ getResources().getString(R.string.afinal_errnet));
			cancelProgressDialog();
		}
	}

	/**
	 * Fills the contact text, loads the info page for mData.id, and inflates one item per project,
	 * expert and picture. Items are appended to their containers rather than replaced, so each
	 * call adds another full set.
	 */
	private void bindData(OrgListDetailModel data) {
		txtCallPhone.setText(data.telephone);
		txtCompany.setText(data.address);
		// The home page row shows only for a non-null, non-empty website; otherwise it is removed
		// from the layout.
		if(data.website != null && data.website.length() != 0){
			linearLayoutHomePage.setVisibility(View.VISIBLE);
			txtWebsite.setText(data.website);
		}else{
			linearLayoutHomePage.setVisibility(View.GONE);
		}
		mWebView.loadUrl("http://api.orgdirectory.example:81/api/hospitalinfo.aspx?id=" + mData.id);
		mMainActivity.mFinalBitmap.display(imgadImage, data.adimage);
		List<ProjectModel> projects = data.listProject;
		List<Expert> experts = data.listExpert;
		// The project and expert sections are only ever made visible here and never hidden, so
		// with empty lists they keep whatever visibility the layout gives them.
		if (projects.size() > 0) {
			linearLayoutProject.setVisibility(View.VISIBLE);
		}
		if (experts.size() > 0) {
			linearLayoutExpert.setVisibility(View.VISIBLE);
		}
		// Each project item opens its url in a web view fragment; the final loop variable is
		// captured by its click listener.
		for (final ProjectModel projectModel : projects) {
			View convertView = LayoutInflater.from(mMainActivity).inflate(
					R.layout.gallery_orgdetail_project_item, null);
			TextView textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			textView1.setText(projectModel.itemName);
			textView1.setBackgroundResource(R.drawable.icon_empty_proj);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainActivity.addFragmentOfWebView(projectModel.url,"项目优势");
				}
			});
			mGallery1.addView(convertView);
		}
		for (final Expert expert : experts) {
			View convertView = LayoutInflater.from(mMainActivity).inflate(
					R.layout.gallery_orgdetail_expert_item, null);
			TextView textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			mMainActivity.mFinalBitmap.display(textView1, expert.hpic);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainActivity.addFragmentOfWebView(expert.url,"专家");
				}
			});
			mGallery2.addView(convertView);
		}
		// pic list
		List<OrgListDetailModel.PicList> picList = data.listPicList;
		// Unlike projects and experts, pictures are added straight to linearLayoutPicList, and
		// that section is hidden when the list is empty.
		if(picList.size() == 0){
			linearLayoutPicList.setVisibility(View.GONE);
		}
		for (final PicList item : picList) {
			View convertView = LayoutInflater.from(mMainActivity).inflate(
					R.layout.gallery_orgdetail_conpanypic_item, null);
			TextView textView1 = (TextView) convertView
					.findViewById(R.id.textView1);
			// itemName holds the picture path here. It is both the image that is loaded and the
			// value handed to the photo fragment.
			mMainActivity.mFinalBitmap.display(textView1, item.itemName);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMainActivity.addFragmentOfPhoto(item.itemName);
				}
			});
			linearLayoutPicList.addView(convertView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relativeLayoutOnline:
			// Passes mData, which is still null if the detail request has not succeeded.
			mMainActivity.addFragmentOfOnlineConsult(mData);
			break;
		case R.id.linearLayoutFav:

			BaseAjaxParams baj = new BaseAjaxParams();
			baj.put("UserID", mMainActivity.getLoginUserId());
			baj.put("HospitalID", mModel.id);

			// The stored flag, not the label text, decides the action. A followed organisation
			// sends the cancel request with CallBackCancelFav; otherwise the follow request goes
			// out with CallBackFav. Each callback changes the flag only on success.
			boolean isFav = mSharedPreferences.getBoolean(mModel.id, false);
			if (isFav) {
				baj.put("id", "36");
				new FinalHttp().get("http://api.orgdirectory.example:81/androidv10/default.aspx", baj,
						new CallBackCancelFav());
			} else {
				baj.put("id", "34");
				new FinalHttp().get("http://api.orgdirectory.example:81/androidv10/default.aspx", baj, new CallBackFav());
			}

			break;
		case R.id.txtCallPhone:
			// Dials whatever text bindData placed in txtCallPhone.
			Utils.callHotLine(mMainActivity, ((TextView) v).getText()
					.toString());
			break;
		case R.id.txtLocationCompany:
			// Ignored until the detail has loaded, since the map needs mData's id and showName.
			if (mData == null || mData.id == null)
				return;
			mMainActivity.addFragmentOfMapViewLocation(this.mData.id,mData.showName);
			break;
		case R.id.txtHomePage:
			Utils.openBrowser(mMainActivity, ((TextView) v).getText().toString());
			break;
		case R.id.linearlayoutDync:
			mMainActivity.addFragmentOfCompanyDync(mModel);
			break;
		}
	}

	/**
	 * On the success code, shows the HTML-rendered content, its creation time and its image, then
	 * reveals the row. Any other status hides the row. A failure shows a toast only while the view
	 * still exists.
	 */
	private class DyncCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			OrgNewsDynamicParser parser = new OrgNewsDynamicParser();
			OrgNewsDynamicModel dynamic = (OrgNewsDynamicModel) parser.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				txtDyncmic.setText(Html.fromHtml(dynamic.content));
				txtDynamicCreate.setText(dynamic.createtime);

				mMainActivity.mFinalBitmap.display(imgCompanyLogo, dynamic.img);
				linearlayoutDync.setVisibility(View.VISIBLE);
			} else {
				linearlayoutDync.setVisibility(View.GONE);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (isDestoryView)
				return;
			Utils.Toast(mMainActivity, ""
					+ getResources().getString(R.string.afinal_errnet));
		}
	}

	private class AdvrtCallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			if (isDestoryView)
				return;
			ConsultAdvrtParser parser = new ConsultAdvrtParser();
			List<ConsultAdvrtModel> list = (List<ConsultAdvrtModel>) parser
					.parser(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				/**
				 * 图片宽高比 320:50
				 */
				int w = getResources().getDisplayMetrics().widthPixels;
				// The banner height follows the 320:50 ratio from the screen width. For example, a
				// 1080 px wide screen gives a scale of 3.375, and h = (int)168.75 = 168.
				double scale = w / (double) 320;
				int h = (int) (scale * 50);
				// Adds one flipper page per ad, each full width and h tall, with its image
				// requested at w by h.
				for (int i = 0; i < list.size(); i++) {
					View view = LayoutInflater.from(mMainActivity).inflate(R.layout.viewpager_advrt_item, null);
					View txtView = view.findViewById(R.id.textView1);
					view.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, h));
					mMainActivity.mFinalBitmap.display(txtView, list.get(i).picpath,w,h);
					mExFViewFlipper.addView(view);
				}
			}
		}

	}

}
