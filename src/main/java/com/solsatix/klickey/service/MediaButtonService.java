package com.solsatix.klickey.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.view.KeyEvent;

import com.solsatix.klickey.helper.CommandExecutor;
import com.solsatix.klickey.helper.PrefsHelper;

/**
 * While it runs, receives the headset button's ACTION_MEDIA_BUTTON broadcast and counts the
 * presses in CommandExecutor. Once the click gap passes with no further press, CommandExecutor
 * runs the action of the row that the count names.
 */
public class MediaButtonService extends Service {

	public static boolean running = false;

	private BroadcastReceiver mediaButtonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event == null || event.getAction() != KeyEvent.ACTION_DOWN)
				return;
			if (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				countPress(event.getEventTime());
				if (isOrderedBroadcast())
					abortBroadcast();
			}
		}
	};

	/**
	 * Each press restarts the wait, so the count runs only after the last one.
	 */
	private void countPress(long time) {
		CommandExecutor executor = CommandExecutor.getInstance(getApplicationContext());
		executor.handler.removeCallbacks(executor.delayedTask);
		executor.actionIndex++;
		executor.lastActionTime = time;

		PrefsHelper.open("SPEED", MODE_PRIVATE, this);
		executor.handler.postDelayed(executor.delayedTask, PrefsHelper.prefs.getInt("speed", 800));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY - 1);
		registerReceiver(mediaButtonReceiver, filter);
		running = true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mediaButtonReceiver);
		running = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
