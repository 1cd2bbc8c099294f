package com.lorvara.android.zface;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

/** What the Tab 3 tests share: the screen on top, the title-bar menu, a photo from the camera. */
public abstract class Tab3TestBase extends AppTestBase {

	/** Clicks the title bar's right button (a text or an icon). */
	protected void clickMenu(View screen) {
		View button = screen.findViewById(R.id.titleBtnRight);
		View text = button.findViewById(R.id.btnBack);
		(text.getVisibility() == View.VISIBLE ? text : button.findViewById(R.id.imgBtnBack)).performClick();
		settle();
	}

	/** Presses the camera button; the camera writes a real picture where it was asked to. */
	protected void takePhoto(View cameraButton) throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		cameraButton.performClick();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(new File("stubs/server/pics/item1.png").toPath(), new File(out.getPath()).toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
		settle();
	}
}
