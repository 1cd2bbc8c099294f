/*
 * Shows a swipeable pager of articles, one WebView per article id in mData, with toolbar actions
 * for liking, comments and sharing. The caller first passes the ids and a start index to
 * setData(List, int), and the no-argument setData then fetches the comment count, moves the pager
 * to that index and sets the like icon. Each page swipe updates positionIndex and runs setData
 * again. A like is stored per article id in SharedPreferences, so an article already liked shows
 * the pressed icon and cannot be liked again from this screen.
 */
package com.lorvara.android.zface.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ShortLongUrlParser;
import com.lorvara.android.zface.parser.ShortLongUrlParser.ShortLongUrlModel;
import com.lorvara.android.zface.share.util.ShareUtil;
import com.lorvara.android.zface.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;

public class FmGCViewDetailFragment extends BaseFragment implements OnClickListener{

	/**
	 * Article ids, one page each; setData(List, int) assigns the caller's list itself.
	 */
	private List<String> mData = new ArrayList<String>();
	/**
	 * Index of the article whose comment count and like state are shown.
	 */
	private int positionIndex = 0;
	private TextView txtCommentCount; 
	private ViewPager viewFlipper1;
	private ImageView imgApproving;
	
	private ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gcview_detail_fragment, null);
		viewFlipper1 = (ViewPager) view.findViewById(R.id.viewFlipper1);
		viewFlipper1.setAdapter(mViewPagerAdapter);
		viewFlipper1.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// the comment count and the like state follow the article shown
				positionIndex = position;
				setData();
			}
		});

		txtCommentCount = (TextView) view.findViewById(R.id.txtCommentCount);
		view.findViewById(R.id.imgBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
		view.findViewById(R.id.imgBack).setOnClickListener(this);
		
		imgApproving = (ImageView) view.findViewById(R.id.imgApproving);
		
		view.findViewById(R.id.imgCommend).setOnClickListener(this);
		view.findViewById(R.id.imgShare).setOnClickListener(this);
		return view;
	}
	
	@Override
	protected void setData() {
		
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("id", "10");
		aj.put("contentid", mData.get(positionIndex));
		new FinalHttp().get("http://api.expertapp.example:81/androidv10/default.aspx",aj, new CallBackCommentCount());
		
		// Posted, so the pager switches pages later on the UI thread and not inside the current
		// call.
		viewFlipper1.post(new Runnable() {
			@Override
			public void run() {
				viewFlipper1.setCurrentItem(positionIndex);
			}
		});
		
		
		// This preferences file is named after the class, and its keys are article ids with true
		// stored once the article is liked. It is opened here, so approvals is set before any like
		// can be clicked.
		approvals = mMainActivity.getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE);
		boolean approved = approvals.getBoolean(mData.get(positionIndex), false);
		if (approved) {
			 imgApproving.setImageResource(R.drawable.icon_approving_pressed);
			 imgApproving.setOnClickListener(null);
		}else{
			imgApproving.setImageResource(R.drawable.icon_approving_default);
			imgApproving.setOnClickListener(this);
		}
	}
	
	
	/**
	 * Only stores the values, while the views are refreshed by the no-argument setData.
	 */
	public void setData(List<String> ids,int positionIndex) {
		mData = ids;
		this.positionIndex = positionIndex;
	}
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	
	@Override
	public void onClick(View v) {
		// The actions use the pager's current item and not positionIndex.
		switch (v.getId()) {
		case R.id.imgBack:
			getFragmentManager().popBackStackImmediate();
			break;
		case R.id.imgApproving:
			

			// 文章赞  参数: 
			//			id 值8
			//			userid  用户id
			//			contentid 文章id

			AjaxParams aj = new AjaxParams();
			aj.put("id", "8");
			aj.put("contentid", mData.get(viewFlipper1.getCurrentItem())+"");
			aj.put("userid", mMainActivity.getLoginUserId());
			
			showProgressDialog(R.string.progress_title, R.string.progress_message);
			// The article id is handed to the callback at click time, so the stored like belongs
			// to the article that was clicked even if the pager moves before the reply.
			new FinalHttp().get("http://api.expertapp.example:81/androidv10/default.aspx", aj, new MyApprovingCallBAck(mData.get(viewFlipper1.getCurrentItem())+""));
			
			
			break;
		case R.id.imgCommend:
			mMainActivity.addFragmentOfCommentList(mData.get(viewFlipper1.getCurrentItem()));
			break;
		case R.id.imgShare:
			
			// The article link is built from its id and then wrapped in a request to the short
			// link service along with the user id, and the reply is parsed by ShortLongUrlParser.
			String shortUrl = "http://api.expertapp.example:81/a"+mData.get(viewFlipper1.getCurrentItem());
			shortUrl = "http://d.shortlink.example/api/durl.jsp?uid="+mMainActivity.getLoginUserId()+"&url="+shortUrl;
			
			showProgressDialog(R.string.progress_title, R.string.progress_message);
			new FinalHttp().get(shortUrl, new ShortLongUrlCallBack());
			
			break;
		}
	}
	
	/**
	 * On a success status this opens the share screen with the title, the text followed by the
	 * url, and the url, and otherwise it shows the parser's error.
	 */
	private class ShortLongUrlCallBack extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (!isDestoryView) {
				ShortLongUrlParser parser = new ShortLongUrlParser();
				ShortLongUrlModel model = (ShortLongUrlModel) parser.parser(t);
				if (parser.status ==BaseParser.SUCCESS_CODE) {
					ShareUtil.showShare(mMainActivity, false, null, "", model.title, model.contenttxt+" "+model.url, "", "", model.url);
				}else{
					Utils.Toast(mMainActivity, ""+parser.error);
				}
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The dialog is cancelled before the view check, so it never stays open after a
			// failure.
			cancelProgressDialog();
			if (!isDestoryView) {
				Utils.Toast(mMainActivity, ""+getResources().getString(R.string.afinal_errnet));
			}
		}
	}
	
	
	
	private class MyApprovingCallBAck extends AjaxCallBack<String>{
		private String id ="";
		public MyApprovingCallBAck(String id) {
			this.id = id;
		}
		
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (!isDestoryView) {
				// An anonymous BaseParser is used only to read status, error and joObject.
				BaseParser parser = new BaseParser() {};
				parser.parser(t);
				if (parser.status ==BaseParser.SUCCESS_CODE) {
					Utils.Toast(mMainActivity, "赞成功");
					// commit() writes the flag synchronously before the icon is switched and its
					// listener removed.
					approvals.edit().putBoolean(id, true).commit();
					imgApproving.setImageResource(R.drawable.icon_approving_pressed);
					imgApproving.setOnClickListener(null);
				}else{
					Utils.Toast(mMainActivity, ""+parser.error);
				}
			}
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (!isDestoryView) {
				Utils.Toast(mMainActivity, ""+getResources().getString(R.string.afinal_errnet));
			}
		}
	}
	
	SharedPreferences approvals;
	
	
	/**
	 * Reads "count" from the parsed JSON and shows the badge when it is above 0, hiding it
	 * otherwise. A JSONException leaves the badge unchanged.
	 */
	private class CallBackCommentCount extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			BaseParser parser = new BaseParser() {};
			parser.parser(t);
			if (parser.status == BaseParser.SUCCESS_CODE) {
				try {
					int count = parser.joObject.getInt("count");
					if (count>0) {
						txtCommentCount.setText(""+count);
						txtCommentCount.setVisibility(View.VISIBLE);
					}else{
						txtCommentCount.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * Each page inflates a WebView and loads the article page with its id and the user id as query
	 * parameters. The page view is its own key object, which is why isViewFromObject compares by
	 * identity and destroyItem removes it directly.
	 */
	private class ViewPagerAdapter extends PagerAdapter{
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.getChildAt(position);
			View view = LayoutInflater.from(mMainActivity).inflate(R.layout.webview, null);
			container.addView(view);
			
			WebView webView = (WebView) view.findViewById(R.id.pPWebView1);
			
			BaseAjaxParams aj = new BaseAjaxParams();
			aj.put("id", mData.get(position));
			aj.put("uid", mMainActivity.getLoginUserId());
			webView.loadUrl("http://api.expertapp.example:81/api/artshow.aspx?"+aj.toString());
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	
	/**
	 * Cancels the progress dialog once a page's load progress reaches 100.
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient{
   	 	@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					cancelProgressDialog();
				}
			}
   }
	
}
