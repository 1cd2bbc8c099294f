/*
 * Searches experts by keyword and shows the results, page by page, in a pull-to-refresh list.
 * Pressing the keyboard's search action or pulling the list resets to page 1 and calls reloadList,
 * which posts the keyword, a page size of 10 and the page number. CallBack parses the reply into
 * mData, replacing it on page 1 and appending otherwise, then tells MyAdapter to redraw.
 * pageNumber, hasMore and mData are shared by the listeners, the callback and the adapter, all on
 * the UI thread.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ExpertParser;
import com.lorvara.android.zface.parser.ExpertParser.ExpertModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;
import com.lorvara.android.zface.views.RTPullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class FmExpertListSearchFragment extends BaseFragment{
	
	private RTPullListView mListView;
	/**
	 * Page to request next: starts at 1, goes back to 1 on every new search or refresh, and is
	 * incremented only after a full page arrives.
	 */
	private int pageNumber = 1; 
	private EditText edtSearch;
	/**
	 * Set true on refresh and false once a page returns fewer than 10 items.
	 */
	boolean hasMore = true;	
	
	private MyAdapter mAdapter = new MyAdapter();
	/**
	 * Backing list for MyAdapter; CallBack clears it and adds to it, and the item click listener
	 * reads from it.
	 */
	private List<ExpertModel> mData = new ArrayList<ExpertParser.ExpertModel>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_expertlistsearch_fragment, null);
		
		mListView = (RTPullListView) view.findViewById(R.id.listView1);
		
		edtSearch = (EditText) view.findViewById(R.id.edtSearch);
		// Returns true only for IME_ACTION_SEARCH, so other editor actions keep their default
		// handling.
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;  
			    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			    	Utils.setHideInputMethod(mMainActivity);
			    	pageNumber = 1;
			    	reloadList();
			        handled = true;  
			    }  
			    return handled;  
			}
		});
		Utils.setInputMethod(mMainActivity, edtSearch, true);
		
		setBack(view);
		
		mListView.setAdapter(mAdapter);
		
		
		mListView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				pageNumber=1;
				// A refresh clears the box, so the refreshed list is requested with an empty
				// keyword.
				edtSearch.setText("");
				hasMore = true;
				reloadList();
			}
		});
		
		
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				// list positions are offset by one for the pull-to-refresh header
				ExpertModel model = mData.get(position-1);
				if (model!=null) {
					mMainActivity.addFragmentExpertDetail(mData.get(position-1));
				}
			}
		});
		
		return view;
	}
	
	
	/**
	 * The keyword is read when the call is made, and the reply goes to CallBack. The page size of
	 * "10" must match the threshold of 10 in CallBack.onSuccess, or paging stops early or skips.
	 */
	private void reloadList() {
		showProgressDialog(R.string.progress_title, R.string.progress_message);
	    
	    AjaxParams aj = new AjaxParams();
	    aj.put("keyword", edtSearch.getText().toString());
	    aj.put("pageSize", "10");
	    aj.put("pageNumber", pageNumber+"");        
	    new FinalHttp().post("http://api.expertapp.example:81/androidv20/GetExpertList.ashx", aj, new CallBack());
	}
	
	@Override
	protected void setData() {
		setTitle(getView(), "专家");
	}
	
	private class CallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// Once the view is gone the list is no longer touched, but the progress dialog is
			// cancelled before this check either way.
			if (!isDestoryView) {
				ExpertParser parser = new ExpertParser();
				List<ExpertModel> temp = (List<ExpertModel>) parser.parser(t);
				if (parser.status==BaseParser.SUCCESS_CODE){
					// Page 1 replaces the old results and ends the refresh animation, while later
					// pages only append.
					if (pageNumber == 1) {
						mData.clear();
						mListView.onRefreshComplete();
					}
					// For example, 10 items on page 1 move pageNumber to 2, while 7 items set
					// hasMore false and leave pageNumber at 1.
					if (temp.size()<10) {
						hasMore = false;
					}else{
						pageNumber++;
					}
					mData.addAll(temp);
				} else {
					// On a non-success status only the refresh animation is ended, and the current
					// rows stay.
					mListView.onRefreshComplete();
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView) {
				cancelProgressDialog();
				mListView.onRefreshComplete();
				Utils.Toast(mMainActivity, "搜索专家失败:"+strMsg);
			}
		}
	}
	
	
	/**
	 * Item ids are simply positions in mData.
	 */
	public class MyAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Recycled rows are reused and a row is inflated only when none is given, but the
			// child views are looked up again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.listview_expert_listitem, null);
			}
			
			ImageView head = (ImageView) convertView.findViewById(R.id.expertLogo);
			TextView name = (TextView) convertView.findViewById(R.id.expertName);
			TextView skillsDomain = (TextView) convertView.findViewById(R.id.expertSkillsDomain);
			TextView hospital = (TextView) convertView.findViewById(R.id.expertHospital);
			TextView solutionCount = (TextView) convertView.findViewById(R.id.expertSolutionCount);
			TextView introduce = (TextView) convertView.findViewById(R.id.ExpertIntroduce);
			
			
			ExpertModel model = mData.get(position);
			name.setText(model.expertName);
			mMainActivity.mFinalBitmap.display(head, model.imageUrl);
			skillsDomain.setText(model.skillsDomain);
			hospital.setText(model.hospitalName);
			solutionCount.setText(model.solutionCount+"");
			
			String showIntroduce = model.introduce;
			// A 55-character introduction shows its first 40 characters plus "...", while one of
			// 40 or fewer is shown as is.
			if (showIntroduce.length()>40) {
				showIntroduce = showIntroduce.substring(0,40)+"...";
			}
			introduce.setText(showIntroduce);
			
			return convertView;
		}
	}

}
