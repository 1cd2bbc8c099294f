/*
 * A press-and-hold voice recorder. Touching down hides the keyboard, shows a recording popup and
 * starts an MP3Recorder; lifting or cancelling stops it, dismisses the popup and either hands the
 * recording to the VoiceFinish listener or shows a too-short toast. Every recording goes to the
 * same file under the app's files directory, so a new one replaces the last, and the file is
 * deleted when the view leaves its window. Duration is measured by wall clock between the press
 * and the stop, in whole seconds. playRecorder plays any path through one MediaPlayer that is
 * first loaded with a bundled beep sound. The context must be an Activity, since it is cast to
 * one.
 */
package com.lorvara.android.zface.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brimezo.demo.MP3Recorder;
import com.lorvara.android.zface.R;
import com.lorvara.android.zface.utils.Utils;

import java.io.File;
import java.io.IOException;

public class VoiceButton extends TextView {

    private MP3Recorder mp3Recorder;

    MediaRecorder mRecorder;
    PopupWindow menuWindow;
    private MediaPlayer mediaPlayer;

    private VoiceFinish mVoiceFinish;

    // 录音采样率
    private int sampleRate = 8000;
    private String filePath;


    private int radioDuration = 0;

    private long timeDown = 0;
    private Context mContext;

    /**
     * Returns false so the touch is not consumed here, and the view's own handling, made clickable
     * in the constructor, still runs.
     */
    private OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    Log.d("ontouch", "ACTION_CANCEL");
                    stopRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    Log.d("ontouch", "ACTION_UP");
                    stopRecording();
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Each press builds a new popup from the layout; stopRecording dismisses
                    // whichever one was built last.
                    Utils.setHideInputMethod((Activity) mContext);
                    Log.d("ontouch", "ACTION_DOWN");
                    View view = LayoutInflater.from(mContext).inflate(R.layout.audio_recorder_ring, null);
                    menuWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view.findViewById(R.id.recorder_ring).setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.pls_talk);

                    // The popup is anchored to the button's own window.
                    menuWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                    startRecording();
                    break;
            }
            return false;
        }
    };

    public void setVoiceFinis(VoiceFinish vf) {
        mVoiceFinish = vf;
    }

    public interface VoiceFinish {
        void onVoiceFinish(VoiceModel model);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window deletes the recorded file, so a VoiceModel's file is only there until
        // then.
        removeVoice();
    }

    public void removeVoice() {
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public VoiceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
        mContext = context;
        this.setOnTouchListener(onTouchListener);
    }

    private void startRecording() {
        timeDown = System.currentTimeMillis();
        // 开始录音
        mp3Recorder = new MP3Recorder(getOutFile().getPath(), sampleRate);
        mp3Recorder.start();
    }

    public void playRecorder(String path) {

        try {
            initBeepSound();
            // reset drops any source already loaded, such as the beep, so the given path can be
            // set and prepared synchronously.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.start();

    }

    private boolean playBeep = true;
    private static final float BEEP_VOLUME = 0.5f;
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding on completion lets the same prepared sound play again from its start.
            mediaPlayer.seekTo(0);
        }
    };

    private void initBeepSound() {
        // This setup runs only once, and after the first successful setup the player is reused. If
        // loading the beep throws IOException, the field is left null.
        if (playBeep && mediaPlayer == null) {
            // Play on the music stream.
            ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void stopRecording() {
        // 停止录音
        if (mRecorder != null) {
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
        // The duration is truncated to whole seconds, so a 1999 ms press gives 1.
        radioDuration = (int) ((System.currentTimeMillis() - timeDown) / 1000);
        if (mp3Recorder != null) {
            mp3Recorder.stop();
        }
        // The listener is only told about a recording when a popup was shown by an earlier press.
        // Without a VoiceFinish listener, nothing is reported and no toast appears.
        if (menuWindow != null) {
            menuWindow.dismiss();
            if (mVoiceFinish != null) {
                VoiceModel vModel = getVoiceModel();
                if (vModel == null) {
                    Utils.Toast(mContext, "语音太短");
                } else if (vModel != null && vModel.radioTime < 1) {
                    Utils.Toast(mContext, "语音太短");
                } else {
                    mVoiceFinish.onVoiceFinish(vModel);
                }
            }
        }
    }

    public static class VoiceModel {
        public File file;
        public int radioTime;
    }

    public VoiceModel getVoiceModel() {
        VoiceModel vm = new VoiceModel();
        // Anything under two whole seconds yields null, which stopRecording turns into the
        // too-short toast. For example, 1.9 s gives 1 and null, while 2.4 s gives 2 and a model
        // with radioTime 2.
        if (filePath != null && !filePath.equals("") && radioDuration >= 2) {
            vm.file = new File(filePath);
            vm.radioTime = getRecoderTime(filePath);
        } else {
            vm = null;
        }
        return vm;
    }

    private File getOutFile() {
        File file = null;
        String rootPath = mContext.getFilesDir().getAbsolutePath();
        // The path is fixed as <files dir>/cache_zface/voice.mp3, and the folder is created when
        // missing.
        String folderPath = rootPath + "/cache_zface";
        filePath = folderPath + "/voice.mp3";
        file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return new File(filePath);
    }

    public int getRecoderTime(String url) {
        // The path argument is not read; the method returns the last measured duration.
        return radioDuration;
    }
}
