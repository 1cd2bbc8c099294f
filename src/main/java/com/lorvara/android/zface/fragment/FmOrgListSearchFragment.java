/*
 * Searches organisations by name and lists the results. Pressing the keyboard's search action
 * stores the typed text in hospitalName and calls reloadList, which requests up to 30 results
 * using fixed city and stype filters. CallBack replaces mData with the parsed list and invalidates
 * mAdapter, which reads mData directly. Tapping a row opens that organisation's detail fragment.
 */
package com.lorvara.android.zface.fragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.OrgListParser;
import com.lorvara.android.zface.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 机构搜索列表
 * 
 */
public class FmOrgListSearchFragment extends BaseFragment {

	private ListView mListView;
	/**
	 * Replaced as a whole by each search response rather than appended to; the adapter and the
	 * item click listener read it by position.
	 */
	private List<OrgListParser.OrgListModel> mData = new ArrayList<OrgListParser.OrgListModel>();
	/**
	 * city and stype are sent unchanged with every search: an empty city and an stype of -1.
	 */
	private String city = "";
	private String stype = "-1";
	private String hospitalName="";
	int currentPage = 1;
	boolean hasMore = true;
	private EditText edtSearch;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_orglistsearch_fragment, null);
		mListView = (ListView) view.findViewById(R.id.listView1);
		edtSearch =  (EditText) view.findViewById(R.id.edtSearch);
		Utils.setInputMethod(mMainActivity, edtSearch,true);
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
					// Only the search action is consumed; returning false for other actions lets
					// the editor handle them normally.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						showProgressDialog(R.string.progress_title,R.string.progress_message);
						Utils.setHideInputMethod(mMainActivity);
						hospitalName = edtSearch.getText().toString();
						reloadList();
						handled = true;
					}
				return handled;
			}
		});
		setBack(view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				OrgListParser.OrgListModel item = mData.get(position);
				mMainActivity.addFmHosptialMainDetailFragment(item);
			}
		});
		return view;
	}

	/**
	 * Always asks for page 1 with a page size of 30, so each search starts over.
	 */
	private void reloadList() {
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("pageSize", "30");
		aj.put("pageNumber", "1");
		aj.put("city", city);
		aj.put("stype", stype);
		aj.put("hospitalName", hospitalName);
		new FinalHttp().get("http://api.orgdirectory.example:81/api/searchHospitalBySatisfactionCity2/searchHospitalBySatisfactionCity2.aspx", aj, new CallBack());
	}
	
	/**
	 * Only sets the title and redraws the current list; no request runs until the user searches.
	 */
	@Override
	protected void setData() {
		setTitle(getView(), "机构");
		mAdapter.notifyDataSetChanged();
	}
	
	private class CallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			Utils.Toast(mMainActivity, ""
					+ getResources().getString(R.string.afinal_errnet));
		}

		@Override
		public void onSuccess(String result) {
			super.onSuccess(result);
			cancelProgressDialog();
			if (isDestoryView)
				return;
			OrgListParser parser = new OrgListParser();
			// mData is reassigned before the status is checked, so on an error status the list
			// shows whatever parserSearch returned.
			mData = (List<OrgListParser.OrgListModel>) parser.parserSearch(result);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				// Both branches invalidate the adapter so the list redraws from the new mData; the
				// error branch also shows the parser's message in a toast.
				mAdapter.notifyDataSetInvalidated();
			} else {
				mAdapter.notifyDataSetInvalidated();
				Utils.Toast(mMainActivity, "" + parser.error);
			}
			
		}
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given, but looks up the child views on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(
						R.layout.listview_org_item, null);
			}
			TextView txtOrgName = (TextView) convertView
					.findViewById(R.id.txtOrgName);
			ImageView logo = (ImageView) convertView
					.findViewById(R.id.imgCountryLogo);
			ImageView logoEmpty = (ImageView) convertView
					.findViewById(R.id.imgCountryLogo1);
			ImageView rmbImg = (ImageView) convertView
					.findViewById(R.id.rmbImg);
			TextView txtCommend = (TextView) convertView
					.findViewById(R.id.txtCommend);
			OrgListParser.OrgListModel model = mData.get(position);
			// An isPartner value of 0 hides rmbImg; any other value shows it.
			if (model.isPartner == 0) {
				rmbImg.setVisibility(View.GONE);
			} else {
				rmbImg.setVisibility(View.VISIBLE);
			}
			// A non-empty HospitalIcon is loaded into logo with empty_photo as the placeholder.
			// Otherwise logoEmpty shows the static empty_photo image in its place.
			if(model.HospitalIcon != null && !"".equals(model.HospitalIcon)){
				mMainActivity.mFinalBitmap.display(logo, model.HospitalIcon, BitmapFactory.decodeResource(getResources(), R.drawable.empty_photo));
				logoEmpty.setVisibility(View.GONE);
				logo.setVisibility(View.VISIBLE);
			}else{
				logoEmpty.setBackgroundResource(R.drawable.empty_photo);
				logoEmpty.setVisibility(View.VISIBLE);
				logo.setVisibility(View.GONE);
			}
			txtCommend.setText("咨询" + model.ConNum + "次|" + "好评"
					+ model.CommentNum + "次");
			String showName = mData.get(position).showName;
			// Names longer than 7 characters are cut to 7 plus an ellipsis, so a 10-character name
			// shows its first 7 characters followed by "...".
			if (showName.length() > 7) {
				showName = showName.substring(0, 7) + "...";
			}
			txtOrgName.setText(showName);
			return convertView;
		}

	};
	
	/**
	 * Created as a field initialiser, so it already exists when onCreateView attaches it to
	 * mListView.
	 */
	private MyAdapter mAdapter = new MyAdapter();
}
