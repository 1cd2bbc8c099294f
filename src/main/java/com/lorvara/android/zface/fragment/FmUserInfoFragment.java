/*
 * Shows the user's profile page: gold and followed counts supplied by setData(int,int), name,
 * phone and head image from the main activity, and a post count fetched from the server. Clicking
 * a row opens another screen through the main activity. setData() fills the views. When
 * getUserState() is 0 it then reads the user fields from the activity; otherwise it asks the
 * activity to load them. The post-count request answers asynchronously, and its reply is ignored
 * once the view is destroyed.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class FmUserInfoFragment extends BaseFragment implements View.OnClickListener{
	
	private int totalGoldNum = 0;//个人金币数
	private int myAttNum = 0;//我的关注人数
	
	private TextView nicename;
	private TextView phone;
	private ImageView imageView1;
	private TextView goldNum;
	private TextView attNum;
	
	public FmUserInfoFragment(){
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_userinfo_fragment,null);
		
		setBack(view);
		// The title's menu button opens the settings screen.
		setMenu(view,R.drawable.set, new TitleButton.OnClickListener(){
			@Override
			public void onItemClick(View v) {
				mMainActivity.addFragmentOfSettting();
			}
		});
		
		imageView1 = (ImageView) view.findViewById(R.id.imageView1);
		goldNum = (TextView) view.findViewById(R.id.goldNum);
		attNum = (TextView) view.findViewById(R.id.attNum);
		phone = (TextView) view.findViewById(R.id.phone);
		nicename = (TextView) view.findViewById(R.id.nicename);
		
		// Three of these rows lead to the same screen, as onClick shows.
		view.findViewById(R.id.btnTakeRela).setOnClickListener(this);
		view.findViewById(R.id.nameRela).setOnClickListener(this);
		view.findViewById(R.id.phoneRela).setOnClickListener(this);
		view.findViewById(R.id.goldRela).setOnClickListener(this);
		view.findViewById(R.id.attRela).setOnClickListener(this);
		view.findViewById(R.id.tieziRela).setOnClickListener(this);
		view.findViewById(R.id.yuyueRela).setOnClickListener(this);
		
		return view;
	}
	
	/**
	 * The counts are only stored here; setData() writes them into the views.
	 */
	public void setData(int totalGoldNum,int myAttNum){
		this.totalGoldNum = totalGoldNum;
		this.myAttNum = myAttNum;
	}

	@Override
	public void onClick(View v) {
		// The photo, name and phone rows all open addFragmentOfUserInfo.
		if(v.getId() == R.id.btnTakeRela || v.getId() == R.id.nameRela || v.getId() == R.id.phoneRela){
			mMainActivity.addFragmentOfUserInfo();
		}else if(v.getId() == R.id.goldRela){
			// The gold count is passed as its decimal text, so 250 becomes "250".
			mMainActivity.addFragmentUSFragment(totalGoldNum+"");
		}else if(v.getId() == R.id.attRela){
			mMainActivity.addFragmentOfAttentionHisList();
		}else if(v.getId() == R.id.tieziRela){
			mMainActivity.addFmWaterfallTieZhiFragment();
		}else if(v.getId() == R.id.yuyueRela){
			mMainActivity.addFmMyAppointmentFrgment();
		}
	}

	@Override
	protected void setData() {
		goldNum.setText(totalGoldNum+"");
		attNum.setText(myAttNum+"");
		setTitle(getView(),"个人");
		// The request starts before the user fields are filled, and its answer lands later in the
		// tieziNum view.
		reloadMyTieziCount();
		
		int userstate = mMainActivity.getUserState();
		// State 0 takes the name, phone and head image straight from the activity. Any other value
		// leaves these views unchanged and calls loadUserInfo(null) instead.
		if(userstate == 0){
			String username = mMainActivity.getUserName();
			String userphone = mMainActivity.getUserPhone();
			String headimg = mMainActivity.getUserHeadImg();
			nicename.setText(username);
			phone.setText(userphone);
			mMainActivity.mFinalBitmap.display(imageView1, headimg);
		}else{
			mMainActivity.loadUserInfo(null);
		}
	}
	
	
	
	/**
	 * 加载个人帖子数量
	 */
	private void reloadMyTieziCount(){
		// Sends only the login user id; onSuccess reads an integer "count" from the JSON reply.
		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("userid", mMainActivity.getLoginUserId());
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.forum.example/GetMyTieziCountServlet", aj, new CallMyTieziCount());
	}
	private class CallMyTieziCount extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// The callback can arrive after the view is torn down, so it returns early instead of
			// touching getView().
			if(isDestoryView)return;

			// A reply that is not JSON or lacks "count" is caught and printed, and the tieziNum
			// text is left as it was.
			try {
				JSONObject jsonObject = new JSONObject(t);
				((TextView) getView().findViewById(R.id.tieziNum)).setText(jsonObject.getInt("count") + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The same guard applies here: the toast is shown only while the view still exists.
			if(isDestoryView)return;
			Utils.Toast(mMainActivity, "获取帖子数量失败");
		}
	}
}
