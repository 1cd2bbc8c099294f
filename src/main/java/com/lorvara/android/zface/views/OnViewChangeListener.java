package com.lorvara.android.zface.views;

/**
 * Single-method callback; its argument is an int, not a View.
 */
public interface OnViewChangeListener {
    void OnViewChange(int view);
}
