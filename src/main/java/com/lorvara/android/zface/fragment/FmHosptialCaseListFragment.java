/*
 * Lists a hospital's classic cases in a pull-to-refresh list, ten per page. setModel supplies the
 * hospital, and setData loads page one. A pull resets to page one, and stopping the scroll on the
 * last row asks for the next page while hasMore holds. Each request gets a new CallBack stored in
 * mCallBack, and only that one may touch the list. Successful pages are appended to mData, which
 * MyAdapter renders directly.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.CacheFactory;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.CaseParser;
import com.lorvara.android.zface.parser.CaseParser.CaseModel;
import com.lorvara.android.zface.parser.OrgListParser.OrgListModel;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.RTPullListView;
import com.lorvara.android.zface.views.RTPullListView.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 医院经典案例
 *
 */
public class FmHosptialCaseListFragment extends BaseFragment implements
		OnClickListener
{
	private OrgListModel mModel;
	/**
	 * The adapter reads mData itself, so every change to mData must be followed by
	 * notifyDataSetChanged.
	 */
	private MyAdapter mMyAdapter = new MyAdapter();
	private List<CaseModel> mData = new ArrayList<CaseModel>();
	/**
	 * Next page to request; it starts at 1 and advances only after a successful reply.
	 */
	private int pageNumber = 1;
	/**
	 * Cleared once a page returns fewer than ten items, which stops scroll loading until a pull
	 * sets it again.
	 */
	boolean hasMore = true;
	// Only the reply to the latest request is shown; an earlier one (the same page asked for by a
	// second stop at the bottom) would be appended to it.
	private CallBack mCallBack;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater
				.inflate(R.layout.fragment_case_fragment, null);
		setBack(view);
		mListView = (RTPullListView)view.findViewById(R.id.listView1);
		mListView.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Resetting before reloadList makes the reply replace mData instead of appending
				// to it.
				pageNumber = 1;
				hasMore = true;
				reloadList();
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// The header takes position 0, so tapping the first case gives position 1 and
				// reads mData.get(0).
				CaseModel model = mData.get(position - 1);
				if (model != null)
				{
					mMainActivity.addFragmentOfWebView("http://api.backend.example:81/api/ExpertCaseDetail.aspx?id="+model.id, model.caseName);
				}
			}
		});
		mListView.setAdapter(mMyAdapter);
		mListView.setOnScrollListener(new OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// load the next page once scrolling stops on the last item (the header row is
				// position 0, so the last item is at getCount())
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == mMyAdapter
								.getCount() && hasMore)
				{
					reloadList();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
			}
		});
		
		return view;
	}
	
	private void reloadList()
	{
		// No request is sent until setModel has supplied a hospital.
		if (mModel != null)
		{
			AjaxParams aj = new AjaxParams() ;
			aj.put("hId", mModel.id);
			// This page size must match the check for fewer than 10 in CallBack that ends paging.
			aj.put("pageSize", "10");
			aj.put("pageNumber", ""+pageNumber);
			// Replacing mCallBack turns any reply still in flight stale, so CallBack ignores it.
			mCallBack = new CallBack();
			new FinalHttp().post("http://api.backend.example:81/androidv20/GetHospitalCaseList.ashx",aj,mCallBack);
		}
	}
	
	public void setModel(OrgListModel model)
	{
		mModel = model ;
	}
	
	@Override
	protected void setData()
	{
		// pageNumber is still 1 on the first call, so this loads the first page.
		setTitle(getView(), "医院经典案例");
		reloadList();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		default:
			break;
		}
	}
	
	private class CallBack extends AjaxCallBack<String>
	{
		@Override
		public void onSuccess(String t)
		{
			super.onSuccess(t);
			// The identity check drops replies from superseded requests.
			if (!isDestoryView && this == mCallBack)
			{
				CaseParser parser = new CaseParser() ;
				List<CaseModel> temp = (List<CaseModel>) parser.parser(t);
				if (parser.status == BaseParser.SUCCESS_CODE)
				{
					// A short page is taken as the last one: 7 items clear hasMore. Exactly 10
					// leave it set, so one more request may come back empty.
					if (temp.size() < 10)
					{
						hasMore = false ;
					}
					if (pageNumber == 1)
					{
						mData.clear();
						mListView.onRefreshComplete();
						
						// 0x0B: a type no other list uses (12 is the expert list's)
						CacheFactory.saveCache(mMainActivity.mFinalDb, t, 11);
					}
					// The page advances only on success, so a failed page is requested again at
					// the next scroll stop.
					pageNumber++;
					mData.addAll(temp);
				}
				else
				{
					// On an error status the refresh indicator is stopped and the list is left as
					// it was.
					mListView.onRefreshComplete();
				}
				
				mMyAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg)
		{
			super.onFailure(t, errorNo, strMsg);
			if (!isDestoryView)
			{
				// A failure leaves pageNumber and mData unchanged and shows the library's message.
				mListView.onRefreshComplete();
				Utils.Toast(mMainActivity, strMsg);
			}
		}
	}
	
	/**
	 * Assigned in onCreateView and used by the listeners and callbacks to end the refresh
	 * animation.
	 */
	RTPullListView mListView; 
	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mData.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Rows are recycled, so the texts and image are set on every call to show the current
		 * item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mMainActivity).inflate(R.layout.listview_case_listitem, null);
			}
			
			TextView caseName = (TextView)convertView.findViewById(R.id.caseName);
			TextView caseDetail = (TextView)convertView.findViewById(R.id.caseDetail);
			ImageView caseLogo = (ImageView)convertView.findViewById(R.id.caseLogo);
			
			CaseModel model = mData.get(position);
			caseName.setText(model.caseName);
			caseDetail.setText(model.introduce);
			
			mMainActivity.mFinalBitmap.display(caseLogo, model.caseImage);
			
			return convertView;
		}
		
	}

}
