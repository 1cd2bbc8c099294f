/*
 * Exercises the quick question form reached from the consult tab's ask text. The first opening
 * shows a guide, and closing it leaves the form. The form's text, a camera photo and a voice
 * recording made by holding a button are then sent together to the back end's questions table. The
 * second test covers refusals: a cancelled camera result and a gallery picture with no file both
 * leave the picture frame hidden, and an empty submission shows an error toast and stores nothing.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/** 快问: text, a photo from the camera and a voice clip, sent to the stand-in; its guide. */
public class Tab1ConsultFormTest extends AppTestBase {

	/**
	 * Taps the ask text on tab 1 and returns whatever screen is then on top: the guide on a first
	 * visit, the form after that.
	 */
	View openForm() {
		activity.findViewById(R.id.tab1).findViewById(R.id.txtAsk).performClick();
		settle();
		return top();
	}

	@Test
	public void aQuestionWithTextPhotoAndVoiceReachesTheStandIn() throws Exception {
		startBackEnd(Tab1HomeTest.SEED);
		startMain();
		View guide = openForm();
		assertNotNull(byText(guide, "快问：写下您的问题"));
		close(guide);
		View form = top();
		EditText text = (EditText) form.findViewById(R.id.edtContent);
		text.setText("双眼皮术后多久消肿？");

		// The captured bytes are kept so the uploaded image can be compared byte for byte with
		// what the back end stored.
		byte[] png = takePhoto(form.findViewById(R.id.btnTakePic));
		assertEquals(View.VISIBLE, form.findViewById(R.id.frameLayoutPic).getVisibility());

		View voice = form.findViewById(R.id.btnTakeVoice); // pressed with no view focused
		long t = SystemClock.uptimeMillis();
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The button is held for 2.1 real seconds. The form shows and sends a whole-second
		// duration, 2.
		Thread.sleep(2100);
		voice.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("2秒", ((TextView) form.findViewById(R.id.txtShowVoice)).getText().toString());

		form.findViewById(R.id.btnCommitForm).performClick();
		settle();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		JSONObject question = backEnd.rows("questions").get(0);
		assertEquals("1", question.getString("UserId"));
		assertEquals("双眼皮术后多久消肿？", question.getString("QuestionContent"));
		assertArrayEquals(png, backEnd.file(question.getString("ImgData")));
		byte[] mp3 = backEnd.file(question.getString("RadioData"));
		assertTrue(mp3.length > 0 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0); // an MPEG audio frame
		assertEquals("2", question.getString("RadioDuration"));
	}

	@Test
	public void theGuideShowsOnceACancelledCameraAddsNoPhotoAndAnEmptyQuestionIsRefused() throws Exception {
		startBackEnd(Tab1HomeTest.SEED);
		startMain();
		close(openForm()); // the guide
		close(top().findViewById(R.id.imgBtnBack));
		View form = openForm();
		assertNotNull(form.findViewById(R.id.btnCommitForm));

		// A cancelled result for the camera intent must leave the picture frame hidden.
		shadowOf(activity).receiveResult(camera(form.findViewById(R.id.btnTakePic)), Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(View.GONE, form.findViewById(R.id.frameLayoutPic).getVisibility());
		// nor does a gallery picture the media store has no file for
		form.findViewById(R.id.btnTakePic).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPhoto).performClick();
		Media.picked = null;
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		assertEquals(View.GONE, form.findViewById(R.id.frameLayoutPic).getVisibility());
		form.findViewById(R.id.btnCommitForm).performClick();
		settle();
		// With no text and no picture, the form refuses to submit and the questions table stays
		// empty.
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(backEnd.rows("questions").isEmpty());
	}
}
