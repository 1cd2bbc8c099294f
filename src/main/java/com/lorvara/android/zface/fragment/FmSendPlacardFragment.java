/*
 * Builds a screen for composing a post: the user enters a title plus either text or up to three
 * images taken with the camera or picked from the gallery, and the title-bar menu sends everything
 * as one form post. Image previews are ExMImage children of mLinearlayoutExImages, each tagged
 * with its file path, and the submit handler reads those tags to attach the files. A checkbox
 * switches between the text editor and the image panel. On a successful response the parent
 * fragment, which setParentFragment must supply beforehand, reloads its list and this screen pops
 * itself off the back stack.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.DCListParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.ExMImage;
import com.lorvara.android.zface.views.TitleButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FmSendPlacardFragment extends BaseFragment implements
		View.OnClickListener {
	CheckBox chkBokInputType;
	FMMainTab03DetailFragment mFmMainTab03DetailFragment;

	/**
	 * Set during submit once any image part is added. The success callback reads it to log the
	 * image reward and then clears it, so a later text-only post does not repeat the reward.
	 */
	private boolean hasImages = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sendplacard_fragment,
				null);
		edtTitle = (EditText) view.findViewById(R.id.edtTitle);
		edtContent = (EditText) view.findViewById(R.id.edtContent);
		btnTakeCamer = (Button) view.findViewById(R.id.btnTakeCamer);
		btnTakePic = (Button) view.findViewById(R.id.btnTakePic);

		btnTakePic.setOnClickListener(this);
		btnTakeCamer.setOnClickListener(this);

		mLinearlayoutExImages = (LinearLayout) view
				.findViewById(R.id.linearlayoutExImages);

		linearlayoutPics = (LinearLayout) view
				.findViewById(R.id.linearlayoutPics);

		setBack(view);

		edtTitle.setOnFocusChangeListener(oncChangeListener);

		setMenu(view, "发表", new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {
				if (edtTitle.getText().toString().length() != 0) {
					BaseAjaxParams aj = new BaseAjaxParams();
					// cid comes from the model given to setData, so setData must be called before
					// the menu can be tapped.
					aj.put("cid", model.tid + "");
					aj.put("title", edtTitle.getText().toString());

					aj.put("body", edtContent.getText().toString());
					aj.put("zuozhe", "");
					aj.put("shijian", "");
					aj.put("userid", mMainActivity.getLoginUserId());

					// Part names follow child order: img0, img1 and img2. After a middle preview
					// is deleted, the remaining images are renumbered from zero on the next
					// submit.
					for (int i = 0; i < mLinearlayoutExImages.getChildCount(); i++) {
						String filePath;
						try {
							filePath = mLinearlayoutExImages.getChildAt(i)
									.getTag().toString();

							// Putting a File part declares FileNotFoundException. When a file is
							// missing, only that image is skipped and the loop goes on with the
							// rest.
							File file = new File(filePath);
							aj.put("img" + i, file);

							hasImages = true;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}

					String url = "http://api.forum.example/FatieServlet";

					// The dialog is dismissed in both onSuccess and onFailure, so every request
					// closes it.
					FmSendPlacardFragment.this.showProgressDialog(
							R.string.progress_title, R.string.progress_message);
					new FinalHttp().post(url, aj, new CallBack());

				} else {
					Utils.Toast(mMainActivity, "标题不允许为空");
				}

			}

		});

		chkBokInputType = (CheckBox) view.findViewById(R.id.chkInputType);
		chkBokInputType
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked means text mode, which shows the editor and opens the keyboard.
						// Unchecked shows the image panel and hides the keyboard.
						if (isChecked) {
							edtContent.setVisibility(View.VISIBLE);
							linearlayoutPics.setVisibility(View.GONE);
							Utils.setInputMethod(mMainActivity, edtContent,
									true);
						} else {
							edtContent.setVisibility(View.GONE);
							linearlayoutPics.setVisibility(View.VISIBLE);
							Utils.setHideInputMethod(mMainActivity);
						}
					}
				});
		return view;
	}

	/**
	 * 设置父Fragment
	 * 
	 * @param fm
	 */
	public void setParentFragment(FMMainTab03DetailFragment fm) {
		mFmMainTab03DetailFragment = fm;
	}

	private DCListParser.DCListModel model;

	public void setData(DCListParser.DCListModel model) {
		this.model = model;
	}

	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The dialog is cancelled before the isDestoryView check, so it closes even when the
			// view has already been torn down.
			FmSendPlacardFragment.this.cancelProgressDialog();

			// The response can arrive after the view is destroyed. All UI work and fragment
			// transactions are skipped in that case.
			if (!isDestoryView) {
				try {
					JSONObject jo = new JSONObject(t);
					int state = jo.getInt("state");
					String msg = jo.getString("msg");

					if (state == BaseParser.SUCCESS_CODE) {

						if (hasImages) {
							mMainActivity.AddUserGoldLog(3, 0, 0);
							hasImages = false;
						}

						Utils.Toast(mMainActivity, "发表成功");

						// Relies on setParentFragment having been called; the parent then reloads
						// its list before this screen is popped.
						mFmMainTab03DetailFragment.updateReloadList();
						getFragmentManager().popBackStackImmediate();

					} else {
						Utils.Toast(mMainActivity, msg + "");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Utils.Toast(mMainActivity, e.getMessage() + "");
				}
			}
		}

		/**
		 * 返回失败信息
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			FmSendPlacardFragment.this.cancelProgressDialog();
			if (!isDestoryView) {
				Utils.Toast(mMainActivity,
						getResources().getString(R.string.afinal_errnet) + "");
			}
		}
	}

	@Override
	protected void setData() {
		setTitle(getView(), "发表主题");
	}

	private EditText edtTitle, edtContent;
	private Button btnTakeCamer;
	private Button btnTakePic;

	/**
	 * 标题焦点变化时切换到文字输入
	 */
	View.OnFocusChangeListener oncChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Fires on losing focus as well as gaining it. Either way the screen goes to text
			// mode, and the checked listener runs only when the checkbox state actually changes.
			chkBokInputType.setChecked(true);
		}
	};

	private LinearLayout mLinearlayoutExImages;
	private int CAMERA_RESULT = 0;
	private int PHOTO_RESULT = 1;
	private String fileName = "";
	private LinearLayout linearlayoutPics;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTakePic:
			// Children are added only through addView, so the count cannot pass 3. Deleting a
			// preview frees a slot.
			if (mLinearlayoutExImages.getChildCount() == 3) {
				Utils.Toast(mMainActivity, "不能超过3张图片");
				return;
			}
			Intent intent1 = new Intent(Intent.ACTION_PICK, null);
			intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent1, PHOTO_RESULT);

			break;
		case R.id.btnTakeCamer:
			if (mLinearlayoutExImages.getChildCount() == 3) {
				Utils.Toast(mMainActivity, "不能超过3张图片");
				return;
			}

			// The camera writes into this pre-created file. Its path is kept in fileName and read
			// back in onActivityResult, because the camera result intent is not used to find the
			// image.
			File fileOut = getOutFile();

			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileOut));
			startActivityForResult(intent, CAMERA_RESULT);

			break;
		default:
			break;
		}
	}

	/**
	 * 获取输出文件的路径
	 */
	private File getOutFile() {
		String fileDir = Utils.getExtendCardDir(mMainActivity);
		// The name is the card directory plus the current millisecond time plus "temp", so each
		// capture gets a new file. fileName keeps only the most recent capture.
		fileName = fileDir + System.currentTimeMillis() + "temp";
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

		if (resultCode == Activity.RESULT_OK) {
			// The request codes 0 and 1 tell a camera result apart from a gallery result.
			if (requestCode == CAMERA_RESULT) {
				// 处理相机
				addView(fileName);
			} else if (requestCode == PHOTO_RESULT) {
				// 处理相册
				Uri originalUri = data.getData();
				// The gallery returns a content Uri. Querying its DATA column gives the file path,
				// read from the first row, which the upload needs as a File.
				String[] proj = { MediaStore.Images.Media.DATA };

				Cursor cursor = mMainActivity.managedQuery(originalUri, proj,
						null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				
				cursor.moveToFirst();
				String path = cursor.getString(column_index);
				addView(path);
				
			}
		}

	}

	/**
	 * 加入View
	 * 
	 * @param path
	 */
	private void addView(String path) {
		// The path is stored as the tag so that submit can rebuild the File. The delete listener
		// only removes the view; the file itself is left on disk.
		ExMImage exMImage = new ExMImage(mMainActivity);
		exMImage.setPicPath(path, mMainActivity.mFinalBitmap);
		exMImage.setTag(path);
		exMImage.setDelListener(new ExMImage.Del() {

			@Override
			public void DelImgListener(ExMImage view) {
				mLinearlayoutExImages.removeView(view);
			}
		});
		mLinearlayoutExImages.addView(exMImage, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
