package com.solsatix.klickey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.text.SpannedString;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.AppHarness;
import com.solsatix.klickey.helper.AppInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class AssignTest extends AppHarness {

	private static AppInfo row(Activity main, int index) {
		return (AppInfo) ((ListView) main.findViewById(R.id.listView)).getAdapter().getItem(index);
	}

	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static com.solsatix.klickey.applist.MainActivity openAppList(Activity from) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		com.solsatix.klickey.applist.MainActivity list = next(from, com.solsatix.klickey.applist.MainActivity.class);
		idle();
		return list;
	}

	private static String label(com.solsatix.klickey.applist.MainActivity list, int index) {
		ListView view = list.findViewById(R.id.appListView);
		return ((TextView) view.getAdapter().getView(index, null, view).findViewById(R.id.appName)).getText().toString();
	}

	@Test
	public void tappedRowShowsTheChosenTorch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, 2, 0);
		ChooseAppActivity choose = next(main, ChooseAppActivity.class);
		assertEquals("3 Clicks", ((TextView) choose.findViewById(R.id.actionNameTextView)).getText().toString());

		((ListView) choose.findViewById(R.id.appListView)).performItemClick(null, 1, 0);
		assertTrue(choose.isFinishing());
		assertEquals("Torch", prefs("APP").getString("app_name2", null));
		assertEquals("", prefs("APP").getString("pkg_name2", null));

		controller.pause().resume();
		assertEquals("Torch", row(main, 2).getAssignedName());
		assertNotNull(((BitmapDrawable) row(main, 2).getIcon()).getBitmap());
		assertEquals(main.getString(R.string.not_set), row(main, 1).getAssignedName());
	}

	@Test
	public void backFromTheChoiceSavesNothing() {
		ChooseAppActivity choose = Robolectric.setupActivity(ChooseAppActivity.class);
		choose.findViewById(R.id.backLinear).performClick();
		assertTrue(choose.isFinishing());
		assertTrue(prefs("APP").getAll().isEmpty());
	}

	@Test
	public void pickedInstalledAppFillsTheRow() throws Exception {
		String notes = install("Notes");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		com.solsatix.klickey.applist.MainActivity list = openAppList(choose(0, R.string.installed_apps));

		assertEquals("Notes", label(list, 1));
		((ResolveInfo) ((ListView) list.findViewById(R.id.appListView)).getItemAtPosition(1)).activityInfo.nonLocalizedLabel = new SpannedString("Notes");
		((ListView) list.findViewById(R.id.appListView)).performItemClick(null, 1, 0);
		assertTrue(list.isFinishing());
		assertEquals(notes, prefs("APP").getString("pkg_name0", null));
		controller.pause().resume();
		assertEquals("Notes", row(controller.get(), 0).getAssignedName());
	}

	@Test
	public void appListIsSortedByLabelAndSearchNarrowsIt() throws Exception {
		install("Zeta");
		install("alpha");
		install("Beta");
		com.solsatix.klickey.applist.MainActivity list = openAppList(choose(0, R.string.installed_apps));
		assertEquals("alpha", label(list, 0));
		assertEquals("Beta", label(list, 1));
		assertEquals("Klickey", label(list, 2));
		assertEquals("Zeta", label(list, 3));

		list.findViewById(R.id.searchView).performClick();
		type(list, R.id.searchAppEditText, "ET");
		assertEquals(2, ((ListView) list.findViewById(R.id.appListView)).getAdapter().getCount());
		assertEquals("Beta", label(list, 0));
		assertEquals("Zeta", label(list, 1));
	}

	@Test
	public void messageScreenSavesNumberTextAndRow() {
		MessageActivity message = next(choose(4, R.string.message), MessageActivity.class);
		type(message, R.id.editTextPhoneNo, "9876543210");
		type(message, R.id.editTextSMS, "On my way");
		message.findViewById(R.id.save).performClick();

		assertTrue(message.isFinishing());
		assertEquals("9876543210", prefs("MOBILE").getString("number", null));
		assertEquals("On my way", prefs("MOBILE").getString("message", null));
		assertEquals("Message", prefs("APP").getString("app_name4", null));
	}

	@Test
	public void messageChecksShowTheirMessageAndSaveNothing() {
		MessageActivity message = next(choose(4, R.string.message), MessageActivity.class);
		String[][] cases = {
				{ "", "hi", "Mobile Number Required" },
				{ "987654321", "hi", "Valid Mobile Number Required" },
				{ "+91987654321", "hi", "Valid Mobile Number Required" },
				{ "9876543210", "", "Type your message" } };
		for (String[] c : cases) {
			type(message, R.id.editTextPhoneNo, c[0]);
			type(message, R.id.editTextSMS, c[1]);
			message.findViewById(R.id.save).performClick();
			assertEquals(c[2], snackbarText(message));
		}
		assertFalse(message.isFinishing());
		assertTrue(prefs("APP").getAll().isEmpty());
	}

	@Test
	public void messagePickedContactFillsTheNumber() {
		MessageActivity message = next(choose(4, R.string.message), MessageActivity.class);
		message.findViewById(R.id.viewcontact).performClick();
		pickContact(message, "5551234567");
		assertEquals("5551234567", ((EditText) message.findViewById(R.id.editTextPhoneNo)).getText().toString());
	}

	@Test
	public void panicScreenSavesContactsMessageAndRow() {
		prefs("MOBILE").edit().putString("number", "9811122233").putString("contact3", "9000000003").commit();
		PanicActivity panic = next(choose(5, R.string.panic), PanicActivity.class);
		type(panic, R.id.emergencycall, "9000000000");
		type(panic, R.id.contact2, "9000000002");
		type(panic, R.id.contact3, "");
		type(panic, R.id.defaultMsgEditText, "Help");
		panic.findViewById(R.id.save).performClick();

		assertTrue(panic.isFinishing());
		assertEquals("9000000000", prefs("MOBILE").getString("contact0", null));
		assertEquals("9000000002", prefs("MOBILE").getString("contact2", null));
		assertEquals("Help", prefs("MOBILE").getString("emergency_message", null));
		assertEquals("9811122233", prefs("MOBILE").getString("number", null));
		assertFalse(prefs("MOBILE").contains("contact3"));
		assertEquals("Panic", prefs("APP").getString("app_name5", null));
	}

	@Test
	public void panicChecksShowTheirMessageAndSaveNothing() {
		prefs("MOBILE").edit().putString("number", "9811122233").commit();
		PanicActivity panic = next(choose(5, R.string.panic), PanicActivity.class);
		String[][] cases = {
				{ "900000000", "", "Help", "Valid Mobile Number Required" },
				{ "+919000000000", "9000000001", "Help", "Valid Mobile Number Required" },
				{ "9000000000", "", "", "Emergency message Required" } };
		for (String[] c : cases) {
			type(panic, R.id.emergencycall, c[0]);
			type(panic, R.id.contact1, c[1]);
			type(panic, R.id.defaultMsgEditText, c[2]);
			panic.findViewById(R.id.save).performClick();
			assertEquals(c[3], snackbarText(panic));
		}
		assertFalse(panic.isFinishing());
		assertTrue(prefs("APP").getAll().isEmpty());
		assertEquals(1, prefs("MOBILE").getAll().size());
	}

	@Test
	public void panicPickedContactFillsItsField() {
		PanicActivity panic = next(choose(5, R.string.panic), PanicActivity.class);
		panic.findViewById(R.id.msg3).performClick();
		pickContact(panic, "5557654321");
		assertEquals("5557654321", ((EditText) panic.findViewById(R.id.contact3)).getText().toString());
	}

	@Test
	public void callStoresThePickedNumberThenTheRow() {
		ChooseAppActivity choose = choose(1, R.string.call);
		pickContact(choose, "5550001111");
		assertEquals("5550001111", prefs("CALL").getString("number", null));
		assertEquals("Call", prefs("APP").getString("app_name1", null));
	}

	@Test
	public void callWithoutAPickSavesNothing() {
		ChooseAppActivity choose = choose(1, R.string.call);
		shadowOf(choose).receiveResult(shadowOf(choose).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertFalse(choose.isFinishing());
		assertTrue(prefs("APP").getAll().isEmpty());
		assertTrue(prefs("CALL").getAll().isEmpty());
	}

	@Test
	public void settingsOpensWithThePanicBoxCheckedWhilePanicIsOn() {
		prefs("Panic").edit().putBoolean("Panic", true).commit();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertTrue(((CheckBoxPreference) settings.findPreference("panic")).isChecked());
	}

	@Test
	public void speedDialogSavesTheClickGapAndKeepsItWhenUntouched() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		int[][] steps = { { 1500, DialogInterface.BUTTON_POSITIVE }, { 300, DialogInterface.BUTTON_NEGATIVE }, { -1, DialogInterface.BUTTON_POSITIVE } };
		for (int[] step : steps) {
			settings.findPreference("speed").performClick(settings.getPreferenceScreen());
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			if (step[0] >= 0)
				((SeekBar) dialog.findViewById(R.id.sbBetVal)).setProgress(step[0]);
			dialog.getButton(step[1]).performClick();
			idle();
			assertEquals(1500, prefs("SPEED").getInt("speed", 0));
		}
	}

	@Test
	public void aboutShowsNameAndVersion() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findPreference("about").performClick(settings.getPreferenceScreen());
		AboutUsActivity about = next(settings, AboutUsActivity.class);
		assertEquals("Klickey 1.0", ((TextView) about.findViewById(R.id.aboutTextView)).getText().toString());
	}
}
