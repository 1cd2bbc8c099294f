package com.lorvara.android.zface;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/** What the tab 2 tests share: the screen on top, a list scrolled to its end, a page trace. */
public abstract class Tab2Base extends AppTestBase {

	void click(int id) {
		top().findViewById(id).performClick();
		settle();
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	void scrollToBottom(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** Drags the list down: back to its top, then on until the header asks to refresh, and lets go. */
	void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 0, 0));
		for (int y = 200; y <= 6000; y += 200) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 6000, 0));
		settle();
	}

	/** Waits for a page trace without running the main looper (the next screen belongs to another area). */
	void traced(String page) throws Exception {
		for (int i = 0; i < 500; i++) {
			for (JSONObject t : backEnd.rows("traces"))
				if (t.optString("pageName").contains(page))
					return;
			Thread.sleep(10);
		}
		fail("no trace " + page);
	}
}
