/*
 * Runs the app's only activity: a five-tab TabHost with detail screens stacked over it as
 * fragments on the back stack, plus the account, analytics, push, sharing and location code those
 * screens call. onCreate sets up the libraries and makes sure a user id exists, registering the
 * device on first run. It then builds the tabs and registers the share receiver. All user state
 * lives in the "userInfo" SharedPreferences file, which the getters open lazily and which the
 * callbacks and location code read and write. Most navigation methods post a page trace, then add
 * a fragment over the tab host, while server callbacks update preferences and announce changes by
 * broadcast.
 */
package com.lorvara.android.zface;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dodola.model.DuitangInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.lorvara.android.zface.fragment.FMMainTab03DetailFragment;
import com.lorvara.android.zface.fragment.FmActyDetailFragment;
import com.lorvara.android.zface.fragment.FmActyFragment;
import com.lorvara.android.zface.fragment.FmAppointHistoryFragment;
import com.lorvara.android.zface.fragment.FmAppointmentFragment;
import com.lorvara.android.zface.fragment.FmAskYindaoFragment;
import com.lorvara.android.zface.fragment.FmAttentionListFragment;
import com.lorvara.android.zface.fragment.FmBooksFragment;
import com.lorvara.android.zface.fragment.FmCommentListFragment;
import com.lorvara.android.zface.fragment.FmCompanyDyncFragment;
import com.lorvara.android.zface.fragment.FmConsultFormFragment;
import com.lorvara.android.zface.fragment.FmConsultHistoryFragment;
import com.lorvara.android.zface.fragment.FmConsultOnlineFormFragment;
import com.lorvara.android.zface.fragment.FmDCViewSubFragment;
import com.lorvara.android.zface.fragment.FmDaKaFragment;
import com.lorvara.android.zface.fragment.FmExpertDetailFragment;
import com.lorvara.android.zface.fragment.FmExpertListSearchFragment;
import com.lorvara.android.zface.fragment.FmGCViewDetailFragment;
import com.lorvara.android.zface.fragment.FmHosptialBasicDetailFragment;
import com.lorvara.android.zface.fragment.FmHosptialCaseListFragment;
import com.lorvara.android.zface.fragment.FmHosptialCommentListFragment;
import com.lorvara.android.zface.fragment.FmHosptialMainDetailFragment;
import com.lorvara.android.zface.fragment.FmMainSetFragment;
import com.lorvara.android.zface.fragment.FmMakeAppointmentFragment;
import com.lorvara.android.zface.fragment.FmMapViewLocationFragment;
import com.lorvara.android.zface.fragment.FmMessageFragment;
import com.lorvara.android.zface.fragment.FmMyAppointmentFrgment;
import com.lorvara.android.zface.fragment.FmMyNeedCommentFrgment;
import com.lorvara.android.zface.fragment.FmMyTieZhiFragment;
import com.lorvara.android.zface.fragment.FmOrgDetailFragment;
import com.lorvara.android.zface.fragment.FmOrgListSearchFragment;
import com.lorvara.android.zface.fragment.FmPhotoFragment;
import com.lorvara.android.zface.fragment.FmPreferentialDetailFrgment;
import com.lorvara.android.zface.fragment.FmPreferentialFrgment;
import com.lorvara.android.zface.fragment.FmPromptFragment;
import com.lorvara.android.zface.fragment.FmRepUserInfoFragment;
import com.lorvara.android.zface.fragment.FmSaleItemDetailFragment;
import com.lorvara.android.zface.fragment.FmSaleItemListFragment;
import com.lorvara.android.zface.fragment.FmSendPlacardFragment;
import com.lorvara.android.zface.fragment.FmSubDetailPlaceFragment;
import com.lorvara.android.zface.fragment.FmSuggestionFragment;
import com.lorvara.android.zface.fragment.FmUSFragment;
import com.lorvara.android.zface.fragment.FmUSShareFragment;
import com.lorvara.android.zface.fragment.FmUserInfoFragment;
import com.lorvara.android.zface.fragment.FmWaterfallTieZhiFragment;
import com.lorvara.android.zface.fragment.FmWaterfallsDetailFrgment;
import com.lorvara.android.zface.fragment.FmWaterfallsFrgment;
import com.lorvara.android.zface.fragment.FmWaterfallsSendPlacardFragment;
import com.lorvara.android.zface.fragment.FmWebViewFragment;
import com.lorvara.android.zface.model.BaseAjaxParams;
import com.lorvara.android.zface.parser.BaseParser;
import com.lorvara.android.zface.parser.ConsultListParser;
import com.lorvara.android.zface.parser.DCListDetailCommandParser;
import com.lorvara.android.zface.parser.DCListParser;
import com.lorvara.android.zface.parser.ExpertParser;
import com.lorvara.android.zface.parser.HospitalBasicDetailParser;
import com.lorvara.android.zface.parser.OrgDyncListParser;
import com.lorvara.android.zface.parser.OrgListParser;
import com.lorvara.android.zface.parser.PreferentialParser;
import com.lorvara.android.zface.parser.SaleItemListParser;
import com.lorvara.android.zface.parser.SaleItemParser;
import com.lorvara.android.zface.parser.UserInfoParser;
import com.lorvara.android.zface.parser.WaterfallsItemParser;
import com.lorvara.android.zface.utils.Commend;
import com.lorvara.android.zface.utils.GpsUtil;
import com.lorvara.android.zface.utils.Utils;

