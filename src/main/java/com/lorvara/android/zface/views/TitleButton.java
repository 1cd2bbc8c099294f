/*
 * A title bar back control that holds a text button, an image button and two badge labels from one
 * inflated layout. setText and setImageDrawable choose which of the two back controls shows. Both
 * controls report clicks through the single OnClickListener, passing the clicked view so the
 * caller can tell them apart. The badge setters hide their label for empty input.
 */
package com.lorvara.android.zface.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorvara.android.zface.R;

public class TitleButton extends FrameLayout implements View.OnClickListener{
	private Context mContext;
	OnClickListener mListener;
	private Button btnBack;
	private ImageButton imgBtnBack;
	private TextView txtLeftTopUpdate, txtRightTopUpdate;

	public TitleButton(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public TitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}
	
	public void setClickListener(OnClickListener listener){
		mListener = listener;
	}
	
	public void initViews(){
		View v = LayoutInflater.from(mContext).inflate(R.layout.view_titlebutton, null);
		txtLeftTopUpdate = (TextView)v.findViewById(R.id.imgBtnTopLeftUpdate);
		txtRightTopUpdate = (TextView)v.findViewById(R.id.imgBtnTopRightUpdate);
		btnBack = (Button)v.findViewById(R.id.btnBack);
		imgBtnBack = (ImageButton)v.findViewById(R.id.imgBtnBack);
		btnBack.setOnClickListener(this);
		imgBtnBack.setOnClickListener(this);
		addView(v);
	}
	
	/**
	 * 显示，修改title左上角的显示数量
	 */
	public void setLeftTopUpdateText(String update){
		// Null or empty text hides the badge; any other text is shown as given.
		if(update == null || update.length() == 0){
			txtLeftTopUpdate.setVisibility(View.GONE);
		}else{
			txtLeftTopUpdate.setText(update);
			txtLeftTopUpdate.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * 右上角显示是否有更新
	 * 
	 * @param count
	 */
	public void setRightTopUpdateText(int count) {
		// Only 0 hides the badge. Any other count, negative included, is shown as text, so 5
		// becomes "5".
		if (count == 0) {
			txtRightTopUpdate.setVisibility(View.GONE);
		} else {
			
			txtRightTopUpdate.setText(count + "");
			txtRightTopUpdate.setVisibility(View.VISIBLE);
		}
	}
	
	public void setText(String txt){
		btnBack.setText(txt);
		btnBack.setVisibility(View.VISIBLE);
		// INVISIBLE keeps the image button's space in the layout, whereas setImageDrawable uses
		// GONE for the text button.
		imgBtnBack.setVisibility(View.INVISIBLE);
	}
	
	public void setImageDrawable(int resID){
		imgBtnBack.setImageResource(resID);
		btnBack.setVisibility(View.GONE);
		imgBtnBack.setVisibility(View.VISIBLE);
	}
	
	public void showBack(){
		btnBack.setVisibility(View.INVISIBLE);
		imgBtnBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before setClickListener is called are dropped.
		if(mListener != null){
			mListener.onItemClick(v);
		}
	}
	
	public interface OnClickListener{
		void onItemClick(View v);
	}
	
}
