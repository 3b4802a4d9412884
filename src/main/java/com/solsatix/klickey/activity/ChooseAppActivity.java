package com.solsatix.klickey.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.adapter.ShortPressItemAdapter;
import com.solsatix.klickey.helper.AppInfo;
import com.solsatix.klickey.helper.Constants;
import com.solsatix.klickey.helper.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Offers the built-in actions and the installed apps for the row picked on MainActivity, whose
 * index is in Constants.rowIndex and whose label is in Constants.rowName. Message, panic and
 * installed apps open their own screen, which saves the row; every other action is saved here.
 */
public class ChooseAppActivity extends Activity implements AdapterView.OnItemClickListener {

	/** The chosen action, read by MessageActivity and PanicActivity when they save the row. */
	public static String selectedAppName = "";
	public static Drawable selectedAppIcon = null;

	private static final int PICK_CONTACT = 1;

	private int[] actionLabels = {
			R.string.take_photo, R.string.torch, R.string.record_voice, R.string.record_video,
			R.string.power_key, R.string.call, R.string.message, R.string.home, R.string.panic,
			R.string.installed_apps
	};

	private int[] actionIcons = {
			R.drawable.ic_take_photo, R.drawable.ic_torch, R.drawable.ic_record_voice, R.drawable.ic_record_video,
			R.drawable.ic_power_key, R.drawable.ic_call, R.drawable.ic_message, R.drawable.ic_home, R.drawable.ic_panic,
			R.drawable.ic_installed_apps
	};

	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity);
		findViewById(R.id.searchView).setVisibility(View.GONE);
		((TextView) findViewById(R.id.actionNameTextView)).setText(Constants.rowName);
		findViewById(R.id.backLinear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ArrayList<AppInfo> actions = new ArrayList<AppInfo>();
		for (int i = 0; i < actionLabels.length; i++)
			actions.add(new AppInfo(getString(actionLabels[i]), "", actionIcons[i], null));

		ListView listView = (ListView) findViewById(R.id.appListView);
		listView.setAdapter(new ShortPressItemAdapter(context, actions));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedAppName = getString(actionLabels[position]);
		selectedAppIcon = getResources().getDrawable(actionIcons[position]);

		switch (actionLabels[position]) {
			case R.string.installed_apps:
				openAndFinish(com.solsatix.klickey.applist.MainActivity.class);
				break;
			case R.string.message:
				openAndFinish(MessageActivity.class);
				break;
			case R.string.panic:
				openAndFinish(PanicActivity.class);
				break;
			case R.string.call:
				// The number to dial is picked first; the row is saved once it is stored.
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT);
				break;
			default:
				saveAppChoice();
		}
	}

	/**
	 * Those screens come back here on their own back key, so this one does not stay behind them.
	 */
	private void openAndFinish(Class<?> screen) {
		startActivity(new Intent(context, screen));
		finish();
	}

	/**
	 * Stores the picked contact's number in CALL, which CommandExecutor.callContact dials, then saves
	 * the row. Without a pick nothing is stored and the list stays open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_CONTACT || resultCode != RESULT_OK || data == null)
			return;

		Cursor cursor = getContentResolver().query(data.getData(),
				new String[]{ ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null)
			return;
		try {
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				PrefsHelper.open("CALL", MODE_PRIVATE, context);
				PrefsHelper.editor.putString("number", cursor.getString(0).trim()).commit();
				saveAppChoice();
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Saves the chosen action into the row as MessageActivity.saveAppChoice does, then returns to
	 * MainActivity.
	 */
	private void saveAppChoice() {
		Bitmap bitmap = ((BitmapDrawable) selectedAppIcon).getBitmap();
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
		String encodedImage = Base64.encodeToString(byteArrayBitmapStream.toByteArray(), Base64.DEFAULT);

		PrefsHelper.open("APP", MODE_PRIVATE, context);
		PrefsHelper.editor.putString("app_name" + Constants.rowIndex, selectedAppName);
		PrefsHelper.editor.putString("pkg_name" + Constants.rowIndex, "");
		PrefsHelper.editor.putString("app_icon" + Constants.rowIndex, encodedImage);
		PrefsHelper.editor.commit();

		selectedAppName = "";
		selectedAppIcon = null;
		Constants.rowIndex = 0;
		finish();
	}
}
