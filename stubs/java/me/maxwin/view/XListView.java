/*
 * Stands in for me.maxwin.view.XListView in its multi-column ("waterfall", PinterestLikeAdapterView)
 * flavour, a pull-to-refresh / load-more list library that no registry serves: own code from its
 * caller (FmWaterfallsFrgment) and the resources R.java names for it (layouts xlistview_header and
 * xlistview_footer, styleable PinterestLikeAdapterView).
 */
package me.maxwin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorvara.android.zface.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 瀑布流: the header views, then N columns (each adapter item goes to the shortest one), then the
 * load-more footer, in one vertical scroll. Pulling down at the top past the pull header and
 * releasing calls onRefresh(); scrolling to the bottom or tapping the footer calls onLoadMore()
 * once pull-load is enabled. stopRefresh()/stopLoadMore() end those states.
 */
public class XListView extends ScrollView {
	private final static float OFFSET_RADIO = 1.8f;	//下拉时视图移动手指移动的1/1.8
	private final static int STATE_NORMAL = 0;
	private final static int STATE_READY = 1;
	private final static int STATE_LOADING = 2;

	private LinearLayout mContainer;
	private LinearLayout mHeaderView;	//下拉头, 高度即拉出的距离
	private View mHeaderViewContent;
	private View mHeaderArrow;
	private View mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private LinearLayout mHeaders;	//addHeaderView加入的视图
	private LinearLayout mColumns;
	private View mFooterContent;
	private View mFooterProgressBar;
	private TextView mFooterHint;

	private ListAdapter mAdapter;
	private IXListViewListener mListViewListener;
	private boolean mEnablePullLoad = false;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private float mLastY = -1;
	private float mDownY;
	private int mTouchSlop;

	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillColumns();
		}

		@Override
		public void onInvalidated() {
			// 数据失效: refilled and shown from the top
			fillColumns();
			scrollTo(0, 0);
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context, attrs);
	}

	private void initWithContext(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinterestLikeAdapterView);
		int columnNumber = a.getInt(R.styleable.PinterestLikeAdapterView_plaColumnNumber, 2);
		int columnPaddingLeft = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingLeft, 0);
		int columnPaddingRight = a.getDimensionPixelSize(R.styleable.PinterestLikeAdapterView_plaColumnPaddingRight, 0);
		a.recycle();
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		mContainer = new LinearLayout(context);
		mContainer.setOrientation(LinearLayout.VERTICAL);
		addView(mContainer, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderViewContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mContainer.addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mHeaders = new LinearLayout(context);
		mHeaders.setOrientation(LinearLayout.VERTICAL);
		mContainer.addView(mHeaders, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mColumns = new LinearLayout(context);
		mColumns.setOrientation(LinearLayout.HORIZONTAL);
		mColumns.setPadding(columnPaddingLeft, 0, columnPaddingRight, 0);
		for (int i = 0; i < columnNumber; i++) {
			LinearLayout column = new LinearLayout(context);
			column.setOrientation(LinearLayout.VERTICAL);
			mColumns.addView(column, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mContainer.addView(mColumns, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		View footerView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footerView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = footerView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mContainer.addView(footerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void addHeaderView(View v) {
		mHeaders.addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		fillColumns();
	}

	/**
	 * 显示或隐藏底部的加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		setFooterState(STATE_NORMAL);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 停止刷新, 收起下拉头
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * Lays every item of the adapter out again, each into the column that is shortest so far.
	 */
	private void fillColumns() {
		int columnCount = mColumns.getChildCount();
		int[] heights = new int[columnCount];
		for (int i = 0; i < columnCount; i++) {
			((ViewGroup) mColumns.getChildAt(i)).removeAllViews();
		}
		if (mAdapter == null) {
			return;
		}
		int width = mColumns.getWidth() > 0 ? mColumns.getWidth() : getResources().getDisplayMetrics().widthPixels;
		int columnWidth = (width - mColumns.getPaddingLeft() - mColumns.getPaddingRight()) / columnCount;
		int count = mAdapter.getCount();
		for (int position = 0; position < count; position++) {
			int shortest = 0;
			for (int i = 1; i < columnCount; i++) {
				if (heights[i] < heights[shortest]) {
					shortest = i;
				}
			}
			LinearLayout column = (LinearLayout) mColumns.getChildAt(shortest);
			View item = mAdapter.getView(position, null, column);
			item.measure(MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			heights[shortest] += item.getMeasuredHeight();
			column.addView(item, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownY = mLastY;
			break;
		case MotionEvent.ACTION_MOVE:
			// 在顶部往下拉: the pull is ours, even over the items and when nothing scrolls
			if (getScrollY() == 0 && ev.getRawY() - mDownY > mTouchSlop) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (getScrollY() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (getHeaderHeight() > 0) {
				// 拉过了下拉头才刷新
				if (!mPullRefreshing && getHeaderHeight() > mHeaderViewContent.getHeight()) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滑到底部时加载更多
		if (t > oldt && t + getHeight() >= mContainer.getHeight()) {
			startLoadMore();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(STATE_LOADING);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderHeight() > mHeaderViewContent.getHeight() ? STATE_READY : STATE_NORMAL);
		}
	}

	/**
	 * 松手后: the header stays fully out while refreshing, else it hides
	 */
	private void resetHeaderHeight() {
		setHeaderHeight(mPullRefreshing ? mHeaderViewContent.getHeight() : 0);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
	}

	/**
	 * 下拉刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
