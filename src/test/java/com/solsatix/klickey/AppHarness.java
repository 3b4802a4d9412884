package com.solsatix.klickey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.activity.ChooseAppActivity;
import com.solsatix.klickey.activity.MainActivity;
import com.solsatix.klickey.activity.PreferenceState;
import com.solsatix.klickey.commands.AudioRecorder;
import com.solsatix.klickey.commands.CaptureVideoService;
import com.solsatix.klickey.helper.AppInfo;
import com.solsatix.klickey.helper.CommandExecutor;
import com.solsatix.klickey.helper.Constants;
import com.solsatix.klickey.service.MediaButtonService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/**
 * Shared set-up: Robolectric keeps the app's static state from one test to the next, so each test
 * starts from a fresh process's state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected Application app;

	@Before
	public void freshProcess() {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(CommandExecutor.class, "instance", null);
		ReflectionHelpers.setStaticField(PreferenceState.class, "instance", null);
		CommandExecutor.camera = null;
		CommandExecutor.cameraParams = null;
		MediaButtonService.running = false;
		AudioRecorder.recorder = null;
		CaptureVideoService.recorder = null;
		Constants.rowIndex = 0;
	}

	protected SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, 0);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Installs a launchable app with the given label, package com.example.<label>. */
	protected String install(String label) throws Exception {
		ComponentName main = new ComponentName("com.example." + label.toLowerCase(), "Main");
		ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
		packageManager.addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(main, launcher);
		return main.getPackageName();
	}

	/** Picks the entry with the given label on ChooseAppActivity for a row, as a user would. */
	protected ChooseAppActivity choose(int row, int label) {
		Constants.rowIndex = row;
		ChooseAppActivity activity = Robolectric.setupActivity(ChooseAppActivity.class);
		ListView list = activity.findViewById(R.id.appListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((AppInfo) list.getAdapter().getItem(i)).getName().equals(app.getString(label)))
				list.performItemClick(null, i, 0);
		return activity;
	}

	/** Starts MediaButtonService the way MainActivity does, with Robolectric as its host. */
	protected ServiceController<MediaButtonService> startMediaButtonService() {
		Robolectric.setupActivity(MainActivity.class);
		Intent started = shadowOf(app).getNextStartedService();
		return Robolectric.buildService(MediaButtonService.class, started).create().startCommand(0, 1);
	}

	/** Runs the row that the given count of presses names, as the press service does. */
	protected void run(int presses) {
		CommandExecutor executor = CommandExecutor.getInstance(app);
		executor.actionIndex = presses;
		executor.runCommand();
	}

	/** Sends a key as Android hands it to the media button receiver that the app registered. */
	protected void key(int action, int code) {
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.setComponent(new ComponentName(app, MediaButtonService.Receiver.class))
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
		idle();
	}

	/** Presses the headset button n times, then lets the click gap pass. */
	protected void press(int n) {
		for (int i = 0; i < n; i++)
			key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
		ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
	}

	protected static String snackbarText(Activity activity) {
		idle();
		TextView text = activity.findViewById(R.id.snackbar_text);
		return text == null ? null : text.getText().toString();
	}

	/** Answers a contact pick with one contact whose number is the given one. */
	protected static void pickContact(Activity activity, String number) {
		Contacts.number = number;
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
		idle();
	}

	public static class Contacts extends ContentProvider {
		static String number;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[]{ "data1", "_id", "has_phone_number" });
			cursor.addRow(new Object[]{ number, "7", "1" });
			return cursor;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
