package com.solsatix.klickey.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;
import android.view.KeyEvent;

import com.solsatix.klickey.helper.CommandExecutor;
import com.solsatix.klickey.helper.PrefsHelper;

/**
 * While it runs, makes its Receiver the media button receiver through AudioManager and counts the
 * headset button's presses in CommandExecutor. Once the click gap passes with no further press,
 * CommandExecutor runs the action of the row that the count names.
 */
public class MediaButtonService extends Service {

	public static boolean running = false;

	/**
	 * Gets the ACTION_MEDIA_BUTTON broadcast, whose KeyEvent is the press. Declared in the manifest
	 * so that the system can deliver to it; presses that arrive while the service is stopped are
	 * ignored.
	 */
	public static class Receiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (!running || event == null || event.getAction() != KeyEvent.ACTION_DOWN)
				return;
			if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				countPress(context, event.getEventTime());
				if (isOrderedBroadcast())
					abortBroadcast();
			}
		}
	}

	/**
	 * Each press restarts the wait, so the count runs only after the last one.
	 */
	private static void countPress(Context context, long time) {
		CommandExecutor executor = CommandExecutor.getInstance(context.getApplicationContext());
		executor.handler.removeCallbacks(executor.delayedTask);
		executor.actionIndex++;
		executor.lastActionTime = time;

		PrefsHelper.open("SPEED", MODE_PRIVATE, context);
		executor.handler.postDelayed(executor.delayedTask, PrefsHelper.prefs.getInt("speed", 800));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(new ComponentName(this, Receiver.class));
		running = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(new ComponentName(this, Receiver.class));
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
