/*
 * Lays its children out in one horizontal row, each measured to this view's width, and pages
 * between them by touch. onInterceptTouchEvent takes a gesture from a child once the finger passes
 * the touch slop, and onTouchEvent then drags the scroll offset. On release, snapToScreen picks a
 * page by fling speed or by the nearest half page and starts a Scroller animation, which
 * computeScroll plays frame by frame. mCurScreen is the page that layout, touch handling and
 * snapping share; the listener hears only changes of it.
 */
package com.lorvara.android.zface.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The guide's horizontal pages: the children sit side by side, each as wide as this view, and a
 * drag or fling settles on one page.
 */
public class MyScrollLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second past which a release turns the page instead of settling on
	 * the nearest one; the units come from computeCurrentVelocity(1000) below.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/**
	 * Index of the page settled on last; onLayout scrolls back to it after a size change, and the
	 * fling rules step from it.
	 */
	private int mCurScreen = 0;
	private float mLastMotionX;
	private boolean mIsBeingDragged;

	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child gets exactly this view's width, so page i starts at i * getWidth(), the
		// offset that the drag clamp and snapToScreen compute with; the height spec passes through
		// unchanged.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
		if (changed) {
			// After a size change the old offset would land inside a page, so the view scrolls to
			// the current page at the new width.
			scrollTo(mCurScreen * getWidth(), 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			// A down during a running snap is taken at once, so the user can catch a page in
			// flight; otherwise the child keeps the touch until a move passes the slop.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - mLastMotionX) > mTouchSlop) {
				mIsBeingDragged = true;
				// Moving the anchor here keeps the slop distance from showing as a jump when
				// onTouchEvent starts dragging.
				mLastMotionX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left raises scrollX: last x 300, now 280 gives 20 more pixels of
			// scroll.
			int scrollX = getScrollX() + (int) (mLastMotionX - x);
			mLastMotionX = x;
			// Dragging stops at the first and the last page.
			scrollX = Math.max(0, Math.min(scrollX, (getChildCount() - 1) * getWidth()));
			scrollTo(scrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// A positive velocity is a rightward fling, which goes back a page. A slow release
			// rounds to the nearest page: with width 1080, scrollX 1700 gives (1700 + 540) / 1080
			// = 2, and scrollX 1600 gives 1.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
			}
			// The tracker lives for one gesture; the next event obtains a fresh one.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The animation takes 2 ms per pixel left to travel, so 540 px takes 1080 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		// Snapping back to the same page only animates; the listener is not called.
		if (mCurScreen != whichScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset turns false once the animation ends, which stops the redraw loop
		// started by invalidate.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}
}
