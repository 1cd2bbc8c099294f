/*
 * Wraps ViewFlipper so that each showNext or showPrevious call reports the child now on screen to
 * one optional listener, which is set through setListenerViewFlipperChange.
 */
package com.lorvara.android.zface.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

public class ExFViewFlipper extends ViewFlipper{

	
	OnListenerViewFlipperChange mOnListenerViewFlipperChange;
	public ExFViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public void showNext() {
		super.showNext();
		// The flip happens first, so getCurrentView already returns the new child. With no
		// listener set, the flip still happens but nothing is reported.
		if(mOnListenerViewFlipperChange!=null){
			mOnListenerViewFlipperChange.onChangeView(getCurrentView());
		}
	}
	@Override
	public void showPrevious() {
		super.showPrevious();
		if(mOnListenerViewFlipperChange!=null){
			mOnListenerViewFlipperChange.onChangeView(getCurrentView());
		}
	}
	public void setListenerViewFlipperChange(OnListenerViewFlipperChange listener){
		mOnListenerViewFlipperChange=listener;
	}
	
	/**
	 * 添加一个子视图
	 * @param view
	 */
	public void addViews(View view){
		this.addView(view);
	}
	
	public interface OnListenerViewFlipperChange{
		void onChangeView(View v);
	}
}
