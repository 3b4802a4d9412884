package com.solsatix.klickey.commands;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.solsatix.klickey.helper.Constants;

import java.io.File;
import java.util.Date;

/**
 * Records the microphone into a new file in the app's music folder; the next toggle stops it.
 * The running recorder is kept in recorder, which CommandExecutor reads to keep voice and video
 * apart.
 */
public class AudioRecorder {

    public static MediaRecorder recorder = null;
    private Context context;

    public AudioRecorder(Context context) {
        this.context = context;
    }

    public void toggleRecording() {
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
            return;
        }

        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(newFile(context, Environment.DIRECTORY_MUSIC, ".3gp").getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorder = mediaRecorder;
        }
        catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
        }
    }

    /**
     * A file in the app's own folder of the given type, named by the current date and time.
     */
    static File newFile(Context context, String type, String extension) {
        return new File(context.getExternalFilesDir(type), Constants.dateTimeFormat.format(new Date()) + extension);
    }
}
