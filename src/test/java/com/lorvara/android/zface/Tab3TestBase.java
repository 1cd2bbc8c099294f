package com.lorvara.android.zface;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

/** What the Tab 3 tests share: the screen on top, the title-bar menu, a photo from the camera. */
public abstract class Tab3TestBase extends AppTestBase {

	/** The host's media store: an app aiming at an old SDK has its camera file scanned; it stays a file. */
	public static class HostMedia extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The view of the screen MainActivity pushed last. */
	protected View top() {
		Fragment f = activity.getSupportFragmentManager().findFragmentById(android.R.id.tabhost);
		return f.getView();
	}

	/** Clicks the title bar's right button (a text or an icon). */
	protected void clickMenu(View screen) {
		View button = screen.findViewById(R.id.titleBtnRight);
		View text = button.findViewById(R.id.btnBack);
		(text.getVisibility() == View.VISIBLE ? text : button.findViewById(R.id.imgBtnBack)).performClick();
		settle();
	}

	/** Presses the camera button; the camera writes a real picture where it was asked to. */
	protected void takePhoto(View cameraButton) throws Exception {
		Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
		cameraButton.performClick();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(new File("stubs/server/pics/item1.png").toPath(), new File(out.getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		settle();
	}
}
