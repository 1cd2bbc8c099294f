/*
 * Shows a full-screen popup, inflated from layout_mmalert, at the bottom of the activity's window,
 * with camera, photo and cancel buttons. The two non-cancel buttons report their view id to the
 * caller's OnClickChildView before the popup closes; cancel only closes it.
 */
package com.lorvara.android.zface.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;

import com.lorvara.android.zface.R;

public class MMAlert {

	public static AlertDialog showAlert(Activity context,
			final OnClickChildView onClickChildView) {
		View mView = LayoutInflater.from(context).inflate(
				R.layout.layout_mmalert, null);
		final PopupWindow popupWindow = new PopupWindow(mView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.anim.layout_top_to_bottom);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// One listener serves all three buttons and tells them apart by view id.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btnCancel) {
					popupWindow.dismiss();
				} else {
					onClickChildView.onSelectedChanged(v.getId());
					popupWindow.dismiss();
				}
			}
		};
		mView.findViewById(R.id.btnCamer)
				.setOnClickListener(onClickListener);
		mView.findViewById(R.id.btnPhoto)
				.setOnClickListener(onClickListener);
		// 取消
		mView.findViewById(R.id.btnCancel)
				.setOnClickListener(onClickListener);

		popupWindow.update();
		popupWindow.showAtLocation(context.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
		// After showAtLocation, the inner LinearLayoutAction panel slides in from the bottom.
		mView.findViewById(R.id.LinearLayoutAction).startAnimation(
				AnimationUtils.loadAnimation(context,
						R.anim.umeng_socialize_slide_in_from_bottom));

		// Always returns null; the popup exists only as a side effect, so callers cannot use the
		// result to dismiss it.
		return null;
	}

	public interface OnClickChildView {
		void onSelectedChanged(int id);
	}
}
