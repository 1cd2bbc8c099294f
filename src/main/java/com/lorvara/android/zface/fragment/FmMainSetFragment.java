/*
 * Builds a settings screen whose rows open other screens through the hosting activity, start an
 * update check, or show and clear the size of a folder under the app's data directory.
 * onCreateView inflates the layout and routes every row to onClick. setData then measures the
 * folder and gives the clear-cache row its own listener, so that row does nothing until setData
 * has run. The update check registers a listener that turns the returned status code into a dialog
 * or a toast.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.utils.GetFileSizeUtil;
import com.lorvara.android.zface.utils.Utils;

import java.io.File;
import java.io.IOException;

public class FmMainSetFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Kept as a field because setData relabels this row and replaces its click handler after the
	 * view is built.
	 */
	TextView txtClearCache = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_fragment, container, false);
		view.findViewById(R.id.txtSuggest).setOnClickListener(this);
		view.findViewById(R.id.txtStatement).setOnClickListener(this);
		view.findViewById(R.id.txtAbout).setOnClickListener(this);
		view.findViewById(R.id.txtCheckUpdate).setOnClickListener(this);
		txtClearCache = (TextView) view.findViewById(R.id.txtClearCache);
		txtClearCache.setOnClickListener(this);
		view.findViewById(R.id.txtGoodSoft).setOnClickListener(this);

		setBack(view);

		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "设置");

		// The same File object is measured for the label and later passed by path to
		// deleteFolderFile, so the size shown and the folder cleared are the same.
		final File file = new File(mMainActivity.getApplicationInfo().dataDir + "/databases/");
		long folderSize;
		try {
			folderSize = GetFileSizeUtil.getFolderSize(file);
			txtClearCache.setText("清除缓存(" + GetFileSizeUtil.setFileSize(folderSize) + ")");
			// This replaces the fragment as the row's handler, so onClick never sees this row. If
			// measuring throws, this step is skipped and the row keeps a listener that ignores it.
			txtClearCache.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						GetFileSizeUtil.deleteFolderFile(file.getPath(), true);
						// setData measures again and installs a fresh listener. The fixed label on
						// the next line then overwrites the size text it just set.
						setData();
						txtClearCache.setText("清除缓存(0M)");
						Utils.Toast(mMainActivity, "清除成功");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String formatSize(long size) {
		return Formatter.formatFileSize(mMainActivity, size);
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.txtSuggest:
			mMainActivity.addFragmentOfSuggestion();
			break;
		case R.id.txtStatement:
			mMainActivity.addFragmentOfStatement();
			break;
		case R.id.txtAbout:
			mMainActivity.addFragmentOfAbout();
			break;
		case R.id.txtCheckUpdate:
			// Results arrive later through the listener set below. Status 0 opens the update
			// dialog, 1 and 3 show toasts, and any other code does nothing.
			UmengUpdateAgent.update(mMainActivity);
			Utils.Toast(mMainActivity, "正在检测更新...");
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(mMainActivity, updateInfo);
						break;
					case 1: // has no update
						Utils.Toast(mMainActivity, "没有更新");
						break;
					case 3: // time out
						Utils.Toast(mMainActivity, "连接超时");
						break;
					}
				}
			});

			break;
		case R.id.txtGoodSoft:
			mMainActivity.addFragmentOfTopApp();
			break;
		}

	}
}
