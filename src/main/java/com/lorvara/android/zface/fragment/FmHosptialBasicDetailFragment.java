/*
 * Shows one hospital's basic details and lets the user follow it, call it, map it, open its
 * website or start a consult. setModel must supply the list entry before setData runs, because
 * setData reads its id and partner flag. setData posts the info request, and CallBack parses the
 * reply into mData. bindData then fills the texts, web page, ad image and picture strip. The
 * follow state is a per-hospital flag in SharedPreferences: the follow click picks a follow or
 * unfollow request from that flag, and CallBackFav or CallBackCancelFav rewrites the flag and the
 * button text once the server confirms.
 */
package com.lorvara.android.zface.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ConsultHistoryListParser.ConsultHistoryListModel;
import com.lorvara.android.zface.parser.HospitalBasicDetailParser;
import com.lorvara.android.zface.parser.HospitalBasicDetailParser.HospitalBasicDetail;
import com.lorvara.android.zface.parser.HospitalBasicDetailParser.HospitalBasicDetail.PicList;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.PPWebView;
import com.lorvara.android.zface.views.PPWebView.OnLoadFinish;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 医院基本信息
 *
 */
public class FmHosptialBasicDetailFragment extends BaseFragment implements OnClickListener
{
	/**
	 * Label of the follow button; it mirrors the stored preference flag for the current hospital
	 * id.
	 */
	private TextView txtFav;
	private TextView txtShowName;
	private TextView txtCallPhone;
	private TextView txtCompany;
	private TextView txtWebsite;
	private LinearLayout linearLayoutPicList;
	private LinearLayout linearLayoutCompany;
	private RelativeLayout linearLayoutHomePage;
	private TextView imgadImage;
	private ImageView rmbImg;
	
	/**
	 * Hospital entry given through setModel; setData, onClick and both follow callbacks read it
	 * without a null check.
	 */
	private OrgListModel mModel;
	
	/**
	 * Each key is a hospital id, and true means the user follows that hospital.
	 */
	private SharedPreferences mSharedPreferences ;
	/**
	 * Parsed hospital detail; it stays null until the info request succeeds, which is why the map
	 * click checks it.
	 */
	private HospitalBasicDetail mData ;
	/**
	 * Name of the preferences file that holds the per-hospital follow flags.
	 */
	public static String appoving = "com.lorvara.orglistdetail.sharepreference";
	private PPWebView mWebView ;

	public FmHosptialBasicDetailFragment()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{

		View view = inflater.inflate(
				R.layout.fragment_hospital_basic_detail_fragment, null);
		mWebView =(PPWebView)view.findViewById(R.id.pPWebView1);
		linearLayoutPicList = (LinearLayout)view.findViewById(R.id.linearLayoutPicList);
		linearLayoutCompany = (LinearLayout)view.findViewById(R.id.linearLayoutCompany);
		// The company block stays hidden until the web view reports through the listener below
		// that its page finished loading.
		linearLayoutCompany.setVisibility(View.GONE);
		linearLayoutHomePage =  (RelativeLayout)view.findViewById(R.id.linearLayoutHomePage);
		rmbImg = (ImageView)view.findViewById(R.id.rmbImg);
		mWebView.setFinishListener(new OnLoadFinish() {
			
			@Override
			public void onFinish() {
				linearLayoutCompany.setVisibility(View.VISIBLE);
			}
		});
		
		mSharedPreferences = mMainActivity.getSharedPreferences(appoving,Context.MODE_PRIVATE);
		txtFav = (TextView)view.findViewById(R.id.txtFav);
		txtShowName = (TextView)view.findViewById(R.id.showName);
		txtCallPhone = (TextView)view.findViewById(R.id.txtCallPhone);
		txtCompany = (TextView)view.findViewById(R.id.txtLocationCompany);
		txtWebsite = (TextView)view.findViewById(R.id.txtHomePage);
		imgadImage = (TextView)view.findViewById(R.id.imgadImage);
		
		// Every clickable view shares this fragment as its listener; onClick tells them apart by
		// view id.
		txtCallPhone.setOnClickListener(this);
		txtCompany.setOnClickListener(this);
		txtWebsite.setOnClickListener(this);
		view.findViewById(R.id.linearLayoutAppointment).setOnClickListener(this);
		view.findViewById(R.id.relativeLayoutOnline).setOnClickListener(this);
		view.findViewById(R.id.linearLayoutFav).setOnClickListener(this);
		
		setBack(view);
		
		return view;
	}
	
