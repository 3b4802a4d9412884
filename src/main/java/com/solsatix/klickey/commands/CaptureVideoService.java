package com.solsatix.klickey.commands;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.helper.Constants;
import com.solsatix.klickey.helper.PrefsHelper;

/**
 * Records video with sound from the camera while it runs, into a new file in the app's movies
 * folder. The running recorder is kept in recorder, which CommandExecutor reads to keep voice and
 * video apart.
 */
public class CaptureVideoService extends Service {

    public static MediaRecorder recorder = null;
    private Camera camera = null;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            camera = Camera.open();
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.unlock();

            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(AudioRecorder.newFile(this, Environment.DIRECTORY_MOVIES, Constants.VIDEO_EXTENSIONS[0]).getPath());
            recorder.prepare();
            recorder.start();
        }
        catch (Exception e) {
            // The torch or the photo service holds the camera. The flag that CommandExecutor wrote
            // is cleared, so the next press starts again.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.camera_warning), Toast.LENGTH_LONG).show();
            PrefsHelper.open(getString(R.string.record_video), MODE_PRIVATE, this);
            PrefsHelper.editor.clear().commit();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (recorder != null) {
            try {
                recorder.stop();
            }
            catch (RuntimeException e) {
                // Nothing was recorded.
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
