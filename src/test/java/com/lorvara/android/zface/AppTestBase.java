package com.lorvara.android.zface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorvara.android.zface.fragment.FmConsultOnlineFormFragment;
import com.lorvara.android.zface.server.BackEnd;

/**
 * What the screen tests share: the back-end stand-in started on their own seed and reached through the
 * proxy setting, MainActivity built as the app builds it (behind the expiry dialog), the real
 * TabHost, a geocoder that names the fix's city, waiting for replies on the main looper, and the
 * user's moves the screens share (title-bar menu, closing, scrolling to a list's end, the camera).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class, AppTestBase.CityGeocoder.class })
public abstract class AppTestBase {

	/** Lets the framework's own TabHost run (Robolectric's shadow fakes addTab). */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The host's geocoder: every fix lies in CityGeocoder.city. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		public static String city = "北京";

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality(city);
			return Arrays.asList(a);
		}
	}

	/**
	 * The host's media store: Android has a camera's file output scanned (the app targets sdk 19),
	 * and a gallery pick is looked up for its path (Media.picked).
	 */
	public static class Media extends ContentProvider {
		public static String picked;

		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public Cursor query(Uri uri, String[] projection, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { picked });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	protected BackEnd backEnd;
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	/** AsyncTasks queued or running: settle() waits for them, as a busy host can start one late. */
	private static final AtomicInteger tasks = new AtomicInteger();

	protected BackEnd startBackEnd(String seedJson) throws Exception {
		File seed = File.createTempFile("seed", ".json");
		seed.deleteOnExit();
		Files.write(seed.toPath(), seedJson.getBytes(StandardCharsets.UTF_8));
		backEnd = BackEnd.start(seed);
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(final Runnable task) {
				tasks.incrementAndGet();
				AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
					public void run() {
						try {
							task.run();
						} finally {
							tasks.decrementAndGet();
						}
					}
				});
			}
		});
		// the device's id, which registers it
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"a1b2c3d4e5f60718");
		return backEnd;
	}

	protected MainActivity startMain() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	@After
	public void stopBackEnd() {
		if (backEnd != null)
			backEnd.stop();
	}

	/** The screen MainActivity pushed last. */
	protected Fragment topScreen() {
		return activity.getSupportFragmentManager().findFragmentById(android.R.id.tabhost);
	}

	/** The root view of the screen MainActivity pushed last (the support library wraps it in a frame). */
	protected View top() {
		return ((ViewGroup) topScreen().getView()).getChildAt(0);
	}

	/** The title the screen shows in its title bar. */
	protected static String title(View screen) {
		return ((TextView) screen.findViewById(R.id.txtTitle)).getText().toString();
	}

	/** The chat MainActivity shows on top: its title, and the thread, hospital and item it asked for. */
	protected String chatOnTop() {
		assertTrue(topScreen() instanceof FmConsultOnlineFormFragment);
		List<BackEnd.Req> asked = sent("/androidv20/GetChatDetailList.ashx");
		BackEnd.Req r = asked.get(asked.size() - 1);
		return title(top()) + " " + r.p("haveId") + " " + r.p("hospitalId") + " " + r.p("itemId");
	}

	/** Clicks the title bar's right button (a text or an icon). */
	protected void clickMenu(View screen) {
		View button = screen.findViewById(R.id.titleBtnRight);
		View text = button.findViewById(R.id.btnBack);
		(text.getVisibility() == View.VISIBLE ? text : button.findViewById(R.id.imgBtnBack)).performClick();
		settle();
	}

	/** Clicks the view that closes the screen on top and lets its closing animation run out. */
	protected void close(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
	}

	/** Shows the list's last row and lets the scroll come to rest there (where a list loads more). */
	protected void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** Comes to rest at the list's end twice before the page it asks for arrives. */
	protected void stopTwiceAtEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		settle();
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
	}

	/** The requests the back end got on the path, with the parameters given as name, value, ... */
	protected List<BackEnd.Req> sent(String path, String... params) {
		List<BackEnd.Req> l = new ArrayList<BackEnd.Req>();
		synchronized (backEnd) {
			for (BackEnd.Req r : backEnd.requests) {
				boolean match = r.path.equals(path);
				for (int i = 0; match && i < params.length; i += 2)
					match = params[i + 1].equals(r.p(params[i]));
				if (match)
					l.add(r);
			}
		}
		return l;
	}

	/** Presses the button, and 拍照 in the photo menu if one pops up: the camera's request. */
	protected Intent camera(View button) {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		button.performClick();
		if (shadowOf(activity).peekNextStartedActivityForResult() == null)
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.btnCamer).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
		return intent;
	}

	/** Takes a photo through camera(button): the camera writes a picture where asked and returns it; its bytes. */
	protected byte[] takePhoto(View button) throws Exception {
		Intent intent = camera(button);
		Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File picture = new File("stubs/server/pics/item1.png");
		Files.copy(picture.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
		settle();
		return Files.readAllBytes(picture.toPath());
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper until no AsyncTask is left and the back end has had no new request for 300 ms. */
	protected void settle() {
		long end = System.currentTimeMillis() + 10000;
		int seen = -1;
		long still = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			int n = backEnd == null ? 0 : backEnd.requests.size();
			if (n != seen || tasks.get() > 0) {
				seen = n;
				still = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - still > 300) {
				break;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews under the view, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The first shown TextView under the view whose text is the given one. */
	protected static TextView byText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = byText(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}
}
