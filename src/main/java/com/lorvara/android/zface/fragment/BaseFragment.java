/*
 * Base class for fragments hosted in MainActivity. It binds the host at attach time and wires the
 * title-bar buttons and title text in a given view. It runs the subclass's setData once per
 * instance, on the first start. isDestoryView tells whether the view exists, so subclass network
 * callbacks can skip view work once onDestroyView has run. Progress dialogs go through a Handler:
 * the int overload posts message 100 with a 500 ms delay, the string overload shows at once, and
 * cancelProgressDialog drops any pending message and dismisses the dialog.
 */
package com.lorvara.android.zface.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvara.android.zface.MainActivity;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.utils.Utils;
import com.lorvara.android.zface.views.TitleButton;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach and null before it, so the helpers below need an attached fragment.
	 */
	protected MainActivity mMainActivity;
	protected boolean isDestoryView = false;
	/**
	 * Becomes true after the first onStart, so setData is not run again on a later restart or on
	 * return from the back stack.
	 */
	private boolean isDataSet = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		mMainActivity = ((MainActivity) activity);
	}

	protected void setBack(View v, String txt, TitleButton.OnClickListener listener) {
		((TitleButton) v.findViewById(R.id.titleBtnLeft)).setText(txt);
		((TitleButton) v.findViewById(R.id.titleBtnLeft)).setClickListener(listener);
	}

	/**
	 * Unlike the overload above, this one installs its own listener, which pops the back stack at
	 * once.
	 */
	protected void setBack(View v, String txt) {
		((TitleButton) v.findViewById(R.id.titleBtnLeft)).setText(txt);
		((TitleButton) v.findViewById(R.id.titleBtnLeft)).setClickListener(new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
	}

	/**
	 * Shows a drawable on the left button instead of text; the caller supplies the click handling.
	 */
	protected void setBack(View v, int resID, TitleButton.OnClickListener listener) {
		((TitleButton) v.findViewById(R.id.titleBtnLeft)).setImageDrawable(resID);
		((TitleButton) v.findViewById(R.id.titleBtnLeft)).setClickListener(listener);
	}

	/**
	 * The right-button helpers mirror setBack, with either text or a drawable plus a
	 * caller-supplied listener.
	 */
	protected void setMenu(View v, String txt, TitleButton.OnClickListener listener) {
		((TitleButton) v.findViewById(R.id.titleBtnRight)).setText(txt);
		((TitleButton) v.findViewById(R.id.titleBtnRight)).setClickListener(listener);
	}

	protected void setMenu(View v, int resID, TitleButton.OnClickListener listener) {
		((TitleButton) v.findViewById(R.id.titleBtnRight)).setImageDrawable(resID);
		((TitleButton) v.findViewById(R.id.titleBtnRight)).setClickListener(listener);
	}

	protected void setLeftTopUpdate(View v, String string) {
		((TitleButton) v.findViewById(R.id.titleBtnLeft)).setLeftTopUpdateText(string);
	}

	protected void setRightTopUpdate(View v, int count) {
		((TitleButton) v.findViewById(R.id.titleBtnRight)).setRightTopUpdateText(count);
	}

	protected void setTitle(View v, String title) {
		((TextView) v.findViewById(R.id.txtTitle)).setText(title);
	}

	/**
	 * Uses the button's own back look and gives it the same pop-back-stack behaviour as
	 * setBack(View, String).
	 */
	protected void setBack(View v) {
		((TitleButton) v.findViewById(R.id.titleBtnLeft)).showBack();
		((TitleButton) v.findViewById(R.id.titleBtnLeft)).setClickListener(new TitleButton.OnClickListener() {

			@Override
			public void onItemClick(View v) {
				getFragmentManager().popBackStackImmediate();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fragment's default returns no view, so subclasses override this to supply their layout.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A view made again (the fragment back from the back stack) takes callbacks again.
		isDestoryView = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Hides the soft keyboard through Utils before the screen is left.
		Utils.setHideInputMethod(mMainActivity);
		// A progress dialog still waiting to show is not shown over the screens left.
		mHandler.removeMessages(100);
		// This is set after the view is gone, so network callbacks that arrive later can return
		// without touching views, until a new view is created.
		isDestoryView = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (!isDataSet) {
			// Runs here rather than in onCreateView, so subclasses can already reach their views
			// through getView().
			setData();
		}
		isDataSet = true;
	}

	protected abstract void setData();

	/**
	 * Ready-made plain View listener that pops the back stack, for views that are not
	 * TitleButtons.
	 */
	protected View.OnClickListener onClickListenerBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getFragmentManager().popBackStackImmediate();
		}
	};

	protected void onFail() {

	}

	/**
	 * Holds the last dialog shown, so cancelProgressDialog can dismiss it.
	 */
	ProgressDialog mProgressDialog;

	protected void showProgressDialog(String title, String message) {
		// Drops a delayed request still pending, so it cannot later open a second dialog over this
		// one.
		mHandler.removeMessages(100);
		mProgressDialog = ProgressDialog.show(mMainActivity, title, message, true, true);
		// The back key can still cancel the dialog, but a touch outside cannot; the cancel
		// listener does nothing beyond closing it.
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		mProgressDialog.show();
	}

	protected void cancelProgressDialog() {
		// Example: if a request ends 300 ms after showProgressDialog(int, int), the pending
		// message is removed here and no dialog ever appears.
		mHandler.removeMessages(100);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	protected void showProgressDialog(int title, int message) {
		// The title and message resource ids travel in arg1 and arg2; the 500 ms delay keeps fast
		// requests from flashing a dialog.
		mHandler.sendMessageDelayed(mHandler.obtainMessage(100, title, message), 500);
	}

	/**
	 * The Handler is built as a field, so it uses the looper of the thread that constructs the
	 * fragment.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message 100 turns its ids into strings and shows the dialog; any other message code
			// dismisses it.
			if (msg.what == 100) {
				int title = msg.arg1;
				int message = msg.arg2;
				showProgressDialog(getResources().getString(title), getResources().getString(message));
			} else {
				cancelProgressDialog();
			}
			return false;
		}
	});

}
