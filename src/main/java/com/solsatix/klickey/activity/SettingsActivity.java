/*
 * Shows the settings screen built from the settingpreference XML and acts on it: the service
 * switch starts or stops MediaButtonService, and four entries open the about screen, two web pages
 * or a dialog for the click gap. onCreate loads the XML before initPreferences looks entries up,
 * since findPreference only finds entries already added, and then attaches click and change
 * listeners. The click gap is kept apart from the screen's own preferences, in a PrefsHelper store
 * opened under the name SPEED, and is edited through a seek bar dialog.
 */
package com.solsatix.klickey.activity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.helper.PrefsHelper;
import com.solsatix.klickey.service.MediaButtonService;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	private Context context;
	private Preference speedPreference, privacyPreference, moreAppsPreference, aboutPreference;
	private CheckBoxPreference panicCheckBox;
	private TextView speedTextView;
	
	private int selectedSpeed = 0, savedSpeed= 0;
	
	private double diff = 0.0;
	private boolean homeUpPressed = false;
	private String s1 = "", s2 = "", s3= "";

	public SettingsActivity() {
		// Points at the activity itself; it is used for string lookups and PrefsHelper calls,
		// including inside dialog listeners.
		context = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settingpreference);
		setupActionBar();
		initPreferences();
		bindClickListeners();
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
		// The listener lives in a field because shared preferences hold their listeners only
		// weakly; an anonymous listener kept nowhere else could be collected and stop firing.
		pref.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
	}
	
	/**
	 * Style the action bar and show the Home button in it
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimaryDark)));
		actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Start or stop the media button service when its preference changes
	 */
	SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			try {
				// getBoolean runs before the key check, for every changed key; a key holding a
				// non-boolean value throws, and the catch prints the error and ignores it.
				boolean enable = sharedPreferences.getBoolean(key, false);
				if(key.equals("qkonect_service")) {
					if (enable) {
						startMediaService();
					} else {
						stopMediaService();
					}
				}
			} catch(Exception e) { e.printStackTrace();}
		}
	};
	
	/**
	 * Stop the media button handler service
	 */
	private void stopMediaService() {
		Intent svc = new Intent(this, MediaButtonService.class);
		stopService(svc);
	}
	
	/**
	 * Start the media button handler service
	 */
	private void startMediaService() {
		Intent svc = new Intent(this, MediaButtonService.class);
		startService(svc);
	}
	
	private void initPreferences() {
		speedPreference = findPreference("speed");
		privacyPreference = findPreference("privacyPolicy");
		moreAppsPreference = findPreference("moreApps");
		aboutPreference = findPreference("about");
		// The cast needs the panic entry in the XML to be a CheckBoxPreference.
		panicCheckBox = (CheckBoxPreference) findPreference("panic");
		
		// The checkbox is also read from a PrefsHelper store whose name and key both come from the
		// panic string resource; this only ever checks the box, so a false value there leaves it
		// as loaded from the default preferences.
		PrefsHelper.open(context.getString(R.string.panic), Context.MODE_PRIVATE, context);
		if( PrefsHelper.prefs.getBoolean(context.getString(R.string.panic), false)){
			panicCheckBox.setChecked(true);
		}
	}

	/**
	 * Only these four entries get the click listener, so onPreferenceClick is reached for their
	 * keys.
	 */
	private void bindClickListeners() {
		speedPreference.setOnPreferenceClickListener(this);
		privacyPreference.setOnPreferenceClickListener(this);
		moreAppsPreference.setOnPreferenceClickListener(this);
		aboutPreference.setOnPreferenceClickListener(this);
	}
	
	/**
	 * Open the Privacy policy website
	 */
	private void openPrivacyPolicy(){
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.example/privacy/klickey.html"));
		startActivity(i);
	}
	
	/**
	 * Open About us screen
	 */
	private void openAboutUs(){
		Intent i = new Intent(SettingsActivity.this, AboutUsActivity.class);
		// If an AboutUsActivity is already in the task, CLEAR_TOP finishes the activities above it
		// before it is shown.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}
	
	/**
	 * Open Developer's all apps link in web browser
	 */
	private void openMoreApps(){
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example-Developer&hl=en"));
		startActivity(i);
	}
	
	/**
	 * Show a dialog to change time gap in clicks
	 */
	private void showSpeedDialog(){
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
			View dialogView = getLayoutInflater().inflate(R.layout.activity_seekbar, null);
			builder.setTitle("KlicKey");
			builder.setView(dialogView);
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog,int which) { 
					// selectedSpeed stays 0 unless the bar moved. OK without moving it, or with
					// the bar dragged to 0, therefore stores the value read when the dialog
					// opened, for example 800 if none was saved yet.
					if(selectedSpeed == 0)
						selectedSpeed = savedSpeed;
					PrefsHelper.open("SPEED",Context.MODE_PRIVATE, context);
					PrefsHelper.editor.putInt("speed", selectedSpeed);
					PrefsHelper.editor.commit();
				}
			});
			
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog,int which) { 
					
				}
			});
			
			PrefsHelper.open("SPEED",Context.MODE_PRIVATE, context);
			// 800 ms is the gap used when none was saved.
			savedSpeed = PrefsHelper.prefs.getInt("speed", 800);
			// Untouched on every opening, also after a dialog closed without OK.
			selectedSpeed = 0;
			
			SeekBar seekBar = (SeekBar) dialogView.findViewById(R.id.sbBetVal);
			speedTextView = (TextView) dialogView.findViewById(R.id.tvBetVal);
			// The bar covers 0 to 2000 ms, one step per millisecond, and starts at the saved gap.
			seekBar.setMax(2000);
			seekBar.setProgress(savedSpeed);
			
			speedTextView.setText("Current click gap : "+savedSpeed+" ms");
			
			// The listener is attached after setProgress, so the initial position does not set
			// selectedSpeed and it stays 0 until the user moves the bar.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar,
						int progress, boolean fromUser) {
					// Each move updates only the label and the pending value; nothing is stored
					// until OK.
					speedTextView.setText("Current click gap : "+progress+" ms");
					selectedSpeed = progress;
				}
			});
			
			builder.create();
			builder.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent;
        switch (preference.getKey()) {
            case "about":
				openAboutUs();
				break;
            case "privacyPolicy":
				openPrivacyPolicy();
				break;
			case "moreApps":
				openMoreApps();
				break;
			case "speed":
				showSpeedDialog();
				break;
            case "howToUse":
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://help.example/how_it_work.php"));
                startActivity(intent);
                break;

        }
		// Returning false leaves the click unconsumed, so the preference's own default click
		// handling still runs afterwards.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home in the action bar only finishes this screen, returning to whatever started it.
			homeUpPressed = false;
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
