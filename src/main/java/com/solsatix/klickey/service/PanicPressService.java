package com.solsatix.klickey.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.helper.PrefsHelper;

/**
 * Runs while a panic alert is out. Settings shows its "panic" box checked meanwhile; when the user
 * unchecks it, this clears the panic flag and stops, so the next panic press alerts again.
 */
public class PanicPressService extends Service {

	private boolean panicChecked;

	// Kept in a field: SharedPreferences holds its listeners only weakly. Only a change from checked
	// to unchecked counts: Settings also writes the box's default (unchecked) the first time it opens.
	private SharedPreferences.OnSharedPreferenceChangeListener panicListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (!"panic".equals(key))
				return;
			boolean checked = sharedPreferences.getBoolean(key, false);
			if (panicChecked && !checked) {
				PrefsHelper.open(getString(R.string.panic), MODE_PRIVATE, PanicPressService.this);
				PrefsHelper.editor.clear().commit();
				stopSelf();
			}
			panicChecked = checked;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		panicChecked = preferences.getBoolean("panic", false);
		preferences.registerOnSharedPreferenceChangeListener(panicListener);
	}

	@Override
	public void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(panicListener);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
