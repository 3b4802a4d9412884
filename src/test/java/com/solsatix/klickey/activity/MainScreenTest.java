/*
 * Robolectric tests of the launch and main screens: the splash screen's timed handoff to
 * MainActivity, the settings icon, the two-press back exit, and the one-time autostart prompt
 * shown when Build.MANUFACTURER is Xiaomi. One test overwrites the static manufacturer field
 * through reflection, so the real value is captured when each test instance is built and written
 * back after every test.
 */
package com.solsatix.klickey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

public class MainScreenTest extends AppHarness {

	/**
	 * Read when the test instance is constructed, which is before any test body can overwrite it.
	 */
	private final String manufacturer = Build.MANUFACTURER;

	@After
	public void restoreManufacturer() {
		// The field is static, so without this the Xiaomi value set in one test would still be in
		// place for every later test in the same run.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
	}

	@Test
	public void splashOpensMainScreenAfterThreeSeconds() {
		// This first splash runs for one second and is then torn down. Its own timer would be due
		// within the next 2900 ms wait, so the null check below also shows that a destroyed splash
		// starts nothing.
		ActivityController<SplashScreenActivity> left = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		left.pause().stop().destroy();
		SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		// The two waits add up to 3000 ms. Nothing has started at 2900 ms, and the handoff happens
		// at exactly 3000 ms.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());

		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void settingsIconOpensSettings() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.settingsView).performClick();
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backShowsExitMessageAndSecondBackWithinTwoSecondsCloses() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The first back press only shows the exit message in a snackbar and leaves the activity
		// running. A second press made straight after it closes the screen.
		main.onBackPressed();
		assertEquals(main.getString(R.string.exitMsg), snackbarText(main));
		assertFalse(main.isFinishing());

		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backAfterTwoSecondsOnlyShowsTheMessageAgain() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.onBackPressed();
		// A second press exactly 2000 ms after the first already counts as too late, so it shows
		// the message again rather than closing.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		main.onBackPressed();
		assertFalse(main.isFinishing());
	}

	@Test
	public void xiaomiAsksForAutostartUntilOkIsPressed() {
		// Set before the activity is created, because the prompt is decided during setup.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Pressing OK saves autoPopUp as true in the "APP" preferences and opens the MIUI security
		// centre package.
		assertTrue(prefs("APP").getBoolean("autoPopUp", false));
		assertEquals("com.miui.securitycenter", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());

		// Clears the recorded dialogs, so the null check sees only the new activity and shows that
		// the saved flag suppresses the prompt.
		ShadowDialog.reset();
		Robolectric.setupActivity(MainActivity.class);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
