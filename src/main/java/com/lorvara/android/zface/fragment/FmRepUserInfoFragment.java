/*
 * Edits the logged-in user's name, phone, sex and head image and posts them to the user update
 * service. setData prefills the fields from the activity when the user state is 0 and otherwise
 * asks the activity to reload user info. The head image comes from the camera or the gallery
 * through startActivityForResult. onActivityResult stores the chosen file path in imageView1's
 * tag, which the submit handler later reads to attach the file. CallBackRegister reloads user info
 * and leaves the screen when the reply reports success.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.utils.MMAlert;
import com.lorvara.android.zface.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class FmRepUserInfoFragment extends BaseFragment {

	private EditText edtUserName;
	private EditText edtUserPhone;
	private RadioButton womenRadio;
	private RadioButton manRadio;
	private ImageView imageView1;
	private RelativeLayout btnTakeImg;

	/**
	 * Request codes that onActivityResult uses to tell the camera result from the gallery result.
	 */
	private int CAMERA_RESULT = 0;
	private int PHOTO_RESULT = 1;
	/**
	 * Path of the current head image: set by getOutFile before the camera starts, or by the
	 * gallery query.
	 */
	private String fileName = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_repuserinfo_fragment,
				null);

		womenRadio = (RadioButton) view.findViewById(R.id.womenRadio);
		manRadio = (RadioButton) view.findViewById(R.id.manRadio);

		edtUserName = (EditText) view.findViewById(R.id.edtUserName);
		edtUserPhone = (EditText) view.findViewById(R.id.edtUserPhone);

		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		btnTakeImg = (RelativeLayout) view.findViewById(R.id.btnTakeRela);

		btnTakeImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utils.setHideInputMethod(mMainActivity);
				MMAlert.showAlert(mMainActivity,
						new MMAlert.OnClickChildView() {

							@Override
							public void onSelectedChanged(int childId) {
								if (childId == R.id.btnCamer) {
									// Creates an empty temp.jpg and sets fileName, and the camera
									// is told to write its picture to that file, so the result
									// intent needs no data.
									File fileOut = getOutFile();

									Intent getImageByCamera = new Intent(
											"android.media.action.IMAGE_CAPTURE");
									getImageByCamera
											.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(fileOut));

									startActivityForResult(getImageByCamera,
											CAMERA_RESULT);
								} else if (childId == R.id.btnPhoto) {
									Intent intent = new Intent(Intent.ACTION_PICK,
											null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent, PHOTO_RESULT);
								}
							}
						});
			}
		});

		setBack(view);

		view.findViewById(R.id.submitUserInfo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String username = edtUserName.getText().toString();
						String userphone = edtUserPhone.getText().toString();

						// An empty field blocks the submit; the phone is format-checked only once
						// both fields are filled.
						if (username == null || "".equals(username)
								|| userphone == null || "".equals(userphone)) {
							Utils.Toast(mMainActivity, "请完整录入内容");
						} else if (!Utils.matchPhone(userphone)) {
							Utils.Toast(mMainActivity, "请输入正确的手机号码");
						} else {

							if (mMainActivity.getUserState() == -10) {
								mMainActivity.getLoginUserId();
							}

							BaseAjaxParams aj = new BaseAjaxParams();
							aj.put("userid", mMainActivity.getLoginUserId());
							aj.put("username", username);
							aj.put("userphone", userphone);
							// The sex value sent is the tag of whichever radio is checked, falling
							// back to the man radio when women is not checked.
							aj.put("usersex",
									(womenRadio.isChecked() ? womenRadio
											.getTag().toString() : manRadio
											.getTag().toString()));
							// 用户头像
							if (imageView1.getTag() != null
									&& imageView1.getTag().toString()
											.length() != 0) {
								File file = new File(imageView1.getTag()
										.toString());
								if (file.exists()) {
									try {
										// If the file vanishes between the exists check and put,
										// the exception is only logged and the rest of the form is
										// still posted.
										aj.put("img", file);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								}
							}

							showProgressDialog(R.string.progress_title,
									R.string.progress_message);

							new FinalHttp().post(
									"http://users.appserver.example/UpdateUserServlet", aj,
									new CallBackRegister());

						}
					}
				});

		return view;
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// The camera wrote into the file from getOutFile, so fileName already holds its path
			// and data is not read.
			if (requestCode == CAMERA_RESULT) {
				imageView1.setTag(fileName);
				mMainActivity.mFinalBitmap.display(imageView1, fileName);
			} else if (requestCode == PHOTO_RESULT) {
				// A gallery pick returns a content Uri; its DATA column is queried for the file
				// path so the submit handler can open it as a File.
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = mMainActivity.managedQuery(originalUri, proj,
						null, null, null);
				int columnIndex = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String path = cursor.getString(columnIndex);
				fileName = path;
				imageView1.setTag(fileName);

				mMainActivity.mFinalBitmap.display(imageView1, path);
			}
		}
	}

	private File getOutFile() {
		String fileDir = Utils.getExtendCardDir(mMainActivity);

		// The name is always the same, so each capture replaces the previous temp.jpg; deleting
		// and recreating leaves an empty file for the camera.
		fileName = fileDir + "/temp.jpg";

		File file = new File(fileName);

		if (file.exists()) {
			file.delete();
		}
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
	protected void setData() {
		setTitle(getView(), "修改信息");

		int userstate = mMainActivity.getUserState();

		// State 0 is treated as the activity already holding the user's details; any other state
		// triggers a reload instead.
		if (userstate == 0) {
			String username = mMainActivity.getUserName();
			String userphone = mMainActivity.getUserPhone();
			String headimg = mMainActivity.getUserHeadImg();

			edtUserName.setText(username);
			edtUserPhone.setText(userphone);
			mMainActivity.mFinalBitmap.display(imageView1, headimg);

		} else {
			mMainActivity.loadUserInfo(null);
		}
	}

	private class CallBackRegister extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// Cancelled before the isDestoryView check, so the dialog closes even when the view is
			// gone.
			cancelProgressDialog();
			if (!isDestoryView) {
				try {
					JSONObject jo = new JSONObject(t);
					int state = jo.getInt("state");
					String msg = jo.getString("msg");

					// On success the activity reloads user info and this screen is popped;
					// otherwise the server's msg is shown and the form stays open.
					if (state == BaseParser.SUCCESS_CODE) {
						Utils.Toast(mMainActivity, "操作成功");
						mMainActivity.loadUserInfo(null);
						getFragmentManager().popBackStackImmediate();
					} else {
						Utils.Toast(mMainActivity, "" + msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (!isDestoryView) {
				Utils.Toast(mMainActivity,
						""
								+ getResources().getString(
										R.string.afinal_errnet));
			}
		}
	}

}
