/*
 * Shows a header above the rows that the user can pull down while the list is at its top.
 * onTouchEvent moves the header by changing its top padding and steps a state among DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. changeHeaderViewByState redraws the arrow,
 * spinner and tip for that state. A release after pulling the header's full height calls the
 * listener, and the header then stays open, ignoring pulls, until the caller calls
 * onRefreshComplete. Every event still reaches ListView, so the list scrolls as usual.
 */
package com.lorvara.android.zface.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvara.android.zface.R;
import com.lorvara.android.zface.utils.DateUtil;

/**
 * A ListView with its own pull-to-refresh header. The header is list position 0 and cannot be
 * selected, so the data rows start at position 1.
 */
public class RTPullListView extends ListView {

	/**
	 * The states are only compared, never ordered, so their values need only differ.
	 */
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	// The header moves half as far as the finger.
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	/**
	 * A top padding of -headContentHeight hides the header fully; 0 shows it at its natural
	 * height.
	 */
	private int headContentHeight;

	private int state = DONE;
	/**
	 * True while startY holds the point where a pull began; it is set only when row 0 is at the
	 * top.
	 */
	private boolean isRecored;
	private int startY;

	private OnRefreshListener refreshListener;

	public RTPullListView(Context context) {
		super(context);
		init(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is measured before it is attached, because its height is needed at once for
		// the hiding padding.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A down lower in the list starts no pull; the move branch can still start one if the
			// list reaches its top during the gesture.
			if (getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (isRecored && state != REFRESHING) {
				// With headContentHeight 120: a 300 px drag gives offset 150 ≥ 120, so
				// RELEASE_TO_REFRESH and padding 30; a 100 px drag gives offset 50, so
				// PULL_TO_REFRESH and padding -70.
				int offset = (tempY - startY) / RATIO;
				if (offset > 0) {
					state = offset >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					headView.setPadding(0, offset - headContentHeight, 0, 0);
					changeHeaderViewByState();
				} else if (state != DONE) {
					state = DONE;
					headView.setPadding(0, -headContentHeight, 0, 0);
					changeHeaderViewByState();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release from RELEASE_TO_REFRESH starts a refresh; the header is then shown
			// whole.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				headView.setPadding(0, 0, 0, 0);
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				headView.setPadding(0, -headContentHeight, 0, 0);
				changeHeaderViewByState();
			}
			// The next pull needs a fresh start point.
			isRecored = false;
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			// The flipped arrow tells the user that letting go now will refresh.
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing);
			break;
		// DONE and PULL_TO_REFRESH share the unflipped arrow and the pull tip.
		default:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Hides the header again; callers call it after every load, refreshing or not.
	 */
	public void onRefreshComplete() {
		state = DONE;
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The time of the last update comes from DateUtil.getNowDate() and is written on each
		// completion.
		lastUpdatedTextView.setText("最近更新:" + DateUtil.getNowDate());
		changeHeaderViewByState();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
