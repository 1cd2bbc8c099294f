package com.lorvara.android.zface.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView for the app's own pages: links open in the view itself, and the finish listener
 * hears when a page has loaded.
 */
public class PPWebView extends WebView {

	private OnLoadFinish mOnLoadFinish;

	public PPWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// With a client set, links load in this view rather than in a browser.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mOnLoadFinish != null) {
					mOnLoadFinish.onFinish();
				}
			}
		});
	}

	public void setFinishListener(OnLoadFinish listener) {
		mOnLoadFinish = listener;
	}

	public interface OnLoadFinish {
		void onFinish();
	}
}
