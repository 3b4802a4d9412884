package com.solsatix.klickey.commands;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.helper.PrefsHelper;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture every second while it runs, each saved as a JPEG named by the date and time in
 * the app's pictures folder. Its flag (file and key named by the take_photo string) is true while
 * it holds the camera, so CommandExecutor stops it on the next press.
 */
public class CapturePhotoService extends Service {

    private static final int CAPTURE_GAP = 1000;

    private Camera camera = null;
    private Handler handler = new Handler();

    private Runnable captureTask = new Runnable() {
        @Override
        public void run() {
            camera.startPreview();
            camera.takePicture(null, null, jpegCallback);
        }
    };

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try (FileOutputStream out = new FileOutputStream(AudioRecorder.newFile(CapturePhotoService.this, Environment.DIRECTORY_PICTURES, ".jpg"))) {
                out.write(data);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            handler.postDelayed(captureTask, CAPTURE_GAP);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            camera = Camera.open();
            // No screen shows the preview; the camera still needs a surface to take pictures.
            camera.setPreviewTexture(new SurfaceTexture(0));
            PrefsHelper.open(getString(R.string.take_photo), MODE_PRIVATE, this);
            PrefsHelper.editor.putBoolean(getString(R.string.take_photo), true).commit();
            handler.post(captureTask);
        }
        catch (Exception e) {
            // The torch or the video recorder holds the camera.
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.camera_warning), Toast.LENGTH_LONG).show();
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(captureTask);
        if (camera != null) {
            camera.stopPreview();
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
