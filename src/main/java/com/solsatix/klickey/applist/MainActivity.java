/*
 * Lets the user pick a launchable app and stores its label, package and icon for the slot given by
 * Constants.rowIndex. Each onResume shows a progress dialog and runs LoadAppsTask, which queries
 * launcher activities, sorts them by label and builds the adapter off the main thread; it then
 * attaches the adapter and closes the dialog. A search field filters that adapter, and a tap
 * encodes the app's icon as Base64 PNG, saves all three values and finishes.
 */
package com.solsatix.klickey.applist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.activity.ChooseAppActivity;
import com.solsatix.klickey.helper.Constants;
import com.solsatix.klickey.helper.PrefsHelper;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Shared with the adapter, which filters this same list in place; so after a search, pos in
	 * onItemClick indexes the filtered list shown on screen.
	 */
	private List<ResolveInfo> resolvedApps;
	private AppListAdapter adapter;
	private ProgressDialog progressDialog;

	private ImageView searchIcon;
	private EditText searchEditText;

	//Variable to store selected appname, appicon, and package name
	private String selectedPackage = "", selectedLabel = "", selectedIconBase64 = "";
	private TextView titleView;
	private LinearLayout backLayout;
	/**
	 * Field initialisers run after the Activity constructor, so this is the activity; it is used
	 * inside listeners and the sort comparator.
	 */
	private Context context = this;
	private Drawable selectedIcon;

	private void saveSelectedApp() {
		PrefsHelper.open("APP",Context.MODE_PRIVATE, this);
		// Keys carry Constants.rowIndex as a suffix, so each slot has its own entries. For
		// example, a count of 2 writes app_name2, pkg_name2 and app_icon2.
		PrefsHelper.editor.putString("app_name"+Constants.rowIndex, selectedLabel);
		PrefsHelper.editor.putString("pkg_name"+Constants.rowIndex, selectedPackage);
		PrefsHelper.editor.putString("app_icon"+Constants.rowIndex, selectedIconBase64);
		PrefsHelper.editor.commit();
		// Saving ends the picker: finish returns to the screen below.
		finish();
	}

	private void sortAppsByLabel() {
		// Sorting uses lowercased labels, so case does not split the order; each comparison loads
		// both labels from the package manager again.
		Collections.sort(resolvedApps, new Comparator<ResolveInfo>() {
			public int compare(ResolveInfo first, ResolveInfo second) {
				return compareInfos(first, second);
			}

			int compareInfos(ResolveInfo firstInfo, ResolveInfo secondInfo) {
				return firstInfo.activityInfo.loadLabel(context.getPackageManager()).toString().toLowerCase().compareTo(secondInfo.activityInfo.loadLabel(context.getPackageManager()).toString().toLowerCase());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_activity);

		listView = (ListView) findViewById(R.id.appListView);
		titleView = (TextView) findViewById(R.id.actionNameTextView);
		backLayout = (LinearLayout) findViewById(R.id.backLinear);

		searchEditText = (EditText) findViewById(R.id.searchAppEditText);
		searchIcon = (ImageView) findViewById(R.id.searchView);
		searchIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The icon only reveals the search field; nothing here hides it again.
				searchEditText.setVisibility(View.VISIBLE);
			}
		});

		searchEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				String searchText = searchEditText.getText().toString().toLowerCase(Locale.getDefault());
				// Each edit refilters from the adapter's full copy, so deleting characters widens
				// the result again.
				adapter.filterApps(searchText);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back opens ChooseAppActivity and finishes, rather than returning to whatever
				// started this screen.
				Intent singleActionIntent = new Intent(context, ChooseAppActivity.class);
				startActivity(singleActionIntent);
				finish();
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		ResolveInfo resolveInfo = resolvedApps.get(pos);
		selectedPackage = resolveInfo.activityInfo.packageName;
		selectedLabel = resolveInfo.activityInfo.loadLabel(getPackageManager()).toString();
		selectedIcon = resolveInfo.activityInfo.loadIcon(getPackageManager());
		Bitmap icon;
		if (selectedIcon instanceof BitmapDrawable) {
			icon = ((BitmapDrawable) selectedIcon).getBitmap();
		} else {
			// Icons that are not bitmaps (e.g. adaptive icons) are drawn onto a bitmap first
			int width = Math.max(1, selectedIcon.getIntrinsicWidth());
			int height = Math.max(1, selectedIcon.getIntrinsicHeight());
			icon = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(icon);
			selectedIcon.setBounds(0, 0, width, height);
			selectedIcon.draw(canvas);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so quality 100 has no effect; the bytes become Base64 text that fits in
		// a string preference.
		icon.compress(Bitmap.CompressFormat.PNG, 100, baos);
		selectedIconBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

		saveSelectedApp();
	}

	protected void onResume() {
		super.onResume();
		titleView.setText(Constants.rowName);

		// Each resume reloads the app list from scratch, behind a progress dialog that showApps
		// closes.
		progressDialog = ProgressDialog.show(this, getString(R.string.wait), getString(R.string.gathering_application));
		new LoadAppsTask(this).execute();

		listView.setOnItemClickListener(this);
	}

	private class LoadAppsTask extends AsyncTask<Integer, Void, Integer> {
		private Activity activity;

		public LoadAppsTask(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Runs on a background thread; the ACTION_MAIN query with CATEGORY_LAUNCHER returns one
		 * entry per launcher icon, which is sorted and wrapped in a new adapter.
		 */
		protected Integer doLoadApps(Integer... params) {
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolvedApps = getPackageManager().queryIntentActivities(mainIntent, 0);

			sortAppsByLabel();
			adapter = new AppListAdapter(activity, R.layout.app_info_item, resolvedApps);
			return null;
		}

		/**
		 * Runs on the main thread after loading; the adapter is attached here rather than in the
		 * background because views may only be touched on the main thread.
		 */
		protected void showApps(Integer param) {
			super.onPostExecute(param);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			progressDialog.dismiss();
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			return doLoadApps(params);
		}

		@Override
		protected void onPostExecute(Integer param) {
			showApps(param);
		}
	}

}
