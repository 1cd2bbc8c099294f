/*
 * Shows a stored gold amount as a row of digit images and lets the user share a screenshot of it.
 * onCreateView binds the digit views and sets the top padding from the screen height.
 * setData(String) stores the amount as text, and the overriding setData() paints each character
 * onto a view, last character first. The share button swaps to alternate backgrounds and takes a
 * screenshot named by the current time in milliseconds. It hands that image, with a message
 * containing the amount, to ShareUtil.showShare, then restores the backgrounds. The amount must be
 * stored before setData() runs, or the default "0" is used.
 */
package com.lorvara.android.zface.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.share.util.ShareUtil;
import com.lorvara.android.zface.utils.Commend;
import com.lorvara.android.zface.utils.ScreenShot;
import com.lorvara.android.zface.utils.Utils;

import java.util.Calendar;

public class FmUSShareFragment extends BaseFragment  implements View.OnClickListener{
	
	/**
	 * Digit slots filled right to left: num1 takes the last character of goldNum and num9 the
	 * first; numD1 and numD2 are only made visible once the amount has at least 4 or 7 characters.
	 */
	private TextView num1,num2,num3,num4,num5,num6,num7,num8,num9,numD1,numD2;
	/**
	 * Amount as a decimal string; its length (1 to 9) picks how many digit slots setData() fills,
	 * and it is also spliced into the share message.
	 */
	private String goldNum = "0";
	private ImageButton backImg;
	private LinearLayout mainRela;
	private ImageButton shareBtn;
	
	private LinearLayout goldNumLinear,goldMainLinear;
	
	public FmUSShareFragment() {
		
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_us_share_fragment,null);
		
		num1 = (TextView) view.findViewById(R.id.num1);
		num2 = (TextView) view.findViewById(R.id.num2);
		num3 = (TextView) view.findViewById(R.id.num3);
		num4 = (TextView) view.findViewById(R.id.num4);
		num5 = (TextView) view.findViewById(R.id.num5);
		num6 = (TextView) view.findViewById(R.id.num6);
		num7 = (TextView) view.findViewById(R.id.num7);
		num8 = (TextView) view.findViewById(R.id.num8);
		num9 = (TextView) view.findViewById(R.id.num9);
		numD1 = (TextView) view.findViewById(R.id.numD1);
		numD2 = (TextView) view.findViewById(R.id.numD2);
		
		// Raw screen height in pixels; only the padding bands below use it.
		float height = getResources().getDisplayMetrics().heightPixels;
		
		goldNumLinear = (LinearLayout) view.findViewById(R.id.goldNumLinear);
		goldMainLinear = (LinearLayout) view.findViewById(R.id.goldMainLinear);
		
		// Both paddings stay 0 for any height outside the three bands, for example below 800 or
		// above 1920.
		int paddingTopMain = 0;
		int paddingTopNum = 0;
		
		// top padding depends on the screen height
		if(height  > 0 && height  == 800){
			// Only a height of exactly 800 hits this band, and 801 to 1280 takes the next. For
			// example, 1920 falls in the last band, giving 140 for the main layout and 120 for the
			// number row.
			paddingTopMain = 90;
			paddingTopNum = 90;
		}else if(height > 800 && height <= 1280){
			paddingTopMain = 160;
			paddingTopNum = 140;
		}else if(height > 1280 && height <= 1920){
			paddingTopMain = 140;
			paddingTopNum = 120;
		}
		
		Log.e("heightPixels", height+"--"+paddingTopMain);
		
		// The paddings are applied before the view is returned, so the layout is offset from its
		// first layout pass.
		goldNumLinear.setPadding(0, paddingTopNum, 0, 0);
		goldMainLinear.setPadding(0, paddingTopMain, 0, 0);
		
		mainRela = (LinearLayout) view.findViewById(R.id.mainRela);
		shareBtn = (ImageButton) view.findViewById(R.id.shareBtn);
		
		backImg = (ImageButton)view.findViewById(R.id.backImg);
		
		// Both buttons route to onClick, which switches on the view id.
		backImg.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		
		return view;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareBtn://分享
			// Clicks are blocked while the sharing steps below run; they all run inside this one
			// call, so the button is enabled again before onClick returns.
			shareBtn.setClickable(false);
			// The alternate backgrounds are set before ScreenShot.shoot runs and are put back only
			// after showShare returns.
			shareBtn.setBackgroundResource(R.drawable.after_share_btn);
			mainRela.setBackgroundResource(R.drawable.after_share_us_bg);
			// The current time in milliseconds names the image, so a value of 123456 gives
			// 123456.jpg under Commend.IMAGE_PATH. The same name goes to shoot and is rebuilt into
			// the path passed to showShare, so the two must stay in step.
			String imgname = Calendar.getInstance().getTimeInMillis()+"";
			ScreenShot.shoot(mMainActivity,imgname);
			// The share text embeds goldNum as stored, so it reflects the last setData(String)
			// call or the default "0".
			ShareUtil.showShare(mMainActivity,false, null, "", "整吧", "分享美金：我用手机【整吧】，赚到了"+goldNum+"美元，有图有真相！我的闺蜜们都惊呆啦...手机点击下载整吧 http://download.example/ 自个密谋变美那些事儿。",Commend.IMAGE_PATH+imgname+".jpg","","");
			shareBtn.setBackgroundResource(R.drawable.before_share_btn);
			mainRela.setBackgroundResource(R.drawable.before_share_us_bg);
			shareBtn.setClickable(true);
			break;
		case R.id.backImg:
			// Pops the back stack at once instead of scheduling the pop.
			getFragmentManager().popBackStackImmediate();
			break;

