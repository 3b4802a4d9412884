package com.solsatix.klickey;

import android.app.Application;

import com.solsatix.klickey.service.MediaButtonService;

/**
 * The application object, reachable from classes that hold no context of their own.
 */
public class BaseApplication extends Application {

	private static BaseApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Asks the VM to collect what the last command left behind (recorders, bitmaps, cursors).
	 */
	public void releaseMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
	}

	/**
	 * True from the service's onCreate to its onDestroy.
	 */
	public boolean isMediaButtonServiceRunning() {
		return MediaButtonService.running;
	}
}
