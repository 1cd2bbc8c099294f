/*
 * Shows one promotion's detail page in a web view and lets the user sign up for it. The caller
 * hands over the promotion with setData(model) before setData() runs, which loads the page for
 * model.id and adds a share menu item. The sign-up button works in two steps: the first press
 * reveals the name and phone form with its close button, and the second validates the fields and
 * posts promoId, tel and name. CallBack then thanks the user and hides the form again through
 * closeBM.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.PreferentialParser;
import com.lorvara.android.zface.share.util.ShareUtil;
import com.lorvara.android.zface.utils.Commend;
import com.lorvara.android.zface.utils.ScreenShot;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.PPWebView;
import com.lorvara.android.zface.views.TitleButton;

import java.util.Calendar;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

@Deprecated
public class FmPreferentialDetailFrgment extends BaseFragment implements
		View.OnClickListener {

	private PreferentialParser.PreferentialModel model = null;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_preferential_detail_fragment, null);

		myPhone = (EditText) view.findViewById(R.id.myphone);
		myName = (EditText) view.findViewById(R.id.myname);
		editLinear = (LinearLayout) view.findViewById(R.id.editLinear);

		closeBtn = (ImageButton) view.findViewById(R.id.closeBtn);
		pPWebView1 = (PPWebView) view.findViewById(R.id.pPWebView1);

		view.findViewById(R.id.singup).setOnClickListener(this);
		closeBtn.setOnClickListener(this);

		setBack(view);

		return view;
	}

	/**
	 * Must run before setData(), which dereferences model for the page id, the share title and the
	 * share image.
	 */
	public void setData(PreferentialParser.PreferentialModel model) {
		this.model = model;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "优惠详情");

		pPWebView1.loadUrl("http://api.appserver.example:81/api/PromoDetail.aspx?id=" + model.id);

		setMenu(getView(), "分享", new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {

				// The current time in milliseconds is the file name, so each share uses a new
				// screenshot name; that name plus .jpg under Commend.IMAGE_PATH is passed to
				// ShareUtil as the local image path.
				String imgname = ""
						+ Calendar.getInstance().getTimeInMillis();

				ScreenShot.shoot(mMainActivity, imgname);

				ShareUtil.showShare(mMainActivity, false, null, "", "整吧优惠",
						model.promoName, Commend.IMAGE_PATH + imgname + ".jpg",
						model.promoImage, "");
			}
		});

	}

	private LinearLayout editLinear;
	private EditText myPhone;
	private EditText myName;
	private ImageButton closeBtn;
	private PPWebView pPWebView1;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.singup:
			// GONE means the form is closed, so this press only opens it; any press while the form
			// is visible is a submit.
			if (editLinear.getVisibility() == View.GONE) {

				Animation popIn = AnimationUtils.loadAnimation(mMainActivity,
						R.anim.scale_pop);
				editLinear.startAnimation(popIn);
				editLinear.setVisibility(View.VISIBLE);
				Animation rightIn = AnimationUtils.loadAnimation(mMainActivity,
						R.anim.push_right_in);
				closeBtn.startAnimation(rightIn);
				closeBtn.setVisibility(View.VISIBLE);
			} else {
				String name = myName.getText().toString();
				String phone = myPhone.getText().toString();

				// Checks run in the order name present, phone present, phone format; the first
				// failure shakes its field, shows a toast and returns without sending anything.
				if (name == null || "".equals(name)) {
					myName.startAnimation(AnimationUtils.loadAnimation(
							mMainActivity, R.anim.snake));

					Utils.Toast(mMainActivity, "请输入你的姓名");
					return;
				}
				if (phone == null || "".equals(phone)) {
					myPhone.startAnimation(AnimationUtils.loadAnimation(
							mMainActivity, R.anim.snake));

					Utils.Toast(mMainActivity, "请输入你的手机号码");
					return;
				}
				if (!Utils.matchPhone(phone)) {
					myPhone.startAnimation(AnimationUtils.loadAnimation(
							mMainActivity, R.anim.snake));

					Utils.Toast(mMainActivity, "请您正确录入手机号码");
					return;
				}

				AjaxParams aj = new AjaxParams();
				aj.put("promoId", model.id + "");
				aj.put("tel", phone);
				aj.put("name", name);
				// The dialog stays up until CallBack closes it in onSuccess or onFailure.
				showProgressDialog(R.string.progress_title,
						R.string.progress_message);
				FinalHttp fh = new FinalHttp();
				fh.post("http://api.appserver.example:81/androidv20/AddPromoSignup.ashx", aj, new CallBack());

			}
			break;

		case R.id.closeBtn:
			closeBM();
			break;
		}

	}

	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// If the fragment's view is already gone the reply is ignored, and the dialog is not
			// cancelled here.
			if (!isDestoryView) {
				Utils.Toast(mMainActivity, "您的信息已提交，医院将在近日与您联系，请保持手机畅通，感谢参与！");
				cancelProgressDialog();
				closeBM();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView) {
				cancelProgressDialog();
				Utils.Toast(mMainActivity, strMsg);
			}
		}
	}

	/**
	 * Reverses the opening in onClick: slides the close button out, shrinks the form away and sets
	 * both to GONE so the next sign-up press opens the form again, then hides the soft keyboard.
	 */
	public void closeBM() {
		Animation rightOut = AnimationUtils.loadAnimation(mMainActivity,
				R.anim.push_right_out);
		closeBtn.startAnimation(rightOut);
		closeBtn.setVisibility(View.GONE);

		Animation popOut = AnimationUtils.loadAnimation(mMainActivity,
				R.anim.scale_pop_cancel);
		editLinear.startAnimation(popOut);
		editLinear.setVisibility(View.GONE);

		Utils.setHideInputMethod(mMainActivity);
	}

}
