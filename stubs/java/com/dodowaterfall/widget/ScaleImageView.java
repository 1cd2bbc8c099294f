/*
 * Stands in for com.dodowaterfall.widget.ScaleImageView of the waterfall (瀑布流) view library that
 * no registry serves: own code from its caller (FmWaterfallsFrgment.StaggeredAdapter).
 */
package com.dodowaterfall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps the picture's ratio (setImageWidth/setImageHeight) at the width it is
 * given.
 */
public class ScaleImageView extends ImageView {
	private int mImageWidth;
	private int mImageHeight;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageWidth(int w) {
		mImageWidth = w;
		requestLayout();
	}

	public void setImageHeight(int h) {
		mImageHeight = h;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mImageWidth <= 0 || mImageHeight <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = mImageWidth;
		}
		int height = (int) ((float) width * mImageHeight / mImageWidth);
		setMeasuredDimension(width, height);
	}
}