import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		TagAliasCallback, AMapLocationListener {

	/**
	 * Screen density scale factor, static so other classes can read it without an activity
	 * reference; it stays 1.0 until onCreate copies the real value from the display metrics.
	 */
	public static float density = 1.0f;
	/**
	 * Used as the back-stack name of every fragment transaction below, so all pushed screens share
	 * this one name.
	 */
	private final String TAG = "mainActivity";
	/**
	 * Sent as the sourcecode parameter when a device without a stored user id is registered in
	 * checkUserLogin.
	 */
	private static final String sourcecode = "Baidu";
	/**
	 * Image loader created once in onCreate; it is public, so code holding this activity can reuse
	 * the same configured instance.
	 */
	public FinalBitmap mFinalBitmap;
	public FinalDb mFinalDb;
	/**
	 * The "userInfo" preferences file; it stays null until a user getter or setUserInfo opens it.
	 * setNewMsg, getNewMsg, enableMyLocation and the callbacks dereference it without that check,
	 * so they rely on an earlier getter call such as the one inside checkUserLogin.
	 */
	public SharedPreferences sharedPreferences;

	TabHost tabHost;
	/**
	 * Badge image on the fifth tab's indicator that setNewMsg shows or hides.
	 */
	private ImageView imgUserNotication;
	/**
	 * Preference key holding the count of unseen notifications; setNewMsg writes 0 to clear it and
	 * otherwise only checks whether it is above zero.
	 */
	public static String SHARE_PREFERENCE_NEW_NOTICATION = "SHARE_PREFERENCE_NEW_NOTICATION";
	/**
	 * Broadcast action that shareCallbackReceiver listens for; each matching broadcast awards gold
	 * rule 8 through AddUserGoldLog.
	 */
	public static final String ACTION_SHARE_CALLBACK_RECEIVER = "com.lorvara.android.zface.share.callback.receiver";
	
	/**
	 * Location proxy created in onCreate, started in onResume, stopped in onPause, and released
	 * and nulled in onDestroy.
	 */
	private LocationManagerProxy mAMapLocManager = null;
	/**
	 * Last fix from the platform-listener overload of onLocationChanged.
	 */
	private Location mLocation;
	/**
	 * Last fix from the AMap overload, which also provides the city saved as LocalCity.
	 */
	private AMapLocation mAmapLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		density = this.getResources().getDisplayMetrics().density;
		// Creates the database helper before any screen can reach mFinalDb.
		mFinalDb = FinalDb.create(this);

		mFinalBitmap = FinalBitmap.create(this);
		// Keeps decoded bitmaps from being recycled right away and shows empty_photo while an
		// image loads.
		mFinalBitmap.configRecycleImmediately(false);
		mFinalBitmap.configLoadingImage(R.drawable.empty_photo);
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		//打开GPS
		GpsUtil.openOrCloseGps(this);
		ShareSDK.initSDK(this);
		// 友盟统计
		MobclickAgent.onError(this);
		// Set before update() so the update check is allowed on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		UmengUpdateAgent.update(this);
		// 极光推送
		JPushInterface.init(this.getApplicationContext());
		// Registers the device id as the push alias with no tags; the result comes back to
		// gotResult on this activity.
		JPushInterface.setAliasAndTags(this.getApplicationContext(),
				Utils.getDeviceId(this), null, this);

		// Must run before setNewMsg at the end of onCreate, because getLoginUserId inside it opens
		// sharedPreferences, which setNewMsg reads without a null check. On a first run it also
		// starts device registration in the background.
		checkUserLogin();
		
		// setup() is required for a TabHost looked up by id rather than hosted by a TabActivity,
		// and it must come before any addTab call.
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		tabHost.setup();
		View lay01 = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		View lay02 = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		// The third indicator uses a different layout, and the code below sets no label or icon on
		// it.
		View lay03 = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator_qr, null);
		View lay04 = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);
		View lay05 = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, null);

		// Only the fifth indicator's notification image is kept, because only that tab shows the
		// unread badge.
		imgUserNotication = (ImageView) lay05.findViewById(R.id.imgNotication);
		((TextView) lay01.findViewById(R.id.textView1)).setText("咨询");
		((TextView) lay02.findViewById(R.id.textView1)).setText("机构");
		((TextView) lay04.findViewById(R.id.textView1)).setText("专家");
		((TextView) lay05.findViewById(R.id.textView1)).setText("个人");
		((TextView) lay01.findViewById(R.id.textView1))
				.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.btn_main_tab_consult_selector, 0, 0);
		((TextView) lay02.findViewById(R.id.textView1))
				.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.btn_main_tab_org_selector, 0, 0);
		((TextView) lay04.findViewById(R.id.textView1))
				.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.btn_main_tab_set_selector, 0, 0);

		((TextView) lay05.findViewById(R.id.textView1))
				.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.btn_main_tab_homepage_selector, 0, 0);

		// Specs tab01 to tab05 map to content ids tab1 to tab5 in this order. The listener below
		// relies on these ids, and setShowYouHui and onResume rely on the indexes (3 is tab04, 4
		// is tab05).
		tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(lay01)
				.setContent(R.id.tab1));
		tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(lay02)
				.setContent(R.id.tab2));
		tabHost.addTab(tabHost.newTabSpec("tab03").setIndicator(lay03)
				.setContent(R.id.tab3));// 贴吧
		tabHost.addTab(tabHost.newTabSpec("tab04").setIndicator(lay04)
				.setContent(R.id.tab4));
		tabHost.addTab(tabHost.newTabSpec("tab05").setIndicator(lay05)
				.setContent(R.id.tab5));
		// The first tab is traced by hand because the change listener is attached only afterwards
		// and so does not fire for this selection.
		tabHost.setCurrentTab(0);
		addUserTrace("咨询");
		// Each tab switch posts one trace with that tab's page name; an id outside tab01 to tab05
		// posts nothing.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {

				if (tabId.equals("tab01"))
					addUserTrace("咨询");
				else if (tabId.equals("tab02"))
					addUserTrace("机构");
				else if (tabId.equals("tab03"))
					addUserTrace("整吧");
				else if (tabId.equals("tab04"))
					addUserTrace("专家");
				else if (tabId.equals("tab05"))
					addUserTrace("个人");
			}
		});

		// Reads a remote config flag, and a value of "0" blocks the app with a dialog that
		// finishes the activity.
		checkVerf();
		// Shows the badge if a count above zero was left over from an earlier session.
		setNewMsg(false);
		// Paired with unregisterReceiver in onDestroy.
		regShareCallbackReceiver();
		
	}

	/**
	 * Brings the badge in line with the stored count. With isClear it commits 0 and hides the
	 * badge; otherwise any count above zero shows it (3 shows it, while 0 or a missing key hides
	 * it).
	 */
	public void setNewMsg(boolean isClear) {
		if (isClear) {
			sharedPreferences.edit()
					.putInt(SHARE_PREFERENCE_NEW_NOTICATION, 0).commit();
			imgUserNotication.setVisibility(View.GONE);
		} else {
			int newNotication = sharedPreferences.getInt(
					SHARE_PREFERENCE_NEW_NOTICATION, 0);
			if (newNotication > 0)
				imgUserNotication.setVisibility(View.VISIBLE);
			else
				imgUserNotication.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Replaces the stored intent so that onResume's getIntent() sees this intent's
		// IsMsgReceiver extra and switches to the personal tab.
		setIntent(intent);
		// Refreshes the badge, since the new intent may follow a notification that raised the
		// stored count.
		setNewMsg(false);
	}

	/**
	 * Returns the stored unseen count, or 0 if it was never written; unlike the user getters it
	 * does not open sharedPreferences itself.
	 */
	public int getNewMsg() {
		return sharedPreferences.getInt(
				SHARE_PREFERENCE_NEW_NOTICATION, 0);
	}

	/**
	 * 检查用户是否登陆，未登录时自动注册登录
	 * 
	 * @return 用户Id，-1表示未登录
	 */
	public synchronized String checkUserLogin() {
		// A stored id of "-1", the getter's default, means this device has never completed
		// registration.
		String userId = getLoginUserId();
		String imei = Utils.getDeviceId(this);
		// Registration is asynchronous, so for a new device this method still returns "-1" and
		// MyLoginCallBack saves the real id later. A returning user instead gets gold rule 2
		// logged on every call.
		if (userId.equals("-1")) {
			BaseAjaxParams ajaxParams = new BaseAjaxParams();
			// Registration sends id "0" together with the device id as uuid; the reply is parsed
			// by UserInfoParser in MyLoginCallBack.
			ajaxParams.put("id", "0");
			ajaxParams.put("uuid", imei);
			ajaxParams.put("sourcecode", sourcecode);

			FinalHttp finalHttp = new FinalHttp();

			finalHttp.get("http://api.app.example:81/androidv10/default.aspx",
					ajaxParams, new MyLoginCallBack());
		} else
			AddUserGoldLog(2, 0, 0);

		return userId + "";
	}

	/**
	 * Opens "userInfo" on first use; every user getter repeats this check so any of them can be
	 * the first one called.
	 */
	public String getLoginUserId() {
		if (sharedPreferences == null)
			sharedPreferences = this.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
		return sharedPreferences.getString("userId", "-1");
	}

	public int getUserState() {
		if (sharedPreferences == null)
			sharedPreferences = this.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
		// -10 comes back when no registration state was ever stored, which sets it apart from any
		// state the server has sent.
		return sharedPreferences.getInt("userRegState", -10);
	}

	public String getUserName() {
		if (sharedPreferences == null)
			sharedPreferences = this.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no name has been stored yet.
		return sharedPreferences.getString("userName", "");
	}

	public String getUserHeadImg() {
		if (sharedPreferences == null)
			sharedPreferences = this.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
		return sharedPreferences.getString("userHeadImg", "");
	}
	public String getUserPhone() {
		if (sharedPreferences == null)
			sharedPreferences = this.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
		return sharedPreferences.getString("userphone", "");
	}
	/**
	 * Stores the four profile fields, committing after each put, and then broadcasts the
	 * updUserinfo action so listeners can refresh. The broadcast is sent only after all four
	 * commits.
	 */
	public void setUserInfo(int state, String userHeadImg, String userName,String userphone) {
		if (sharedPreferences == null)
			sharedPreferences = this.getSharedPreferences("userInfo",
					Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("userRegState", state).commit();
		editor.putString("userHeadImg", userHeadImg).commit();
		editor.putString("userName", userName).commit();
		editor.putString("userphone", userphone).commit();
		Intent mIntent = new Intent("com.lorvara.android.zface.updUserinfo");
		sendBroadcast(mIntent);
	}

	private void checkVerf() {
		// getConfigParams returns the locally cached value, and updateOnlineConfig refreshes it
		// afterwards, so a changed flag takes effect only on a later launch.
		String isOn = MobclickAgent.getConfigParams(this, "isPassDute");
		MobclickAgent.updateOnlineConfig(this);
		if (isOn.equals("0")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Back cannot dismiss the dialog, and both the button and the cancel listener finish
			// the activity, so the app cannot be used while the flag is "0".
			builder.setCancelable(false);
			builder.setTitle("软件过期");
			builder.setMessage("您的软件已到期，请付费");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					MainActivity.this.finish();
				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					MainActivity.this.finish();
				}
			});
			builder.show();
		}
	}

	/**
	 * 切换到第四个底部标签页
	 */
	public void setShowYouHui() {
		// Switching tabs this way also fires the tab listener, which posts the tab04 trace.
		tabHost.setCurrentTab(3);
	}

	/**
	 * Pattern shared by the add* methods below: trace the page, build the fragment and give it its
	 * data before the transaction, then add it on top of android.R.id.tabhost. The tabs stay
	 * underneath, and Back removes only the new screen.
	 */
	public void addFragmentOfAppointment(
			HospitalBasicDetailParser.HospitalBasicDetail hospitalBasicDetail) {
		addUserTrace("在线预约");
		FmAppointmentFragment mFmAppointmentFragment = new FmAppointmentFragment();
		mFmAppointmentFragment.setData(hospitalBasicDetail);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		// The four animations are enter, exit, pop-enter and pop-exit, so the screen slides in
		// from the side and the motion reverses on Back.
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		// Without the back-stack entry, Back would find a count of zero in onKeyUp and offer to
		// quit the app instead of closing this screen.
		fragmentTransaction.addToBackStack(TAG);
		// add, not replace, leaves the screens below alive, so several pushed screens can be
		// stacked and popped one at a time.
		fragmentTransaction.add(android.R.id.tabhost, mFmAppointmentFragment);
		fragmentTransaction.commit();

	}

	public void addFragmentOfSearchOrgList() {
		// Search screens use the fade animations instead of the sliding ones.
		addUserTrace("机构搜索");
		FmOrgListSearchFragment mFmOrgListSearchFragment = new FmOrgListSearchFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmOrgListSearchFragment);
		fragmentTransaction.commit();

	}

	public void addFragmentOfSearchExpertList() {
		// Same fade transaction as the organization search, but for expert search.
		addUserTrace("专家搜索");
		FmExpertListSearchFragment mFmExpertListSearchFragment = new FmExpertListSearchFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmExpertListSearchFragment);
		fragmentTransaction.commit();

	}

	public void addFragmentOfStatement() {
		// Posts two traces per open: one here and a second inside addFragmentOfWebView, which adds
		// the URL and title.
		addUserTrace("声明");
		addFragmentOfWebView("http://api.app.example:81/api/statement.aspx", "声明");

	}

	public void addFragmentOfUserInfo() {
		addUserTrace("修改信息（用户）");
		// Unlike addFmUserInfoFragment, this editing screen is created without any setData call.
		FmRepUserInfoFragment mFmRepUserInfoFragment = new FmRepUserInfoFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmRepUserInfoFragment);
		fragmentTransaction.commit();

	}
	public void addFmUserInfoFragment(int totalGoldNum,int myAttNum) {
		// The total gold and follow count are set on the fragment before it is attached.
		addUserTrace("个人中心信息（用户）");
		FmUserInfoFragment mFmUserInfoFragment = new FmUserInfoFragment();
		mFmUserInfoFragment.setData(totalGoldNum, myAttNum);
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmUserInfoFragment);
		fragmentTransaction.commit();

	}

	public void addFmMyAppointmentFrgment() {
		// Opens the user's appointment list with no data passed in.
		addUserTrace("我的预约");
		FmMyAppointmentFrgment mFmMyAppointmentFrgment = new FmMyAppointmentFrgment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmMyAppointmentFrgment);
		fragmentTransaction.commit();

	}

	/**
	 * Starts FmMapViewLocationFragment as an activity through an Intent rather than a fragment
	 * transaction, so it is not on this activity's back stack. hid + "" turns a null hid into the
	 * text "null".
	 */
	public void addFragmentOfMapViewLocation(String hid, String title) {
		addUserTrace("医院位置");
		Intent intent = new Intent(this, FmMapViewLocationFragment.class);
		intent.putExtra("hid", hid + "");
		intent.putExtra("title", title);
		startActivity(intent);

	}

	public void addFragmentOfAttentionHisList() {
		// Opens the follow list with the slide animations and no data.
		addUserTrace("我的关注");
		FmAttentionListFragment mFmAttentionListFragment = new FmAttentionListFragment();
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmAttentionListFragment);
		fragmentTransaction.commit();
	}

	public void addFragmentOfMyTieZhi() {
		// Opens the user's own posts screen; the waterfall version has its own method further
		// down.
		addUserTrace("我的帖子");
		FmMyTieZhiFragment mFmMyTieZhiFragment = new FmMyTieZhiFragment();
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmMyTieZhiFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Shows url in a web view screen; this overload never sets canShare, so the fragment's own
	 * default applies.
	 */
	public void addFragmentOfWebView(String url, String title) {
		addUserTrace("文章：" + title + ",地址：" + url);
		FmWebViewFragment mFmWebViewFragment = new FmWebViewFragment();
		mFmWebViewFragment.setData(url, title);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmWebViewFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Identical to the two-argument overload except that canShare is assigned from isshare before
	 * setData.
	 */
	public void addFragmentOfWebView(String url, String title,boolean isshare) {
		addUserTrace("文章：" + title + "，地址：" + url);
		FmWebViewFragment mFmWebViewFragment = new FmWebViewFragment();
		mFmWebViewFragment.canShare=isshare;
		mFmWebViewFragment.setData(url, title);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmWebViewFragment);
		fragmentTransaction.commit();
	}

	/**
	 * The list position is given to the fragment together with the expert.
	 */
	public void addFragmentOfDaKa(ExpertParser.ExpertModel item, int position) {

		addUserTrace("专家美丽评估");
		FmDaKaFragment mFmDaKaFragment = new FmDaKaFragment();
		mFmDaKaFragment.setData(item, position);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmDaKaFragment);
		fragmentTransaction.commit();

	}

	/**
	 * The argument is typed Object and passed through unchanged, so the accepted types are decided
	 * by FmConsultOnlineFormFragment.setData.
	 */
	public void addFragmentOfOnlineConsult(Object object) {

		addUserTrace("咨询（与医院沟通中）");
		FmConsultOnlineFormFragment mFmConsultOnlineFormFragment = new FmConsultOnlineFormFragment();
		mFmConsultOnlineFormFragment.setData(object);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmConsultOnlineFormFragment);
		fragmentTransaction.commit();

	}

	/**
	 * The calling detail fragment is handed to the send screen through setParentFragment, so the
	 * send screen holds a reference back to it.
	 */
	public void addFragmentOfSendPlacard(FMMainTab03DetailFragment fm,
			DCListParser.DCListModel parentInfo) {
		addUserTrace("发帖");
		FmSendPlacardFragment mFmSendPlacardFragment = new FmSendPlacardFragment();
		mFmSendPlacardFragment.setData(parentInfo);
		mFmSendPlacardFragment.setParentFragment(fm);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);

		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmSendPlacardFragment);
		fragmentTransaction.commit();

	}

	public void addFragmentOfPromp() {

		// Guide screen added with fades; it goes on the back stack like any other screen, so Back
		// closes it.
		addUserTrace("引导");
		FmPromptFragment mFmPromptFragment = new FmPromptFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmPromptFragment);
		fragmentTransaction.commit();

	}

	/**
	 * Uses the scale pop animations for both entering and leaving, unlike the side-slide and fade
	 * pairs used elsewhere.
	 */
	public void addFragmentOfAskYindao() {

		addUserTrace("快问引导");
		FmAskYindaoFragment mFmAskYindaoFragment = new FmAskYindaoFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.scale_pop,
				R.anim.scale_pop_cancel, R.anim.scale_pop,
				R.anim.scale_pop_cancel);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmAskYindaoFragment);
		fragmentTransaction.commit();

	}

	/**
	 * The image url is handed over through setUrl before the fragment is attached.
	 */
	public void addFragmentOfPhoto(String url) {

		addUserTrace("图片预览");
		FmPhotoFragment mFmPhotoFragment = new FmPhotoFragment();
		mFmPhotoFragment.setUrl(url);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmPhotoFragment);
		fragmentTransaction.commit();

	}

	public void addFragmentOfAbout() {

		// Like the statement page, this open posts two traces, the second from
		// addFragmentOfWebView.
		addUserTrace("关于我们");
		addFragmentOfWebView("http://api.app.example:81/api/aboutus.aspx", "关于我们");

	}

	public void addFragmentOfSuggestion() {

		// Feedback form opened with fades and no data.
		addUserTrace("意见建议");
		FmSuggestionFragment mFmSuggestionFragment = new FmSuggestionFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmSuggestionFragment);
		fragmentTransaction.commit();

	}

	/**
	 * The consult list item picked on the home screen is passed to the books fragment.
	 */
	public void addFragmentOfBooks(ConsultListParser.ConsultListItemModel item) {

		addUserTrace("首页项目");
		FmBooksFragment mFmBooksFragment = new FmBooksFragment();
		mFmBooksFragment.setData(item);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmBooksFragment);
		fragmentTransaction.commit();

	}

	public void addFragmentOfMessage() {

		// Opens the message list; this method does not clear the unread count, which only
		// setNewMsg(true) does.
		addUserTrace("我的消息");
		FmMessageFragment mFmMessageFragment = new FmMessageFragment();
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmMessageFragment);
		fragmentTransaction.commit();

	}

	public void addFragmentOfAppointmentHisList() {
		// Appointment history uses the slide pair and receives no data.
		addUserTrace("预约记录");
		FmAppointHistoryFragment mFmAppointHistoryFragment = new FmAppointHistoryFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmAppointHistoryFragment);
		fragmentTransaction.commit();

	}

	/**
	 * The organization model goes to the dynamics fragment before it is attached.
	 */
	public void addFragmentOfCompanyDync(OrgListParser.OrgListModel info) {
		addUserTrace("公司动态");
		FmCompanyDyncFragment mFmCompanyDyncFragment = new FmCompanyDyncFragment();
		mFmCompanyDyncFragment.setData(info);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmCompanyDyncFragment);
		fragmentTransaction.commit();
	}

	public void addFragmentOfSettting() {
		// Settings screen opened with fades.
		addUserTrace("设置");
		FmMainSetFragment mFmMainSetFragment = new FmMainSetFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmMainSetFragment);
		fragmentTransaction.commit();
	}

	/**
	 * The command model from the thread detail is handed to the reply screen.
	 */
	public void addFragmentOfSubTie(DCListDetailCommandParser.DCListDetailCommandModel commandInfo) {
		addUserTrace("跟帖");
		FmSubDetailPlaceFragment mFmSubDetailPlaceFragment = new FmSubDetailPlaceFragment();
		mFmSubDetailPlaceFragment.setData(commandInfo);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmSubDetailPlaceFragment);
		fragmentTransaction.commit();
	}

	public void addFragmentOfConsultHistory() {
		// Consult history screen with no data.
		addUserTrace("我的咨询");
		FmConsultHistoryFragment mFmConsultHistoryFragment = new FmConsultHistoryFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction
				.add(android.R.id.tabhost, mFmConsultHistoryFragment);
		fragmentTransaction.commit();
	}

	public void addFragmentOfTopApp() {
		// Posts two traces per open, one here and one in addFragmentOfWebView.
		addUserTrace("精品推荐");
		addFragmentOfWebView("http://api.app.example:81/api/recommended.aspx", "精品推荐");
	}

	/**
	 * Posts a detailed trace and then a second one from addFragmentOfWebView for the same page.
	 */
	public void addFragmentOfBookDetail(String url, String title) {
		addUserTrace("首页项目详情，标题：" + title + "，地址：" + url);
		addFragmentOfWebView(url, title);

	}

	public void addFragmentOfActyDetail(OrgDyncListParser.OrgDyncListModel item) {
		// Uses the same trace name as addFragmentOfActy, so the detail and list screens look the
		// same in the trace log.
		addUserTrace("美丽圈");
		FmActyDetailFragment mFmActyDetailFragment = new FmActyDetailFragment();
		mFmActyDetailFragment.setModel(item);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmActyDetailFragment);
		fragmentTransaction.commit();
	}

	public void addFragmentOfActy() {
		// List counterpart of addFragmentOfActyDetail with the same trace name.
		addUserTrace("美丽圈");
		FmActyFragment mFmActyFragment = new FmActyFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmActyFragment);
		fragmentTransaction.commit();
	}

	/**
	 * orgInfo must be non-null, because its showName and id are read for the trace before the
	 * fragment exists; null throws a NullPointerException here and nothing is shown.
	 */
	public void addFragmentOfOrgDetailFragment(OrgListParser.OrgListModel orgInfo) {
		addUserTrace("机构详情:医院名称：" + orgInfo.showName + "(" + orgInfo.id + ")");
		FmOrgDetailFragment mFmOrgDetailFragment = new FmOrgDetailFragment();
		mFmOrgDetailFragment.setModel(orgInfo);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmOrgDetailFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Same non-null requirement on orgInfo as the other hospital screens, since the trace reads
	 * showName and id.
	 */
	public void addFmHosptialBasicDetailFragment(OrgListParser.OrgListModel orgInfo) {
		addUserTrace("机构详情基本信息:医院名称：" + orgInfo.showName + "(" + orgInfo.id + ")");
		FmHosptialBasicDetailFragment mFmHosptialBasicDetailFragment = new FmHosptialBasicDetailFragment();
		mFmHosptialBasicDetailFragment.setModel(orgInfo);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmHosptialBasicDetailFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Shares its trace text with addFragmentOfOrgDetailFragment, so the two screens are not told
	 * apart in the trace log.
	 */
	public void addFmHosptialMainDetailFragment(OrgListParser.OrgListModel orgInfo) {
		addUserTrace("机构详情:医院名称：" + orgInfo.showName + "(" + orgInfo.id + ")");
		FmHosptialMainDetailFragment mFmHosptialMainDetailFragment = new FmHosptialMainDetailFragment();
		mFmHosptialMainDetailFragment.setModel(orgInfo);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmHosptialMainDetailFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Hospital case list; orgInfo must be non-null for the trace.
	 */
	public void addFmHosptialCaseListFragment(OrgListParser.OrgListModel orgInfo) {
		addUserTrace("机构案列列表:医院名称：" + orgInfo.showName + "(" + orgInfo.id + ")");
		FmHosptialCaseListFragment mFmHosptialCaseListFragment = new FmHosptialCaseListFragment();
		mFmHosptialCaseListFragment.setModel(orgInfo);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmHosptialCaseListFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Hospital comment list; orgInfo must be non-null for the trace.
	 */
	public void addFmHosptialCommentListFragment(OrgListParser.OrgListModel orgInfo) {
		addUserTrace("机构评论列表:医院名称：" + orgInfo.showName + "(" + orgInfo.id + ")");
		FmHosptialCommentListFragment mFmHosptialCommentListFragment = new FmHosptialCommentListFragment();
		mFmHosptialCommentListFragment.setModel(orgInfo);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmHosptialCommentListFragment);
		fragmentTransaction.commit();
	}

	public void addFragmentOfConsultForm() {
		// Quick question form opened with fades and no data.
		addUserTrace("快问");
		FmConsultFormFragment mFmConsultFormFragment = new FmConsultFormFragment();
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmConsultFormFragment);
		fragmentTransaction.commit();
	}

	/**
	 * classifInfo must be non-null because its classname is read for the trace before the fragment
	 * is built.
	 */
	public void addFragmentOfZFaceDetail(DCListParser.DCListModel classifInfo) {
		addUserTrace("贴吧主贴列表：" + classifInfo.classname);
		FMMainTab03DetailFragment mFMMainTab03DetailFragment = new FMMainTab03DetailFragment();
		mFMMainTab03DetailFragment.setData(classifInfo);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFMMainTab03DetailFragment);
		fragmentTransaction.commit();
	}

	/**
	 * The id string goes straight to setID without being checked.
	 */
	public void addFragmentOfCommentList(String id) {
		addUserTrace("文章评论");
		FmCommentListFragment mFmCommentListFragment = new FmCommentListFragment();
		mFmCommentListFragment.setID(id);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out, R.anim.umeng_socialize_fade_in,
				R.anim.umeng_socialize_fade_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmCommentListFragment);
		fragmentTransaction.commit();

	}

	/**
	 * currentIndex is the starting position within mList and is also included in the trace. The
	 * screen enters from the bottom and, on Back, leaves the same way.
	 */
	public void addFragmentOfGCViewDetail(List<String> mList, int currentIndex) {
		addUserTrace("整形美容，当前页：" + currentIndex);
		FmGCViewDetailFragment mFmGCViewDetailFragment = new FmGCViewDetailFragment();
		mFmGCViewDetailFragment.setData(mList, currentIndex);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(
				R.anim.umeng_socialize_slide_in_from_bottom, R.anim.push_left_out,
				R.anim.push_right_in, R.anim.umeng_socialize_slide_out_from_bottom);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmGCViewDetailFragment);
		fragmentTransaction.commit();

	}

	/**
	 * Sub-view screen opened with the slide pair and no data.
	 */
	public void addFragmentOfGCSubViewDetail() {

		addUserTrace("整形美容");
		FmDCViewSubFragment mFmDCViewSubFragment = new FmDCViewSubFragment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmDCViewSubFragment);
		fragmentTransaction.commit();

	}

	/**
	 * The expert model is passed to the detail fragment.
	 */
	public void addFragmentExpertDetail(ExpertParser.ExpertModel item) {
		addUserTrace("专家详情");
		FmExpertDetailFragment mFmExpertDetailFragment = new FmExpertDetailFragment();
		mFmExpertDetailFragment.setData(item);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmExpertDetailFragment);
		fragmentTransaction.commit();
	}

	public void addFragmentPreferential() {
		// Promotion list opened with no data.
		addUserTrace("优惠活动");
		FmPreferentialFrgment mFmPreferentialFrgment = new FmPreferentialFrgment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmPreferentialFrgment);
		fragmentTransaction.commit();
	}

	/**
	 * The chosen promotion model is handed to the detail fragment.
	 */
	public void addFragmentPreferentialDetail(PreferentialParser.PreferentialModel info) {
		addUserTrace("优惠详情");
		FmPreferentialDetailFrgment mFmPreferentialDetailFrgment = new FmPreferentialDetailFrgment();
		mFmPreferentialDetailFrgment.setData(info);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmPreferentialDetailFrgment);
		fragmentTransaction.commit();
	}

	/**
	 * The sale item being booked goes to the appointment fragment.
	 */
	public void addFmMakeAppointmentFragment(SaleItemListParser.SaleItemListModel itemInfo) {
		addUserTrace("预约挂号");
		FmMakeAppointmentFragment mFmMakeAppointmentFragment = new FmMakeAppointmentFragment();
		mFmMakeAppointmentFragment.setData(itemInfo);
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmMakeAppointmentFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Both the sale item and the hospital id are handed to setData together.
	 */
	public void addFmSaleItemListFragment(SaleItemParser.SaleItemModel saleItemInfo,
			String hospitalId) {
		addUserTrace("特价项目列表");
		FmSaleItemListFragment mFmSaleItemListFragment = new FmSaleItemListFragment();
		mFmSaleItemListFragment.setData(saleItemInfo, hospitalId);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmSaleItemListFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Detail screen for one sale item.
	 */
	public void addFmSaleItemDetailFragment(SaleItemListParser.SaleItemListModel saleItemModel) {
		addUserTrace("特价项目详情");
		FmSaleItemDetailFragment mFmSaleItemDetailFragment = new FmSaleItemDetailFragment();
		mFmSaleItemDetailFragment.setData(saleItemModel);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmSaleItemDetailFragment);
		fragmentTransaction.commit();
	}

	/**
	 * Waterfall-style board list with no data.
	 */
	public void addFmWaterfallsFrgment() {
		addUserTrace("瀑布流贴吧");
		FmWaterfallsFrgment mFmWaterfallsFrgment = new FmWaterfallsFrgment();

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmWaterfallsFrgment);
		fragmentTransaction.commit();
	}

	/**
	 * The picked waterfall entry is passed to its detail screen.
	 */
	public void addFmWaterfallsDetailFrgment(DuitangInfo duitangInfo) {
		addUserTrace("瀑布流贴吧详情");
		FmWaterfallsDetailFrgment mFmWaterfallsDetailFrgment = new FmWaterfallsDetailFrgment();
		mFmWaterfallsDetailFrgment.setData(duitangInfo);

		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmWaterfallsDetailFrgment);
		fragmentTransaction.commit();
	}

	/**
	 * The waterfall item model goes to the post form.
	 */
	public void addFmWaterfallsSendPlacardFragment(
			WaterfallsItemParser.WaterfallsItemModel mWaterfallsItemModel) {
		addUserTrace("瀑布流发表帖子");
		FmWaterfallsSendPlacardFragment mFmWaterfallsSendPlacardFragment = new FmWaterfallsSendPlacardFragment();
		mFmWaterfallsSendPlacardFragment.setData(mWaterfallsItemModel);
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost,
				mFmWaterfallsSendPlacardFragment);
		fragmentTransaction.commit();
	}

	/**
	 * The user's own waterfall posts, opened with no data.
	 */
	public void addFmWaterfallTieZhiFragment() {
		addUserTrace("瀑布流我的帖子");
		FmWaterfallTieZhiFragment mFmWaterfallTieZhiFragment = new FmWaterfallTieZhiFragment();
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmWaterfallTieZhiFragment);
		fragmentTransaction.commit();
	}

	/**
	 * The hospital to be rated is passed to the rating fragment.
	 */
	public void addFmMyNeedCommentFrgment(OrgListParser.OrgListModel orgInfo) {
		addUserTrace("评价医院");
		FmMyNeedCommentFrgment mFmMyNeedCommentFrgment = new FmMyNeedCommentFrgment();
		mFmMyNeedCommentFrgment.setData(orgInfo);
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmMyNeedCommentFrgment);
		fragmentTransaction.commit();
	}

	/**
	 * goldNum is forwarded as a string and is not parsed here.
	 */
	public void addFragmentUSFragment(String goldNum) {
		addUserTrace("我的美金");
		FmUSFragment mFmUSFragment = new FmUSFragment();
		mFmUSFragment.setData(goldNum);
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmUSFragment);
		fragmentTransaction.commit();

	}

	/**
	 * Share screen for the gold balance; goldNum is forwarded unchanged.
	 */
	public void addFmUSShareFragment(String goldNum) {
		addUserTrace("我的美金分享");
		FmUSShareFragment mFmUSShareFragment = new FmUSShareFragment();
		mFmUSShareFragment.setData(goldNum);
		FragmentTransaction fragmentTransaction = this
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.push_left_in,
				R.anim.push_left_out, R.anim.push_right_in,
				R.anim.push_right_out);
		fragmentTransaction.addToBackStack(TAG);
		fragmentTransaction.add(android.R.id.tabhost, mFmUSShareFragment);
		fragmentTransaction.commit();

	}

	/**
	 * Falls back to the stored id when given null or an empty string, then requests the profile
	 * from the forum server; CallBackGetUserInfo stores whatever comes back.
	 */
	public void loadUserInfo(String userId) {
		if (userId == null || "".equals(userId))
			userId = getLoginUserId();

		BaseAjaxParams aj = new BaseAjaxParams();
		aj.put("userid", userId);
		FinalHttp finalHttp = new FinalHttp();
		finalHttp.get("http://forum.app.example/GetUsernameByUseridServlet", aj,
				new CallBackGetUserInfo());
	}
	/**
	 * Parses the JSON reply by hand and always finishes with setUserInfo, whether or not parsing
	 * succeeded.
	 */
	private class CallBackGetUserInfo extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			// An empty anonymous BaseParser serves only as a holder for the status and error
			// fields.
			BaseParser mBaseParser=new BaseParser() {
			};
			String username="";
			String headimg="";
			String userphone="";
			// state is required, because getInt throws if it is absent, while the other fields
			// fall back to empty strings. If parsing stops early, the fields not yet read keep
			// their empty defaults and status keeps BaseParser's initial value.
			try {
				JSONObject jo=new JSONObject(t);
				mBaseParser.status=jo.getInt("state");
				mBaseParser.error=jo.optString("msg","");
				username=jo.optString("name","");
				userphone=jo.optString("userphone", "");
				headimg=jo.optString("headimg","");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a parse failure, so a malformed reply replaces the stored profile
			// with empty strings and still sends the updUserinfo broadcast.
			setUserInfo(mBaseParser.status, headimg, username,userphone); 
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Only adds a prefix to the message before handing it to the base handler; the stored
			// profile is left as it was.
			super.onFailure(t, errorNo, "MainActivity->CallBackGetUserInfo:"+strMsg);
		}
	}

	/**
	 * 登陆结果
	 */
	private class MyLoginCallBack extends AjaxCallBack<String> {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			// Shows the failure as a toast. The stored id stays "-1", so the next checkUserLogin
			// call sends the registration again.
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(MainActivity.this,
					"MainActivity->MyLoginCallBack:" + strMsg);
		}

		@Override
		public void onLoading(long count, long current) {
			// The onLoading and onStart overrides only delegate to the base class.
			super.onLoading(count, current);
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(String t) {
			// Order matters here: the new id is committed first because AddUserGoldLog reads it
			// back through getLoginUserId. Rule 1 is awarded only on this first-registration path.
			super.onSuccess(t);
			UserInfoParser.UserInfo userinfo = (UserInfoParser.UserInfo) new UserInfoParser()
					.parser(t);
			// sharedPreferences is already open here because checkUserLogin called getLoginUserId
			// before sending the request.
			sharedPreferences.edit().putString("userId", userinfo.userId)
					.commit();
			AddUserGoldLog(1, 0, 0);
			// The new id is passed explicitly, so the profile request does not depend on the
			// commit above having been read back.
			loadUserInfo(userinfo.userId);
		}
	}
	
	/**
	 * Posts the current user id and page name and passes no callback, so success and failure are
	 * both ignored. Until registration finishes, the id sent is "-1".
	 */
	private void addUserTrace(String pageName){
		Log.d("动作统计", pageName);
		String userId=getLoginUserId();
		AjaxParams aj=new AjaxParams();
		aj.put("userId", userId);
		aj.put("pageName", pageName);
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.post("http://api.app.example:81/androidv20/AddUserTrace.ashx", aj,null);
	}
	
	/**
	 * 记录美金变动，金额和备注按ruleId取自规则表
	 * ruleId:规则Id
	 * hospitalId:医院Id
	 * itemId:项目Id
	 */
	public void AddUserGoldLog(int ruleId,int hospitalId,int itemId){
		// ruleId counts from 1: the amount and remark come from index ruleId-1 of
		// Commend.ruleNumArr and Commend.ruleArr, so rule 8 from the share receiver reads index 7.
		// A ruleId of 0 or one past the arrays' length throws ArrayIndexOutOfBoundsException
		// before any request is sent.
		Log.d("美金",ruleId+"----");
		String userId=getLoginUserId();
		AjaxParams aj=new AjaxParams();
		aj.put("userId", userId);
		aj.put("goldNum", ""+Commend.ruleNumArr[ruleId-1]);
		// This method always sends usageMode "1", and hospitalId and itemId go as decimal strings,
		// with 0 when no hospital or item applies.
		aj.put("usageMode", "1");
		aj.put("ruleId", ruleId+"");
		aj.put("hospitalId", hospitalId+"");
		aj.put("itemId", itemId+"");
		aj.put("remark", Commend.ruleArr[ruleId-1]);
		FinalHttp finalHttp=new FinalHttp();
		finalHttp.post("http://api.app.example:81/androidv20/AddUserGoldLog.ashx", aj,new CallBackAddUserGoldLog());
	}
	/**
	 * On success it broadcasts the updUserUSANDATT action so listeners can refresh; on failure it
	 * only shows a toast, and the change is not retried.
	 */
	private class CallBackAddUserGoldLog extends AjaxCallBack<String>{
		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			Intent intent=new Intent("com.lorvara.android.zface.updUserUSANDATT");
			sendBroadcast(intent);
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Utils.Toast(MainActivity.this, "MainActivity->CallBackAddUserGoldLog:"+ strMsg);
		}
	}
	private BroadcastReceiver shareCallbackReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action so that only the share callback awards gold, even if the filter is
			// later widened.
			if(intent.getAction().equals(ACTION_SHARE_CALLBACK_RECEIVER)){
				Utils.Toast(MainActivity.this,"分享成功");
				// Every share broadcast adds another rule-8 entry; nothing here stops the same
				// share from being counted twice.
				AddUserGoldLog(8, 0, 0);
			}
		}
	};
	/**
	 * Registered in onCreate and unregistered in onDestroy, so shares are counted only while this
	 * activity exists.
	 */
	private void regShareCallbackReceiver(){
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction(ACTION_SHARE_CALLBACK_RECEIVER);
		registerReceiver(shareCallbackReceiver, intentFilter);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back with no pushed screens asks before finishing and consumes the key by returning
		// true. With screens on the stack, or for any other key, the default handling runs, which
		// for Back pops the top fragment.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
			if (backStackCount == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("退出提示");
				builder.setMessage("您确定要退出" + getString(R.string.app_name)
						+ "客户端吗?");

				builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishing here triggers onDestroy, which releases the receiver, the
						// sharing library and the location proxy.
						MainActivity.this.finish();
					}
				});
				// A null listener just dismisses the dialog and leaves the app running.
				builder.setNegativeButton("取消", null);
				builder.show();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause pairs with the resume call in onResume; location updates also stop
		// while the activity is hidden.
		MobclickAgent.onPause(this);
		disableMyLocation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extra is removed after use so that a later resume, for example returning from
		// another activity, does not force the personal tab (index 4) again.
		boolean IsMsgReceiver=getIntent().getBooleanExtra("IsMsgReceiver", false);
		if(IsMsgReceiver) {
			tabHost.setCurrentTab(4);
			getIntent().removeExtra("IsMsgReceiver");
		}
		MobclickAgent.onResume(this);
		// Location is requested only while no city is stored, as enableMyLocation checks.
		enableMyLocation();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases what onCreate set up: the sharing library, the share receiver and the location
		// proxy. The field is nulled so that disableMyLocation's null check skips it afterwards.
		ShareSDK.stopSDK(this);
		unregisterReceiver(shareCallbackReceiver);
		if (mAMapLocManager != null){
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
	}
	public void enableMyLocation(){
		// Requests fixes only while LocalCity is missing or empty, so once a city has been saved,
		// later resumes make no request. Updates use the "lbs" provider with a minimum interval of
		// 500000 ms (500 s) and a minimum distance of 10 m.
		String localCity=sharedPreferences.getString("LocalCity", "");
		if(localCity==null||"".equals(localCity)){
			mAMapLocManager.requestLocationUpdates(
					"lbs", 500000L, 10.0f, this);
		}
	}
	public void disableMyLocation(){
		// The null check covers calls made after onDestroy has released the proxy.
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Platform-listener overload; it only stores the fix.
		mLocation=location;
	}
	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Saves the reported city as LocalCity, which stops enableMyLocation from requesting on
		// later resumes. Updates already running continue until onPause removes them.
		mAmapLocation=location;
		// Calls GpsUtil.openOrCloseGps again, the same call onCreate made before the first
		// request.
		GpsUtil.openOrCloseGps(this);
		String localCity=mAmapLocation.getCity();
		sharedPreferences.edit().putString("LocalCity", localCity).commit();
	}
	@Override
	public void gotResult(int responseCode, String alias, Set<String> tags) {
		// The push alias result is only logged; a failed response code is not retried.
		Log.d("result","responseCode:"+responseCode+" alias:"+alias+" tags:"+tags);
		
	}
}