		default:
			break;
		}
	}

	/**
	 * Only stores the text; nothing is drawn until setData() runs, and only lengths 1 to 9 produce
	 * any digits.
	 */
	public void setData(String goldNum){
		this.goldNum = goldNum;
	}
	
	/**
	 * Paints each character of goldNum as the drawable named num_ plus that character, looked up
	 * through Utils.getResoureId. It walks from the last character into num1 up to the first
	 * character into numN. For "1234": num1 shows num_4, num2 num_3, num3 num_2 and num4 num_1,
	 * and numD1 appears. Lengths of 0 or above 9 change nothing, and views are only ever made
	 * visible here, never hidden again.
	 */
	@Override
	protected void setData() {
		int len = goldNum.length();
		if(len == 1){
			num1.setVisibility(View.VISIBLE);
			num1.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum));
		}else if(len == 2){
			num1.setVisibility(View.VISIBLE);
			num2.setVisibility(View.VISIBLE);
			num1.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(1, 2)));
			num2.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(0, 1)));
		}else if(len == 3){
			num1.setVisibility(View.VISIBLE);
			num2.setVisibility(View.VISIBLE);
			num3.setVisibility(View.VISIBLE);
			num1.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(2, 3)));
			num2.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(1, 2)));
			num3.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(0, 1)));
		}else if(len == 4){
			num1.setVisibility(View.VISIBLE);
			num2.setVisibility(View.VISIBLE);
			num3.setVisibility(View.VISIBLE);
			num4.setVisibility(View.VISIBLE);
			// numD1 first appears with four characters and stays visible for every longer amount.
			numD1.setVisibility(View.VISIBLE);
			num1.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(3, 4)));
			num2.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(2, 3)));
			num3.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(1, 2)));
			num4.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(0, 1)));
		}else if(len == 5){
			num1.setVisibility(View.VISIBLE);
			num2.setVisibility(View.VISIBLE);
			num3.setVisibility(View.VISIBLE);
			num4.setVisibility(View.VISIBLE);
			num5.setVisibility(View.VISIBLE);
			numD1.setVisibility(View.VISIBLE);
			num1.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(4, 5)));
			num2.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(3, 4)));
			num3.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(2, 3)));
			num4.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(1, 2)));
			num5.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(0, 1)));
		}else if(len == 6){
			num1.setVisibility(View.VISIBLE);
			num2.setVisibility(View.VISIBLE);
			num3.setVisibility(View.VISIBLE);
			num4.setVisibility(View.VISIBLE);
			num5.setVisibility(View.VISIBLE);
			num6.setVisibility(View.VISIBLE);
			numD1.setVisibility(View.VISIBLE);
			num1.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(5, 6)));
			num2.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(4, 5)));
			num3.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(3, 4)));
			num4.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(2, 3)));
			num5.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(1, 2)));
			num6.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(0, 1)));
		}else if(len == 7){
			num1.setVisibility(View.VISIBLE);
			num2.setVisibility(View.VISIBLE);
			num3.setVisibility(View.VISIBLE);
			num4.setVisibility(View.VISIBLE);
			num5.setVisibility(View.VISIBLE);
			num6.setVisibility(View.VISIBLE);
			num7.setVisibility(View.VISIBLE);
			numD1.setVisibility(View.VISIBLE);
			// numD2 joins from seven characters on, so lengths 7 to 9 show both.
			numD2.setVisibility(View.VISIBLE);
			num1.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(6, 7)));
			num2.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(5, 6)));
			num3.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(4, 5)));
			num4.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(3, 4)));
			num5.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(2, 3)));
			num6.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(1, 2)));
			num7.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(0, 1)));
		}else if(len == 8){
			num1.setVisibility(View.VISIBLE);
			num2.setVisibility(View.VISIBLE);
			num3.setVisibility(View.VISIBLE);
			num4.setVisibility(View.VISIBLE);
			num5.setVisibility(View.VISIBLE);
			num6.setVisibility(View.VISIBLE);
			num7.setVisibility(View.VISIBLE);
			num8.setVisibility(View.VISIBLE);
			numD1.setVisibility(View.VISIBLE);
			numD2.setVisibility(View.VISIBLE);
			num1.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(7, 8)));
			num2.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(6, 7)));
			num3.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(5, 6)));
			num4.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(4, 5)));
			num5.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(3, 4)));
			num6.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(2, 3)));
			num7.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(1, 2)));
			num8.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(0, 1)));
		}else if(len == 9){
			num1.setVisibility(View.VISIBLE);
			num2.setVisibility(View.VISIBLE);
			num3.setVisibility(View.VISIBLE);
			num4.setVisibility(View.VISIBLE);
			num5.setVisibility(View.VISIBLE);
			num6.setVisibility(View.VISIBLE);
			num7.setVisibility(View.VISIBLE);
			num8.setVisibility(View.VISIBLE);
			num9.setVisibility(View.VISIBLE);
			numD1.setVisibility(View.VISIBLE);
			numD2.setVisibility(View.VISIBLE);
			// Nine characters is the largest length handled; num9 receives the first character.
			num1.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(8, 9)));
			num2.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(7, 8)));
			num3.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(6, 7)));
			num4.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(5, 6)));
			num5.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(4, 5)));
			num6.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(3, 4)));
			num7.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(2, 3)));
			num8.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(1, 2)));
			num9.setBackgroundResource(Utils.getResoureId(mMainActivity,"num_"+goldNum.substring(0, 1)));
		}
	}
	
}
