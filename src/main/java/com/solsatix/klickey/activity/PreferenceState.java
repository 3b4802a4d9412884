/*
 * Keeps one shared, cached copy of three boolean settings read from the default shared
 * preferences. The first getInstance call builds it, registers it as a change listener and loads
 * the values. After that, a change to any key reloads all three, so the getters return current
 * values without reading storage each time.
 */
package com.solsatix.klickey.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceState implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created lazily by the first getInstance call; later calls ignore their context argument.
     */
    private static PreferenceState instance = null;
    private SharedPreferences preferences;
    private boolean serviceEnabled;
    private boolean vibrateEnabled;
    private boolean panicEnabled;

    private PreferenceState(Context context) {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.preferences.registerOnSharedPreferenceChangeListener(this);
        loadSettings();
    }

    public static PreferenceState getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceState(context);
        }
        return instance;
    }

    private void loadSettings() {
        // Defaults apply when a key was never written: the service counts as on, panic and vibrate
        // as off.
        serviceEnabled = this.preferences.getBoolean("qkonect_service", true);
        panicEnabled = this.preferences.getBoolean("panic", false);
        vibrateEnabled = this.preferences.getBoolean("vibrate", false);
    }

    public boolean isServiceEnabled() {
        return serviceEnabled;
    }

    public boolean isVibrateEnabled() {
        return vibrateEnabled;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        loadSettings();
    }
}
