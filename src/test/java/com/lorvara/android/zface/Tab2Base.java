/*
 * Helpers for the tab 2 tests. One clicks a view of the screen on top and settles; the other
 * drives a list's touch handling by hand to pull it down.
 */
package com.lorvara.android.zface;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

/** What the tab 2 tests share: a click on the screen on top, a pull on a list. */
public abstract class Tab2Base extends AppTestBase {

	void click(int id) {
		top().findViewById(id).performClick();
		settle();
	}

	/** Drags the list down: back to its top, then on until the header asks to refresh, and lets go. */
	void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		// Moves go in 200-pixel steps up to 6000, with the main looper idled after each, so the
		// header reacts to every step before the release.
		for (int y = 200; y <= 6000; y += 200) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 6000, 0));
		settle();
	}
}