	public void setModel(OrgListModel model)
	{
		mModel = model;
	}
	
	@Override
	protected void setData()
	{
		setTitle(getView(), "医院基本信息");
		// An isPartner value of 0 hides the rmbImg icon; any other value leaves the layout's
		// visibility.
		if (mModel.isPartner == 0)
		{
			rmbImg.setVisibility(View.GONE);
		}
		
		// A missing key defaults to false, so a hospital that was never followed shows the follow
		// label.
		boolean isFav = mSharedPreferences.getBoolean(mModel.id, false) ;
		txtFav.setText(isFav ? "取消关注" : "关注公司");
		
		// CallBack closes this dialog on both success and failure.
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("id", "14");
		aj.put("hospitalID", mModel.id);
		new FinalHttp().post("http://api.backend.example:81/androidv20/GetHospitalInfo.ashx",aj,new CallBack());
	}
	
	
	private class CallBack extends AjaxCallBack<String>
	{
		@Override
		public void onSuccess(String t)
		{
			super.onSuccess(t);
			cancelProgressDialog();
			// The reply can arrive after the view is gone, so binding is skipped then; the dialog
			// is still closed above.
			if (!isDestoryView)
			{
				// The detail is kept in mData before binding, so onClick can later pass it to the
				// online consult and the map.
				mData = (HospitalBasicDetail)new HospitalBasicDetailParser().parser(t);
				bindData(mData);
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg)
		{
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
		}
	}
	
