/*
 * Sends the text typed into the form as feedback when the title-bar menu button is pressed, as a
 * GET request carrying a fixed id, the logged-in user id and the content. The nested CallBack
 * handles the reply: a success status shows a toast and pops this fragment off the back stack,
 * while any other status shows the parser's error text.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class FmSuggestionFragment extends BaseFragment {

	private EditText edtContent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_suggestion, null);
		setBack(view);
		edtContent=(EditText) view.findViewById(R.id.edtContent);
		setMenu(view, "提交", new TitleButton.OnClickListener() {
			
			@Override
			public void onItemClick(View v) {
				BaseAjaxParams aj=new BaseAjaxParams();
				aj.put("id", "32");
				aj.put("uid", mMainActivity.getLoginUserId());
				aj.put("content", edtContent.getText().toString());
				// The progress dialog opens only once the request has been started, and both
				// callback paths close it.
				new FinalHttp().get("http://api.app-server.example:81/androidv10/default.aspx", aj, new CallBack());
				showProgressDialog(R.string.progress_title, R.string.progress_message);
			}
		});
		return view;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "意见建议");
	}
	
	private class CallBack extends AjaxCallBack<String>{
		
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// The reply can arrive after the view is gone, so parsing and toasting are skipped
			// then.
			if(!isDestoryView){
				// An empty anonymous subclass is enough here, since only the shared status and
				// error fields are read.
				BaseParser parser=new BaseParser() {};
				parser.parser(t);
				if(parser.status==BaseParser.SUCCESS_CODE){
					Utils.Toast(mMainActivity, "提交成功");
					// Popping immediately returns the user to the previous screen once the
					// submission succeeded.
					getFragmentManager().popBackStackImmediate();
				}else{
					Utils.Toast(mMainActivity, ""+parser.error);
				}
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			// A generic network-error string is shown instead of strMsg.
			Utils.Toast(mMainActivity, ""+mMainActivity.getResources().getString(R.string.afinal_errnet));
		}
	}
}
