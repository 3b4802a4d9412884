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

	// Kept in a field: SharedPreferences holds its listeners only weakly.
	private SharedPreferences.OnSharedPreferenceChangeListener panicListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if ("panic".equals(key) && !sharedPreferences.getBoolean(key, false)) {
				PrefsHelper.open(getString(R.string.panic), MODE_PRIVATE, PanicPressService.this);
				PrefsHelper.editor.clear().commit();
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(panicListener);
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
