/*
 * Robolectric tests of MediaButtonService turning headset key presses into actions. The number of
 * presses in a burst picks the row, with row index equal to count minus one, so one press runs row
 * 0 and three presses run row 2. Rows are read from app_nameN and pkg_nameN in the "APP"
 * preferences, and built-in actions are given by label with an empty package. Presses are grouped
 * by a click gap that restarts on each press, with the gap read from "SPEED". The chosen action
 * runs once the gap has passed, so tests advance the main looper's fake clock to reach it.
 */
package com.solsatix.klickey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.view.KeyEvent;

import com.solsatix.klickey.AppHarness;
import com.solsatix.klickey.BaseApplication;
import com.solsatix.klickey.activity.MainActivity;
import com.solsatix.klickey.activity.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class HeadsetPressTest extends AppHarness {

	/** Saves a row as the choosing screens do, with the label alone. */
	private void assign(int row, String name, String pkg) {
		// The commit writes synchronously, so the value is in place before the service reads it.
		prefs("APP").edit().putString("app_name" + row, name).putString("pkg_name" + row, pkg).commit();
	}

	private Intent started() {
		// Each call consumes one recorded activity start, so a later call sees the next one or
		// null.
		return shadowOf(app).getNextStartedActivity();
	}

	private static void waitMillis(long millis) {
		// Advances the main looper's fake clock, running any delayed posts that fall due within
		// that time.
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void onePressLaunchesTheAppOfRowOne() throws Exception {
		String notes = install("Notes");
		assign(0, "Notes", notes);
		startMediaButtonService();
		press(1);
		Intent launch = started();
		assertEquals(notes, launch.getComponent().getPackageName());
		// This is an exact match, so the launch intent must carry these two flags and no others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags());
	}

	@Test
	@Config(shadows = PanicTest.SmsLog.class)
	public void threeQuickPressesSendTheSavedMessage() {
		// Row index 2 is the third row. The Message action sends the number and text saved under
		// "MOBILE".
		assign(2, "Message", "");
		prefs("MOBILE").edit().putString("number", "9876543210").putString("message", "On my way").commit();
		startMediaButtonService();
		press(3);
		assertEquals("9876543210", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The short saved text goes out as a single-part multipart message.
		assertEquals("[On my way]", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().toString());
	}

	@Test
	public void twoPressesDialTheCallNumber() {
		assign(1, "Call", "");
		prefs("CALL").edit().putString("number", "5550001111").commit();
		startMediaButtonService();
		press(2);
		Intent call = started();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550001111", call.getDataString());
	}

	@Test
	public void ninePressesRunNothingAndStartTheCountAgain() {
		assign(0, "Home", "");
		startMediaButtonService();
		// Nine presses match no row, so nothing starts. The count then resets, so one more press
		// runs row 0.
		press(9);
		assertNull(started());
		press(1);
		assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void eachPressRestartsTheSavedClickGap() {
		assign(1, "Home", "");
		// With a 2000 ms gap, the second press at 1500 ms restarts the timer. Nothing has run at
		// 3499 ms, and the two-press row fires at 3500 ms.
		prefs("SPEED").edit().putInt("speed", 2000).commit();
		startMediaButtonService();
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		waitMillis(1500);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		waitMillis(1999);
		assertNull(started());
		waitMillis(1);
		assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void onlyKeyDownsOfTheHeadsetOrPlayPauseKeyCount() {
		assign(0, "Home", "");
		startMediaButtonService();
		// A key up and a volume key are both ignored. Only the play/pause key down counts, as one
		// press, and row 0 has run by 800 ms with no saved SPEED.
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		waitMillis(800);
		assertTrue(started().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void vibratesBeforeTheActionWhenAskedTo() {
		// The vibrate setting is read from the default shared preferences, not from the named
		// files used for rows.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibrate", true).commit();
		assign(0, "Home", "");
		startMediaButtonService();
		press(1);
		// A single 300 ms vibration is expected.
		assertEquals(300, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void serviceStoppedFromSettingsIgnoresPresses() {
		assign(0, "Home", "");
		ServiceController<MediaButtonService> service = startMediaButtonService();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		// Clicking the qkonect_service preference in settings stops the running service.
		settings.findPreference("qkonect_service").performClick(settings.getPreferenceScreen());
		assertEquals(MediaButtonService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// A stop is only recorded, so destroy runs onDestroy. After that the application reports
		// the service as not running, and presses do nothing.
		service.destroy();
		assertFalse(((BaseApplication) app).isMediaButtonServiceRunning());
		press(1);
		assertNull(started());
	}

	@Test
	public void mainScreenStartsTheServiceOnlyWhenOnAndNotRunning() {
		ServiceController<MediaButtonService> service = startMediaButtonService();
		// The service is already running, so opening the main screen starts no second copy.
		Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(app).getNextStartedService());

		service.destroy();
		// With the preference switched off, opening the main screen starts nothing either.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("qkonect_service", false).commit();
		Robolectric.setupActivity(MainActivity.class);
		assertNull(shadowOf(app).getNextStartedService());
	}
}
