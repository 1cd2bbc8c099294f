/*
 * Shows one waterfall post in a web view and lets the user comment on it, like it and add it to
 * favorites, each through a POST whose callback updates the screen. The caller must pass the post
 * through setData(DuitangInfo) before the no-argument setData runs, because the page address and
 * every request use info.getId(). Like and favorite state lives in the activity's shared
 * preferences, keyed by the post id, and is loaded into isZan and isShoucang so a repeated like or
 * favorite is refused locally. Successful comments and likes send broadcasts so list screens can
 * refresh, and refused turns a server refusal into a toast.
 */
package com.lorvara.android.zface.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dodola.model.DuitangInfo;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.PPWebView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 
 * @描述 瀑布帖子详情
 * 
 */
public class FmWaterfallsDetailFrgment extends BaseFragment implements View.OnClickListener {
	/**
	 * Post being shown; set by setData(DuitangInfo) and read by every request, so it must be
	 * non-null before any click.
	 */
	private DuitangInfo info;
	private EditText pinglunContent;
	private ImageView zanImg;
	private PPWebView pPWebView1;
	private RelativeLayout sendPinglunRela;
	/**
	 * 0 means not yet liked; after a like it holds the post id, the same value saved in shared
	 * preferences.
	 */
	private int isZan = 0;
	/**
	 * Same scheme as isZan for favorites, stored under the post id followed by "sc".
	 */
	private int isShoucang = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_waterfalls_detail_fragment, null);
		pPWebView1=(PPWebView)view.findViewById(R.id.pPWebView1);
		view.findViewById(R.id.pinglun).setOnClickListener(this);
		view.findViewById(R.id.zan).setOnClickListener(this);
		view.findViewById(R.id.shoucang).setOnClickListener(this);
		view.findViewById(R.id.pinglunBtn).setOnClickListener(this);
		zanImg=(ImageView)view.findViewById(R.id.zanImg);
		sendPinglunRela=(RelativeLayout)view.findViewById(R.id.sendPinglunRela);
		pinglunContent=(EditText)view.findViewById(R.id.pinglunContent);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pinglun:
			sendPinglunRela.setVisibility(View.VISIBLE);
			Utils.setInputMethod(mMainActivity, pinglunContent, true);
			break;
		case R.id.zan:
			addWaterfallItemLove(info);
			break;
		case R.id.shoucang:
			addWaterfallFavorites();
			break;
		case R.id.pinglunBtn:  
			sendPinglun();
			break;
		default:
			break;
		}
	}
	/*******************评论********************************/
	/**
	 * 发表评论
	 */
	public void sendPinglun() {
		String userId = mMainActivity.getLoginUserId();
		String content =pinglunContent.getText().toString();
		// An empty comment shakes the input field and is not sent.
		if (content == null || "".equals(content)) {
			pinglunContent.startAnimation(AnimationUtils.loadAnimation(mMainActivity, R.anim.snake));
			Utils.Toast(mMainActivity, "请输入您的评价内容");
			return;
		}
		// Without a logged-in user id the comment is dropped with no message.
		if (userId == null || "".equals(userId)) {
			return;
		}
		showProgressDialog(R.string.progress_title, R.string.progress_message);
		AjaxParams aj = new AjaxParams();
		aj.put("userId", userId);
		aj.put("nickname",mMainActivity.getUserName());
		aj.put("userImage", mMainActivity.getUserHeadImg());   
		aj.put("wfId", info.getId() + "");
		aj.put("content", content);
		FinalHttp fh = new FinalHttp();
		fh.post("http://api.app.example:81/androidv22/AddWaterfallComment.ashx", aj, new WaterfallCommentCallBack());
	}
	private class WaterfallCommentCallBack extends AjaxCallBack<String>{
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// The dialog is cancelled before the isDestoryView check, so it is dismissed even
			// after the view is gone.
			cancelProgressDialog();
			if (isDestoryView) return;
		}
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			// Short-circuiting means refused, which may show a toast, runs only while the view
			// still exists.
			if (isDestoryView || refused(t)) return;
			sendPinglunRela.setVisibility(View.GONE);
			Utils.setHideInputMethod(mMainActivity);
			Utils.Toast(mMainActivity, "评论成功");
			// Reloads the web page so the new comment appears, then clears the input for the next
			// one.
			pPWebView1.reload();
			pinglunContent.setText("");
			// 发送广播 刷新列表
			Intent intent = new Intent(FmWaterfallsFrgment.ACTION_WATERFALLS_REFRESH_PL);
			mMainActivity.sendBroadcast(intent);
		}
	}
	
	
	
	/*******************赞********************************/
	/**
	 * 赞
	 */
	public void addWaterfallItemLove(DuitangInfo info) {
		// The like request carries only the post id and no user id; repeats are blocked only by
		// the locally kept isZan.
		if(isZan==0){
			showProgressDialog(R.string.progress_title, R.string.progress_message);
			AjaxParams aj = new AjaxParams();
			aj.put("wfId", info.getId() + "");
			FinalHttp fh = new FinalHttp();
			fh.post("http://api.app.example:81/androidv22/AddWaterfallLove.ashx", aj, new LoveCallBack());
		}else{
			Utils.Toast(mMainActivity, "您已赞过啦！");
		}
	}
	private class LoveCallBack extends AjaxCallBack<String> {
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView) return;
		}

		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView || refused(t)) return;
			// 发送广播 刷新列表
			Intent intent = new Intent(FmWaterfallsFrgment.ACTION_WATERFALLS_REFRESH_ZAN);
			mMainActivity.sendBroadcast(intent);
			// The like is recorded only when shared preferences exist; for post id 42 the key "42"
			// is saved with value 42 and isZan becomes 42.
			if(mMainActivity.sharedPreferences!=null){
				mMainActivity.sharedPreferences.edit().putInt(info.getId() + "", info.getId()).commit();
				isZan = info.getId();
				zanImg.setBackgroundResource(R.drawable.zan_sel);
			}
		}
	}
	
	
	/*******************收藏********************************/
	public void addWaterfallFavorites() {
		if(isShoucang==0){
			String userId = mMainActivity.getLoginUserId();
			// Unlike a like, a favorite needs a logged-in user.
			if (userId == null || "".equals(userId)) {
				Utils.Toast(mMainActivity, "您还没有注册！");
				return;
			}
			showProgressDialog(R.string.progress_title, R.string.progress_message);
			AjaxParams aj = new AjaxParams();
			aj.put("userId", userId);
			aj.put("wfId", info.getId() + "");
			FinalHttp fh = new FinalHttp();
			fh.post("http://api.app.example:81/androidv22/AddWaterfallFavorites.ashx", aj, new CallBack());
		}else{
			Utils.Toast(mMainActivity, "您已经收藏过了！");
		}
	}
	private class CallBack extends AjaxCallBack<String> {
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			cancelProgressDialog();
			if (isDestoryView) return;
			Utils.Toast(mMainActivity, "收藏帖子失败：" + strMsg);
		}

		public void onSuccess(String t) {
			super.onSuccess(t);
			cancelProgressDialog();
			if (isDestoryView || refused(t)) return;
			Utils.Toast(mMainActivity, "收藏成功");
			if(mMainActivity.sharedPreferences!=null){
				// For post id 42 this saves the key "42sc" with value 42, the key that setData
				// reads back.
				mMainActivity.sharedPreferences.edit().putInt(info.getId() + "sc", info.getId()).commit();
				isShoucang = info.getId();
			}
		}
	}

	/** Shows the server's refusal ({"Error":{"ErrorCode","ErrorDetail"}}); true when refused. */
	private boolean refused(String t) {
		// An empty anonymous subclass is enough because only the shared status, error and joObject
		// fields are read.
		BaseParser parser = new BaseParser() {};
		parser.parser(t);
		if (parser.status == BaseParser.SUCCESS_CODE) {
			return false;
		}
		// Prefers ErrorDetail from the nested Error object and falls back to the parser's own
		// error text when the reply has no such object.
		JSONObject error = parser.joObject == null ? null : parser.joObject.optJSONObject("Error");
		Utils.Toast(mMainActivity, error == null ? parser.error : error.optString("ErrorDetail"));
		return true;
	}

	@Override
	protected void setData() {
		setTitle(getView(), "贴吧详情");
		setBack(getView());
		// Uses getView, so this must run after onCreateView; the page address carries the post id.
		pPWebView1.loadUrl("http://api.app.example:81/api/waterfall.aspx?id="+info.getId());
		if(mMainActivity.sharedPreferences!=null){
			// Missing keys default to 0; a stored value above zero means the post was liked
			// before, so the icon starts selected.
			isZan=mMainActivity.sharedPreferences.getInt(info.getId() + "", 0);
			if(isZan>0){
				zanImg.setBackgroundResource(R.drawable.zan_sel);
			}
			isShoucang=mMainActivity.sharedPreferences.getInt(info.getId() + "sc", 0);
		}
	}
	/**
	 * Must be called before the no-argument setData loads the page.
	 */
	public void setData(DuitangInfo info) {
		this.info = info;
	}
}
