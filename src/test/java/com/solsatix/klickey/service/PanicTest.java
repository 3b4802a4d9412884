/*
 * Robolectric tests of the panic action. Contacts and a message are saved through PanicActivity.
 * When panic fires, it texts each non-empty contact the message plus either a map link built from
 * the last known GPS fix or the current cell's details, calls the emergency number, and starts
 * PanicPressService. A "Panic" preference flag blocks repeat alerts until the panic box is
 * unchecked in settings. The SmsLog shadow records every multipart text in a static list, which is
 * cleared before each test along with granting the location and phone-state permissions.
 */
package com.solsatix.klickey.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.CheckBoxPreference;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.EditText;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.AppHarness;
import com.solsatix.klickey.activity.PanicActivity;
import com.solsatix.klickey.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Config(shadows = PanicTest.SmsLog.class)
public class PanicTest extends AppHarness {

	/**
	 * Keeps every text sent, where Robolectric keeps only the last. The default SmsManager may have
	 * been made under another test's shadows, so this one hands out its own, on a subscription as
	 * divideMessage needs.
	 */
	@Implements(SmsManager.class)
	public static class SmsLog extends ShadowSmsManager {
		static List<String> sent = new ArrayList<>();
		/**
		 * Created lazily on first use and then reused for as long as the class stays loaded.
		 */
		static SmsManager smsManager;

		@Implementation
		protected static SmsManager getDefault() {
			// Built by reflection with a null Context and subscription id 1.
			if (smsManager == null)
				smsManager = ReflectionHelpers.callConstructor(SmsManager.class,
						ClassParameter.from(Context.class, null), ClassParameter.from(int.class, 1));
			return smsManager;
		}

		@Implementation
		protected void sendMultipartTextMessage(String to, String center, ArrayList<String> parts, ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
			// The parts are joined with no separator, so a long text split into several parts
			// compares equal to the whole text.
			sent.add(to + ": " + String.join("", parts));
			// Calling super keeps Robolectric's last-sent parameters, which the part-count checks
			// read.
			super.sendMultipartTextMessage(to, center, parts, sentIntents, deliveryIntents);
		}
	}

	@Before
	public void noTextsYet() {
		SmsLog.sent.clear();
		// Granted so the location and cell lookups behind the alert text are not refused.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
	}

	private void saveContacts(int row) {
		// The intent recorded by the shadow of choose's return value is the one that opens
		// PanicActivity, and the activity is built from it.
		PanicActivity panic = Robolectric.buildActivity(PanicActivity.class,
				shadowOf(choose(row, R.string.panic)).getNextStartedActivity()).setup().get();
		((EditText) panic.findViewById(R.id.emergencycall)).setText("9000000000");
		((EditText) panic.findViewById(R.id.contact1)).setText("9000000001");
		((EditText) panic.findViewById(R.id.contact3)).setText("9000000003");
		((EditText) panic.findViewById(R.id.defaultMsgEditText)).setText("Help me");
		// Saving stores the entered contacts and "Help me" as the message.
		panic.findViewById(R.id.save).performClick();
	}

	private void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The map link in the alert is built from this last known GPS fix.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	@Test
	public void panicTextsEachContactWithTheMapThenCallsTheFirst() {
		saveContacts(3);
		locate(12.5, 77.25);
		startMediaButtonService();
		// Four presses run row index 3, where panic was assigned.
		press(4);

		// Contacts are texted in field order, and the link carries latitude, longitude and an 18z
		// zoom.
		String text = "Help me\nhttps://www.google.co.in/maps/@12.5,77.25,18z";
		assertEquals(Arrays.asList("9000000001: " + text, "9000000003: " + text), SmsLog.sent);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9000000000", call.getDataString());
		assertEquals(PanicPressService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aLongAlertGoesOutWholeInParts() {
		saveContacts(0);
		String text = "Help me ".repeat(20);
		// Overwriting the saved message after the save makes the alert use this 160-character
		// text. With the newline and link added, it goes out in two parts.
		prefs("MOBILE").edit().putString("emergency_message", text).commit();
		locate(12.5, 77.25);
		// run fires row 0 directly, without starting the media button service.
		run(1);
		assertEquals("9000000003: " + text + "\nhttps://www.google.co.in/maps/@12.5,77.25,18z", SmsLog.sent.get(1));
		assertEquals(2, shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts().size());
	}

	@Test
	public void withoutALocationTheTextCarriesTheCell() {
		saveContacts(0);
		GsmCellLocation cell = new GsmCellLocation();
		// With no GPS fix set, the cell details replace the map link. Operator "40445" splits into
		// MCC 404 from its first three digits and MNC 45 from the rest, followed by CID 5678 and
		// LAC 1234.
		cell.setLacAndCid(1234, 5678);
		shadowOf(app.getSystemService(TelephonyManager.class)).setCellLocation(cell);
		shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperator("40445");
		run(1);
		assertEquals("9000000003: Help me\nMCC : 404\nMNC : 45\nCELL ID : 5678\nLAC : 1234", SmsLog.sent.get(1));
	}

	@Test
	public void aSecondPanicSendsNothing() {
		saveContacts(0);
		locate(12.5, 77.25);
		run(1);
		// Clears the first alert's texts and calls, so the checks below see only the second run.
		SmsLog.sent.clear();
		shadowOf(app).clearNextStartedActivities();

		// The first alert set the panic flag, so this run sends no text and places no call.
		run(1);
		assertTrue(SmsLog.sent.isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void uncheckingPanicInSettingsAllowsTheNextAlert() {
		saveContacts(0);
		locate(12.5, 77.25);
		run(1);
		// The service is built from its recorded start, so the test can see whether it stops
		// itself.
		ServiceController<PanicPressService> service = Robolectric.buildService(PanicPressService.class,
				shadowOf(app).getNextStartedService()).create();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		CheckBoxPreference panic = (CheckBoxPreference) settings.findPreference("panic");
		assertTrue(panic.isChecked());
		// Unchecking panic clears the "Panic" flag, and the running service stops itself.
		panic.performClick(settings.getPreferenceScreen());

		assertFalse(prefs("Panic").getBoolean("Panic", false));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		SmsLog.sent.clear();
		run(1);
		// Two texts are expected again, one for each saved contact.
		assertEquals(2, SmsLog.sent.size());
	}
}
