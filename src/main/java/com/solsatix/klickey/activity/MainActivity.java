package com.solsatix.klickey.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.BaseApplication;
import com.solsatix.klickey.adapter.ShortPressItemAdapter;
import com.solsatix.klickey.helper.AppInfo;
import com.solsatix.klickey.helper.Constants;
import com.solsatix.klickey.helper.PrefsHelper;
import com.solsatix.klickey.helper.SnackbarHelper;
import com.solsatix.klickey.service.MediaButtonService;

import java.util.ArrayList;

/**
 * Lists one row per entry of the action_type array. Tapping a row hands its index and name to
 * ChooseAppActivity through Constants.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	private ShortPressItemAdapter adapter;
	private ListView listView;
	private ImageView settingsView;
	private CoordinatorLayout coordinatorLayout;
	private BaseApplication application;

	/**
	 * loadApps indexes this with the same i as action_type, so it needs at least as many entries
	 * as that array.
	 */
	private int[] actionIcons = {
			R.drawable.one,
			R.drawable.two,
			R.drawable.three,
			R.drawable.four,
			R.drawable.five,
			R.drawable.six,
			R.drawable.seven,
			R.drawable.eight
	};

	private String[] actionNames = null;
	private Context context = this;
	private long lastBackPressTime = 0;

	Handler handler = new Handler();
	boolean exitPending = false;

	/**
	 * OK stores autoPopUp before opening the autostart screen, so onCreate stops asking. Cancel
	 * stores nothing, so the prompt returns on the next launch.
	 */
	private void showAutostartDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this,R.style.MyDialogTheme);
		builder.setTitle("Autostart Service ?");
		builder.setMessage("Enable Klickey Service for better performance.Recommended!");
		builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PrefsHelper.open( "APP", MODE_PRIVATE,context );
				PrefsHelper.editor.putBoolean("autoPopUp",true );
				PrefsHelper.editor.commit();
				Intent intent = new Intent();
				intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.getWindow().getAttributes().windowAnimations = R.style.CustomAnimations_slide;
		dialog.show();
	}


	@TargetApi(Build.VERSION_CODES.FROYO)
	private void loadApps() {
		apps.clear();
		PrefsHelper.open( "APP", MODE_PRIVATE,context );
		actionNames = getResources().getStringArray( R.array.action_type );

		for (int i=0; i < actionNames.length; i++){
			String name = PrefsHelper.prefs.getString( "app_name" + i, "" );
			String iconBase64 = PrefsHelper.prefs.getString( "app_icon" + i, "" );

			if (!name.equals( "" )){
				// the icon is stored as a Base64 encoded PNG
				byte[] imageByteArray = Base64.decode(iconBase64, Base64.DEFAULT);
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length);

				BitmapDrawable icon = new BitmapDrawable(bitmap);

				AppInfo newApp = new AppInfo( actionNames[i], name, actionIcons[i], icon );
				apps.add( newApp );
			}
			else {
				AppInfo newApp = new AppInfo( actionNames[i], getString( R.string.not_set ), R.mipmap.not_set, null );
				apps.add( newApp );
			}
		}

		adapter = new ShortPressItemAdapter( context, apps );
		listView.setAdapter( adapter );
		listView.setOnItemClickListener( this );
	}

	private void setListeners() {
		settingsView.setOnClickListener( this );
	}

	private void findViews() {
		listView = ( ListView ) findViewById( R.id.listView );
		settingsView = ( ImageView ) findViewById( R.id.settingsView );
		coordinatorLayout = ( CoordinatorLayout ) findViewById( R.id.coordinatorLayout );
	}

	private void openSettings() {
		Intent settingsIntent = new Intent( context, SettingsActivity.class );
		settingsIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
		startActivity( settingsIntent );
	}

	@Override
	public void onBackPressed() {
		// a second back press within two seconds exits
		if (exitPending){
			this.finish();
			super.onBackPressed();
		}else {
			exitPending = true;
			new SnackbarHelper( this ).show( coordinatorLayout, getString( R.string.exitMsg ) );

			// After 2000 ms the flag drops, so a later press only shows the message again.
			new Handler().postDelayed( new Runnable() {
				@Override
				public void run() {
					exitPending = false;
				}
			}, 2000 );
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){

			case R.id.settingsView:
				openSettings();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );
		application = BaseApplication.getInstance();
		findViews();
		setListeners();

		PreferenceState preferenceState = PreferenceState.getInstance(context);
		// startService is skipped when the service is disabled or already reported running.
		if( preferenceState.isServiceEnabled() && !application.isMediaButtonServiceRunning() ){
			startService( new Intent( context, MediaButtonService.class ) );

		}

		if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			PrefsHelper.open( "APP", MODE_PRIVATE,context );
 			if (!PrefsHelper.prefs.getBoolean("autoPopUp", false))
 				showAutostartDialog();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// saveAppChoice uses rowIndex as the key suffix. For example, row 3 is saved as
		// "app_name3", after which rowIndex is reset to 0.
		Constants.rowIndex = position;
		Constants.rowName = apps.get( position ).getName();
		startActivity( new Intent( context, ChooseAppActivity.class ) );
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().getAttributes().flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		loadApps();
	}
}
