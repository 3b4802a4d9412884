/*
 * Adapts a list of launcher ResolveInfo entries for a ListView, showing each entry's label and
 * icon, and filters it by text. The constructor keeps the caller's list as the displayed list and
 * copies it once as the full set. filterApps rebuilds the displayed list in place from that copy
 * and notifies the view.
 */
package com.solsatix.klickey.applist;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatix.droidkey.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppListAdapter extends ArrayAdapter {

	/**
	 * The same list object the caller passed in, so filtering also changes the caller's list and
	 * the positions in it.
	 */
	private List<ResolveInfo> displayedApps = null;
	private ArrayList<ResolveInfo> allApps;
	private Context context;
	private LayoutInflater inflater;

	public AppListAdapter(Context context, int resourceId, List<ResolveInfo> apps){
		super(context, resourceId, apps);
		this.context = context;
		this.displayedApps = apps;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		allApps = new ArrayList<>();
		allApps.addAll(apps);
	}

	public void filterApps(String searchText){
		// Query and labels are both lowercased with the default locale, so case is ignored: "cal"
		// keeps both "Calendar" and "Local Radio". An empty query restores every app.
		String curSearchText = searchText.toLowerCase(Locale.getDefault());
		displayedApps.clear();
		if(curSearchText.length()== 0){
			displayedApps.addAll(allApps);
		}else{
			for(ResolveInfo ri: allApps){
				String appName = ri.activityInfo.loadLabel(context.getPackageManager()).toString().toLowerCase(Locale.getDefault());
				if(appName.contains(curSearchText))
					displayedApps.add(ri);
			}
		}
		notifyDataSetChanged();
	}

	public int getCount(){
		return displayedApps.size();
	}

	public Object getItem(int position){
		return displayedApps.get(position);
	}

	public long getItemId(int position){
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent){
		// A recycled row is reused; only a missing one is inflated, and its label and icon are
		// loaded again on each call.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.app_info_item, null);

		ResolveInfo app = displayedApps.get(position);
		TextView label = (TextView) convertView.findViewById(R.id.appName);
		ImageView icon = (ImageView) convertView.findViewById(R.id.appIcon);
		icon.setImageDrawable(app.activityInfo.loadIcon(context.getPackageManager()));
		label.setText(app.activityInfo.loadLabel(context.getPackageManager()));
		return convertView;
	}
}
