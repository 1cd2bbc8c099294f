/*
 * Provides a consultation form addressed to one expert. The caller first passes a full expert
 * model or just its id through setData(model, id); the lifecycle setData() then fills the header
 * directly or fetches it by id. Submit validates the description and phone, then posts the form
 * with an optional picture held by ExMImage. A picture comes from the camera (written to the file
 * getOutFile names) or the gallery (path resolved through MediaStore). Both routes end in
 * onActivityResult, which shows ExMImage and hides the take-picture button; the delete listener
 * reverses this. fileName is shared between getOutFile and onActivityResult.
 */
package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ExpertInfoParser;
import com.lorvara.android.zface.parser.ExpertParser;
import com.lorvara.android.zface.utils.MMAlert;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.ExMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FmDaKaFragment extends BaseFragment implements View.OnClickListener {

	private ExpertParser.ExpertModel model;// 专家信息
	/**
	 * Used only when model is null, both as eId for the header request and as the expert id on
	 * submit.
	 */
	private int modelId = 0;// 专家请求Id

	private Spinner mSpinnerTime;// 时间选择
	private EditText edtPhone;// 电话输入
	private EditText edtContent;// 问题描述

	private View viewTakePic;// 拍照

	private ExMImage mExMImage;// 扩展

	/**
	 * Request codes that onActivityResult uses to tell camera results from gallery results.
	 */
	private int CAMERA_RESULT = 0;// 照相
	private int PHOTO_RESULT = 1;// 图片

	/**
	 * Set by getOutFile before the camera starts and read on its result; the camera result is
	 * taken from this path, not from the returned Intent.
	 */
	String fileName = "";// 文件名称

	private ImageView expertLogo;// 专家头像
	private TextView expertName;// 专家名称

	private FinalBitmap finalBitmap;// 图片加载

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_daka_fragment, null);
		finalBitmap = FinalBitmap.create(mMainActivity);
		mSpinnerTime = (Spinner) view.findViewById(R.id.sprTime);
		edtPhone = (EditText) view.findViewById(R.id.edtPhone);
		edtContent = (EditText) view.findViewById(R.id.edtContent);

		expertLogo = (ImageView) view.findViewById(R.id.expertLogo);
		expertName = (TextView) view.findViewById(R.id.expertName);

		mExMImage = (ExMImage) view.findViewById(R.id.exMImage1);
		// Deleting the picture restores the take-picture button and asks ExMImage to remove its
		// file, so the next submit sends an empty picture.
		mExMImage.setDelListener(new ExMImage.Del() {
			@Override
			public void DelImgListener(ExMImage img) {
				mExMImage.setVisibility(View.GONE);
				viewTakePic.setVisibility(View.VISIBLE);
				mExMImage.delFile();
			}
		});

		view.findViewById(R.id.btnCommit).setOnClickListener(this);

		viewTakePic = view.findViewById(R.id.imgTakePic);
		viewTakePic.setOnClickListener(this);

		setBack(view);

		return view;
	}

	/**
	 * 设置信息
	 * 
	 * @param model
	 */
	public void setData(ExpertParser.ExpertModel model, int modelId) {
		// Must be called before the lifecycle setData runs; a non-null model takes precedence over
		// modelId everywhere.
		this.model = model;
		this.modelId = modelId;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "专家");

		// With a model in hand, no network request is made; ExpertCallBack fills the same two
		// views otherwise.
		if (model != null) {
			finalBitmap.display(expertLogo, model.imageUrl);
			expertName
					.setText("我是" + model.expertName + "。感谢您对我的信任，");
		} else {
			AjaxParams aj = new AjaxParams();
			aj.put("eId", modelId + "");
			FinalHttp fh = new FinalHttp();
			fh.post("http://api.app-service.example:81/androidv20/GetExpertInfo.ashx", aj,
					new ExpertCallBack());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCommit:// 提交
			String contactTime = mSpinnerTime.getSelectedItem().toString();
			String phone = edtPhone.getText().toString();
			String content = edtContent.getText().toString();
			// Checks stop at the first bad field, which shakes and shows a toast; nothing is sent
			// until both the description and the phone pass.
			if (content == null || "".equals(content)) {
				edtContent.startAnimation(AnimationUtils.loadAnimation(
						mMainActivity, R.anim.snake));
				Utils.Toast(mMainActivity, "请输入自己不满意的地方");
				break;
			}

			if (!Utils.matchPhone(phone)) {
				edtPhone.startAnimation(AnimationUtils.loadAnimation(
						mMainActivity, R.anim.snake));
				Utils.Toast(mMainActivity, "请输入正确的手机号码");
				break;
			}

			BaseAjaxParams aj = new BaseAjaxParams();

			// The same fallback as the header: the model's id if present, else modelId.
			aj.put("eId", (model != null ? model.id : modelId) + "");// 专家id
			aj.put("question", content);// 问题
			aj.put("contactTime", contactTime);// 时间点
			aj.put("mobile", phone);// 联系电话
			// The "qq" key carries the logged-in user id.
			aj.put("qq", mMainActivity.getLoginUserId());// 用户id

			try {
				// getFilePath can throw FileNotFoundException. A throw or a missing file both send
				// an empty value, so the form always has a picture key.
				if (mExMImage.getFilePath().exists()) {
					aj.put("picture", mExMImage.getFilePath());// 文件
				} else {
					aj.put("picture", "");// 文件
				}
			} catch (FileNotFoundException e) {
				aj.put("picture", "");// 文件
			}

			// The dialog is cancelled in both paths of CallBackCommit.
			this.showProgressDialog(R.string.progress_title,
					R.string.progress_message);

			FinalHttp fh = new FinalHttp();
			fh.post("http://api.app-service.example:81/androidv20/ExpertConsulting.ashx", aj, new CallBackCommit());

			break;

		case R.id.imgTakePic:// 拍照或选择图片
			Utils.setHideInputMethod(mMainActivity);
			MMAlert.showAlert(mMainActivity, new MMAlert.OnClickChildView() {
				@Override
				public void onSelectedChanged(int childId) {
					if (childId == R.id.btnCamer) {
						// getOutFile creates an empty file first, so the camera writes into an
						// existing file at fileName.
						File fileOut = getOutFile();
						Intent intent = new Intent(
								"android.media.action.IMAGE_CAPTURE");
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(fileOut));
						startActivityForResult(intent, CAMERA_RESULT);
					} else if (childId == R.id.btnPhoto) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, PHOTO_RESULT);
					}
				}
			});

			break;
		default:
			break;
		}
	}

	/***
	 * 获取拍照生成的文件路径和名称
	 * 
	 * @return 文件
	 */
	private File getOutFile() {
		String fileDir = Utils.getExtendCardDir(mMainActivity);
		// A timestamp of 1234567890123 gives a name of the card dir followed by
		// "1234567890123temp", unique per launch.
		fileName = fileDir + System.currentTimeMillis() + "temp";// 文件名称
		File file = new File(fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored; the returned Intent is read only for gallery picks.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_RESULT) {
				mExMImage.setPicPath(fileName, mMainActivity.mFinalBitmap);
				showDelTakePic();
			} else if (requestCode == PHOTO_RESULT) {
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Only the DATA column is requested; its first row gives the file path, which is
				// also kept in fileName.
				Cursor cursor = mMainActivity.managedQuery(originalUri, proj,
						null, null, null);
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(columnIndex);// 取出文件路径
				fileName = path;
				mExMImage.setPicPath(path, mMainActivity.mFinalBitmap);
				showDelTakePic();
			}
		}

	}

	private void showDelTakePic() {
		mExMImage.setVisibility(View.VISIBLE);
		viewTakePic.setVisibility(View.GONE);
	}

	/**
	 * 回调
	 * 
	 *
	 */
	private class CallBackCommit extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			// An empty anonymous subclass is enough here, since only the shared status and error
			// fields are read.
			BaseParser parser = new BaseParser() {
			};
			parser.parser(t);

			if (parser.status == BaseParser.SUCCESS_CODE) {
				// On success the user gold log is recorded, a toast is shown and the form closes;
				// on failure it stays open with the server's error.
				mMainActivity.AddUserGoldLog(6, 0, 0);
				Utils.Toast(
						mMainActivity,
						"评估表提交成功，整吧100美金已到账！专家将在近日与您联系，请保持手机畅通，感谢参与！");
				getFragmentManager().popBackStackImmediate();// 退出
			} else {
				Utils.Toast(mMainActivity, parser.error);
			}

			// The refresh broadcast goes out after any parsed response, successful or not, but not
			// on a network failure.
			Intent mIntent = new Intent(FmExpertFrgment.ACTION_REFRESH);
			mMainActivity.sendBroadcast(mIntent);
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			Utils.Toast(mMainActivity, strMsg);
		}

	}

	/**
	 * 获取专家
	 * 
	 *
	 */
	private class ExpertCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// This request shows no progress dialog, so there is nothing to cancel here.
			if (isDestoryView)
				return;

			ExpertInfoParser parser = new ExpertInfoParser();
			ExpertInfoParser.ExpertInfoModel model = (ExpertInfoParser.ExpertInfoModel) parser
					.parser(t);
			// If the status check fails, the header keeps its empty state.
			if (parser.status == BaseParser.SUCCESS_CODE && model != null) {
				finalBitmap.display(expertLogo, model.imageUrl);
				expertName.setText("我是" + model.expertName + "。感谢您对我的信任，");
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (isDestoryView)
				return;
			Utils.Toast(mMainActivity, strMsg);
		}
	}

}
