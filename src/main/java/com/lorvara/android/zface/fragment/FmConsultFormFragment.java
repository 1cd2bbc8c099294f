/*
 * Shows a form where the user submits a question made of typed text, an optional photo and an
 * optional voice recording, sent as a multipart POST. A picture comes from the camera, which
 * writes into a fresh file made by getOutFile, or from the gallery, whose path is resolved in
 * onActivityResult. Both set fileName, which commit, the delete handler and onDestroyView all
 * read. outFileName remembers only the camera file, so only that file is deleted from disk.
 * CallBack parses the server reply and closes the fragment on success.
 */
package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.utils.MMAlert;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.VoiceButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FmConsultFormFragment extends BaseFragment implements
		View.OnClickListener {
	private TextView txtShowPic;
	private TextView txtShowVoice;
	private View viewPic;
	private View viewVoice;
	private EditText edtContent;
	private VoiceButton imgTakeVoice;
	private TextView btnTakePic;
	SharedPreferences sharedPreferences;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera capture from a gallery pick.
	 */
	private int CAMERA_RESULT = 0;
	private int PHOTO_RESULT = 1;

	/**
	 * Path of the attached picture, empty until one is taken or picked; commit uploads the file it
	 * names.
	 */
	private String fileName = "";

	/**
	 * Path of the latest camera output file; isOutFile compares it with fileName to decide whether
	 * the picture may be deleted.
	 */
	private String outFileName = "";

	// 删除图片
	private View.OnClickListener onclickDelPic = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showBtnTakePic();

		}
	};

	// 删除语音
	private View.OnClickListener onclickDelVoice = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Swap the preview back for the record button and discard the recording through
			// removeVoice.
			viewVoice.setVisibility(View.GONE);
			imgTakeVoice.setVisibility(View.VISIBLE);
			imgTakeVoice.removeVoice();
		}
	};
	
	

	private VoiceButton.VoiceFinish mVoiceFinish = new VoiceButton.VoiceFinish() {

		@Override
		public void onVoiceFinish(VoiceButton.VoiceModel vm) {
			viewVoice.setVisibility(View.VISIBLE);
			imgTakeVoice.setVisibility(View.GONE);
			// The recording path is kept as the preview's tag; onClick reads it back to play the
			// clip when the preview is tapped.
			txtShowVoice.setTag(imgTakeVoice.getVoiceModel().file.getPath());
			txtShowVoice.setText(imgTakeVoice.getVoiceModel().radioTime+"秒");
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_consultform_fragment,
				null);

		viewPic = view.findViewById(R.id.frameLayoutPic);
		viewVoice = view.findViewById(R.id.frameLayoutVoice);
		txtShowPic = (TextView) view.findViewById(R.id.txtShowPic);
		txtShowVoice = (TextView) view.findViewById(R.id.txtShowVoice);
		txtShowVoice.setOnClickListener(this);
		edtContent = (EditText) view.findViewById(R.id.edtContent);
		imgTakeVoice = (VoiceButton) view.findViewById(R.id.btnTakeVoice);
		imgTakeVoice.setVoiceFinis(mVoiceFinish);
		btnTakePic = (TextView) view.findViewById(R.id.btnTakePic);
		view.findViewById(R.id.btnCommitForm).setOnClickListener(this);
		setBack(view);

		view.findViewById(R.id.btnTakePic).setOnClickListener(this);
		view.findViewById(R.id.btnTakeVoice).setOnClickListener(this);
		view.findViewById(R.id.imgViewPicX).setOnClickListener(onclickDelPic);
		view.findViewById(R.id.imgViewVoiceX).setOnClickListener(
				onclickDelVoice);

		return view;
	}

	/**
	 * 删除图片并显示拍照按钮
	 */
	private void showBtnTakePic() {
		File file = new File(fileName);
		// Acts only when the file is on disk: a camera file belonging to this fragment is deleted,
		// while a gallery pick is just forgotten by clearing fileName, leaving the user's image in
		// place.
		if (file.exists()) {
			if (isOutFile()) {
				file.delete();
			} else {
				fileName = "";
			}
			viewPic.setVisibility(View.GONE);
			btnTakePic.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示删除图片
	 */
	private void showDelTakePic() {
		viewPic.setVisibility(View.VISIBLE);
		btnTakePic.setVisibility(View.GONE);
	}

	private boolean isOutFile() {
		// True only when a camera file was made and is still the attached picture; after taking a
		// photo and then picking one from the gallery, the two paths differ and this returns
		// false.
		return !outFileName.equals("") && outFileName.equals(fileName);
	}

	@Override
	protected void setData() {
		setTitle(getView(), "快问");
		SharedPreferences sharedPreferences = mMainActivity.getSharedPreferences(getClass().getName(),
                Context.MODE_PRIVATE);
		// Defaults to true, so the guide fragment is added on the first visit only; the flag is
		// written false before it is shown.
		if (sharedPreferences.getBoolean("AskYindao", true)) {
			sharedPreferences.edit().putBoolean("AskYindao", false).commit();
			mMainActivity.addFragmentOfAskYindao();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCommitForm:
			commit();
			break;
		case R.id.btnTakePic:
			MMAlert.showAlert(mMainActivity, new MMAlert.OnClickChildView() {
				@Override
				public void onSelectedChanged(int id) {
					if (id == R.id.btnCamer) {
						// getOutFile also sets fileName and outFileName, so the CAMERA_RESULT
						// branch can display the picture from fileName without reading the
						// returned intent.
						File fileOut = getOutFile();
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(fileOut));
						startActivityForResult(intent, CAMERA_RESULT);
					} else if (id == R.id.btnPhoto) {
						Intent i = new Intent(
								Intent.ACTION_PICK,
								null);
						i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(i, PHOTO_RESULT);
					}

				}
			});
			break;
		case R.id.txtShowVoice:
			// The tag holds the recording path set in mVoiceFinish; with no tag nothing is played.
			String path = v.getTag()==null?"":v.getTag().toString();
			if (!path.equals("")) {
				imgTakeVoice.playRecorder(path);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交
	 */
	private void commit() {
		// len counts how many of text, voice and picture are present; the form is sent only if at
		// least one is.
		int len = 0;
		if (!edtContent.getText().toString().equals("")) {
			len++;
		}
		Utils.setHideInputMethod(mMainActivity);
		BaseAjaxParams params = new BaseAjaxParams();
		params.put("id", "3");
		params.put("iitemid", "-1");
		params.put("stype", "-1");
		params.put("userID", mMainActivity.getLoginUserId());
		params.put("questionContent", edtContent.getText().toString());
		params.put("city", "");
		if (imgTakeVoice.getVoiceModel() != null) {
			try {
				if (imgTakeVoice.getVoiceModel().file.exists()) {
					len++;
					params.put("radioData", imgTakeVoice.getVoiceModel().file);
					params.put("radioDuration",imgTakeVoice.getVoiceModel().radioTime+"");
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			params.put("radioData", "");
			params.put("radioDuration", "");
		}
		File file = new File(fileName);
		// A missing or empty file has length 0, so the picture is sent as an empty imgData field
		// instead.
		if (file.length() > 0) {
			len++;
			try {
				params.put("imgData", new File(fileName));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				params.put("imgData", "");
			}
		} else {
			params.put("imgData", "");
		}
		if (len == 0) {
			Utils.Toast(mMainActivity, "内容不能为空");
		} else {

			Log.d("net", "http://api.askservice.example:81/androidv10/default.aspx?" + params.toString());
			new FinalHttp().post("http://api.askservice.example:81/androidv10/default.aspx", params, new CallBack());
			// CallBack closes this dialog on either outcome.
			showProgressDialog(R.string.progress_title, R.string.progress_message);
		}
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView)
				return;
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Log.d("net", "快问:" + t);
			cancelProgressDialog();
			// The dialog is dismissed first, but nothing else touches the view if it was destroyed
			// while the request ran.
			if (isDestoryView)
				return;
			// An empty anonymous subclass of BaseParser; status and error are read after parser is
			// called on the reply.
			BaseParser parser = new  BaseParser(){};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				Utils.Toast(mMainActivity, "提交成功");
				edtContent.setText("");
				getFragmentManager().popBackStackImmediate();
			} else {  
				Utils.Toast(mMainActivity, parser.error + "");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture leaves fileName naming the empty file getOutFile made, which commit
		// skips because its length is 0.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAMERA_RESULT) {
				mMainActivity.mFinalBitmap.display(txtShowPic, fileName);
				showDelTakePic();

			} else if (requestCode == PHOTO_RESULT) {
				// 获得图片的uri
				Uri originalUri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// Resolves the picked content URI to a file path through the DATA column so it can
				// be uploaded as a File.
				Cursor cursor = mMainActivity.managedQuery(originalUri, proj, null,
						null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				String img_path = cursor.getString(column_index);
				// With no path, the previous picture stays attached.
				if (img_path == null)
					return;
				fileName = img_path;
				mMainActivity.mFinalBitmap.display(txtShowPic, img_path);
				showDelTakePic();
			}

		}
	}

	private File getOutFile() {
		String fileDir = Utils.getExtendCardDir(mMainActivity);
		// The current time in milliseconds gives each capture a new name in the directory from
		// Utils.getExtendCardDir.
		fileName = fileDir + "/" + System.currentTimeMillis() + ".jpg";
		outFileName = fileName;
		File file = new File(fileName);
		// Any leftover file of that name is replaced by a new empty one, which the camera app then
		// fills through EXTRA_OUTPUT.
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
	public void onDestroyView() {
		super.onDestroyView();
		// When the view goes, the recording is dropped and a camera file still attached is
		// deleted, while a gallery image is left alone.
		imgTakeVoice.removeVoice();
		File file = new File(fileName);
		if (file.exists() && isOutFile()) {
			file.delete();
		}
	}
}
