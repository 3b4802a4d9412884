/*
 * Shows the splash layout for three seconds, then opens MainActivity and closes itself. The delay
 * runs on a Handler made in onCreate, so the launch runs on the main thread, and onDestroy clears
 * that handler's queue.
 */
package com.solsatix.klickey.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.solsatix.droidkey.R;

public class SplashScreenActivity extends Activity {
	private Handler messageHandler;

    private Runnable messageTask = new Runnable() {
        public void run() {
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super .onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        scheduleMainLaunch();
    }

    @Override
    protected void onDestroy() {
        super .onDestroy();
        // Passing null removes every pending runnable on this handler, both of those posted for
        // 3000 ms.
        messageHandler.removeCallbacksAndMessages(null);
    }

    private void scheduleMainLaunch() {
        try {
            // Handler() binds to the looper of the calling thread, here the main thread.
            this.messageHandler = new Handler();
            this.messageHandler.postDelayed(this.messageTask, 3000);
            // After 3 s, open MainActivity and finish, so Back from MainActivity does not return
            // here. onDestroy removes it, so a splash left early opens nothing.
            this.messageHandler.postDelayed(new Runnable() {
                public void run() {
                    Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    SplashScreenActivity.this.finish();
                }
            }, 3000);
        } catch ( Exception e) {
        }
    }
}