	private void bindData(HospitalBasicDetail data)
	{
		txtShowName.setText(data.showName);
		txtCallPhone.setText(data.telephone);
		txtCompany.setText(data.address);
		// A null or empty website hides the homepage row, so its click never opens an empty
		// address.
		if (data.website == null || data.website.length() == 0)
		{
			linearLayoutHomePage.setVisibility(View.GONE);
		}
		else
		{
			linearLayoutHomePage.setVisibility(View.VISIBLE);
			txtWebsite.setText(data.website);
		}

		// Loads the detail page for this hospital id; when it finishes, the listener set in
		// onCreateView reveals the company block.
		mWebView.loadUrl("http://api.backend.example:81/api/hospitalinfo.aspx?id="+mData.id);
		
		mMainActivity.mFinalBitmap.display(imgadImage, data.adimage);
		List<PicList> picList = data.listPicList ;
		// With no pictures the strip is hidden and the loop below adds nothing.
		if (picList.size() == 0)
		{
			linearLayoutPicList.setVisibility(View.GONE);
		}
		
		for (final PicList item : picList)
		{
			View convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.gallery_orgdetail_conpanypic_item,null);
			TextView textView1 = (TextView)convertView.findViewById(R.id.textView1);
			
			// itemName serves as the image source here and as the argument of the photo view
			// opened on click.
			mMainActivity.mFinalBitmap.display(textView1, item.itemName);
			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mMainActivity.addFragmentOfPhoto(item.itemName);
				}
			});
			linearLayoutPicList.addView(convertView);
		}
	}
	


	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.linearLayoutAppointment:
			mMainActivity.addFmMyNeedCommentFrgment(mModel);
			break;

		case R.id.relativeLayoutOnline:
			// An OnLineStatus of 0 means the hospital is offline, so a fixed record for the
			// service assistant is built and passed instead of the hospital.
			if (mModel.OnLineStatus == 0)
			{
				// hospital offline: hand the consult over to the default service account
				Utils.Toast(mMainActivity, "该医院未在线，将为您转接至客服小助手。");
				ConsultHistoryListModel historyModel = new ConsultHistoryListModel();
				historyModel.haveId = 1363 ;
				historyModel.hospitalId = "4758" ;
				historyModel.itemId = "27" ;
				historyModel.hospitalName = "客服小助手" ;
				historyModel.itemName = "咨询";
				mMainActivity.addFragmentOfOnlineConsult(historyModel);
			}
			else
			{
				// Online hospitals get the parsed detail from CallBack.
				mMainActivity.addFragmentOfOnlineConsult(mData);
			}
			break;
			
		case R.id.linearLayoutFav:
			BaseAjaxParams baj = new BaseAjaxParams();
			baj.put("UserID", mMainActivity.getLoginUserId());
			baj.put("HospitalID", mModel.id);
			
			// The stored flag picks the action: true sends request id 36 to CallBackCancelFav and
			// false sends id 34 to CallBackFav. The flag only changes once the server reports
			// success.
			if (mSharedPreferences.getBoolean(mModel.id, false))
			{
				baj.put("id", "36");
				new FinalHttp().get("http://api.backend.example:81/androidv10/default.aspx", baj, new CallBackCancelFav());
			}
			else
			{
				baj.put("id", "34");
				new FinalHttp().get("http://api.backend.example:81/androidv10/default.aspx", baj, new CallBackFav());
			}
			break;
			
		case R.id.txtCallPhone:
			// Dials the number shown, which is the telephone set in bindData.
			Utils.callHotLine(mMainActivity, ((TextView)v).getText().toString());
			break;
			
		case R.id.txtLocationCompany:
			// The map opens only after the detail has loaded and carries an id.
			if (mData != null && mData.id != null)
			{
				mMainActivity.addFragmentOfMapViewLocation(mData.id, mData.showName);
			}
			break;
			
		case R.id.txtHomePage:
			// Opens the text shown, which is the website set in bindData.
			Utils.openBrowser(mMainActivity, ((TextView)v).getText().toString());
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Handles the follow reply: on SUCCESS_CODE it stores true, switches the label to unfollow and
	 * broadcasts; on any other status it shows the parser's error.
	 */
	private class CallBackFav extends AjaxCallBack<String>
	{
		@Override
		public void onSuccess(String t)
		{
			super.onSuccess(t);
			cancelProgressDialog();
			if (!isDestoryView)
			{
				// An anonymous subclass is enough here, since only the shared status and error
				// fields set by parser() are read.
				BaseParser parser = new BaseParser(){};
				parser.parser(t);
				if (parser.status == BaseParser.SUCCESS_CODE)
				{
					Utils.Toast(mMainActivity, "关注成功");
					mSharedPreferences.edit().putBoolean(mModel.id, true).commit();
					txtFav.setText("取消关注");
					
					// The broadcast action belongs to FmConsultHistoryFragment and tells listeners
					// of that action the user's follow list changed.
					Intent intent = new Intent(FmConsultHistoryFragment.ACTION_UPD_USERUSANDATT);
					mMainActivity.sendBroadcast(intent);
				}
				else
				{
					Utils.Toast(mMainActivity, ""+parser.error);
				}
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg)
		{
			super.onFailure(t, errorNo, strMsg);
			// A network failure changes neither the stored flag nor the label.
			Utils.Toast(mMainActivity, ""+getResources().getString(R.string.afinal_errnet));
			cancelProgressDialog();
		}
	}
	
	/**
	 * Mirrors CallBackFav for unfollowing: success stores false and restores the follow label.
	 */
	private class CallBackCancelFav extends AjaxCallBack<String>
	{
		@Override
		public void onSuccess(String t)
		{
			super.onSuccess(t);
			cancelProgressDialog();
			if (!isDestoryView)
			{
				BaseParser parser = new BaseParser(){};
				parser.parser(t);
				if (parser.status == BaseParser.SUCCESS_CODE)
				{
					Utils.Toast(mMainActivity, "取消成功");
					mSharedPreferences.edit().putBoolean(mModel.id, false).commit();
					txtFav.setText("关注公司");
					
					Intent intent = new Intent(FmConsultHistoryFragment.ACTION_UPD_USERUSANDATT);
					mMainActivity.sendBroadcast(intent);
				}
				else
				{
					Utils.Toast(mMainActivity, ""+parser.error);
				}
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg)
		{
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(mMainActivity, ""+getResources().getString(R.string.afinal_errnet));
			cancelProgressDialog();
		}
	}
}
