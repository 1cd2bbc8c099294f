/*
 * Shows one activity item from the list: setModel supplies the item, and setData titles the
 * screen, labels the consult button with the organisation name and loads the item's page into the
 * WebView with the item id and the logged-in user id. Tapping the consult button asks the server
 * for that organisation's consult details and, on success, opens the online consult screen with
 * them. setModel has to be called before setData or a tap, because both read mModel.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.autonavi.aps.amapapi.Utils;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ConsultHistoryListParser;
import com.lorvara.android.zface.parser.OrgDyncListParser;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

public class FmActyDetailFragment extends BaseFragment {
	/**
	 * Set by setModel; setData, the click handler and the reply handler all read it, so it must be
	 * set first.
	 */
	OrgDyncListParser.OrgDyncListModel mModel;
	private Button btnOnline;
	private WebView webView1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_actydetail_fragment,
				null);
		setBack(view);
		btnOnline = (Button) view.findViewById(R.id.btnOnline);
		btnOnline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showProgressDialog(R.string.progress_title,
						R.string.progress_message);
				AjaxParams aj = new AjaxParams();
				aj.put("id", "58");
				aj.put("hid", mModel.hid + "");
				FinalHttp fh = new FinalHttp();
				fh.get("http://api.beauty-service.example:81/androidv10/default.aspx", aj, new CallBack());
			}
		});
		webView1 = (WebView) view.findViewById(R.id.webView1);

		return view;
	}

	public void setModel(OrgDyncListParser.OrgDyncListModel model) {
		mModel = model;
	}

	protected void setData() {
		setTitle(getView(), mModel.hname);

		btnOnline.setText("咨询" + mModel.hname);

		webView1.loadUrl("http://api.beauty-service.example:81/api/dynamicShow.aspx?id="
				+ mModel.mid + "&uid=" + mMainActivity.getLoginUserId());

	}

	/**
	 * Handles the consult-details reply. The progress dialog is closed before the isDestoryView
	 * check, so it is dismissed even when the view is already gone.
	 */
	private class CallBack extends AjaxCallBack<String> {

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			BaseParser baseParser = new BaseParser() {
			};
			baseParser.parser(t);
			if (baseParser.status == BaseParser.SUCCESS_CODE) {

				String showName;
				try {
					// If a successful reply lacks any of these four keys, a JSONException is
					// thrown and only logged, so no consult screen opens.
					showName = (String) baseParser.joObject.get("showname");

					String itemid = baseParser.joObject.getString("itemid");
					String itemname = baseParser.joObject.getString("itemname");

					int haveid = baseParser.joObject.getInt("haveid");

					ConsultHistoryListParser.ConsultHistoryListModel model = new ConsultHistoryListParser.ConsultHistoryListModel();
					model.hospitalName = showName;
					model.itemId = itemid;
					model.itemName = itemname;
					model.haveId = haveid;
					// The hospital id comes from the item shown here, not from the reply.
					model.hospitalId = mModel.hid;
					mMainActivity.addFragmentOfOnlineConsult(model);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Utils.toast(mMainActivity, "" + baseParser.error);
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
		}
	}
}
