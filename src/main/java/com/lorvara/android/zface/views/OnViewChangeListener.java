package com.lorvara.android.zface.views;

/**
 * Hears the page, counted from 0, that MyScrollLayout has settled on.
 */
public interface OnViewChangeListener {
    void OnViewChange(int position);
}
