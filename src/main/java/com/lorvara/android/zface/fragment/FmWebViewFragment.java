/*
 * Shows a page in a WebView under a given title, with an optional share button. setData(url,
 * title) stores both values, and the no-argument setData later sets the title and loads the URL.
 * When canShare is set, the share button sends the page URL to a link service, and ULCallBack
 * opens the share dialog with the title and link it returns. The WebView is paused and destroyed
 * along with the view.
 */
package com.lorvara.android.zface.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.share.util.ShareUtil;
import com.lorvara.android.zface.views.TitleButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;

public class FmWebViewFragment extends BaseFragment {
	private WebView mWebview;
	private String mUrl = "";
	private String mTitle = "";
	/**
	 * Read only in onCreateView, so it has to be set before the view is created for the share
	 * button to appear.
	 */
	public boolean canShare=false;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_statement, null);
		setBack(view);
		if(canShare){
			setMenu(view, "分享", new TitleButton.OnClickListener() {
				@Override
				public void onItemClick(View v) {
					showProgressDialog(R.string.progress_title, R.string.progress_message);
					// the page URL is passed as a query parameter, so it must be encoded
					String encodedUrl = String.valueOf(mUrl);
					try {
						// If encoding fails, the unencoded URL is sent.
						encodedUrl = URLEncoder.encode(encodedUrl, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					new FinalHttp().get("http://d.forum.example/api/durl.jsp?url=" + encodedUrl 
							+ "&uid=" + mMainActivity.getLoginUserId(), new ULCallBack());
				}
			});
		}

		mWebview = (WebView) view.findViewById(R.id.webView1);
		return view;
	}

	@Override
	protected void setData() {
		// One specific title also triggers an AddUserGoldLog call before the page loads.
		if (mTitle != null && mTitle.equals("机构动态详情")) {
			mMainActivity.AddUserGoldLog(7, 0, 0);
		}
		setTitle(getView(), mTitle);
		mWebview.loadUrl(mUrl);
	}

	public void setData(String url, String title) {
		this.mUrl = url;
		this.mTitle = title;
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The WebView is paused before it is destroyed.
		mWebview.onPause();
		mWebview.destroy();
	}
	private class ULCallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView == false) {
				BaseParser parser = new BaseParser() {
				};
				parser.parser(t);
				try {
					// A reply that could not be parsed gives status -1, so it never matches the
					// success code and no share dialog opens.
					parser.status = parser.joObject == null ? -1 : parser.joObject.getInt("state");
					if (parser.status == BaseParser.SUCCESS_CODE) {
						String title = parser.joObject.getString("title");
						String url = parser.joObject.getString("url");
						// The shared text is the returned title, a space, and the returned link.
						ShareUtil.showShare(mMainActivity, false, null, "", title, title + " " + url, "", "", url);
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
			// A failed request only dismisses the progress dialog; no message is shown.
			if (isDestoryView == false) {

			}
		}

	}
}
