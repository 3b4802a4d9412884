package com.solsatix.klickey.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsatix.droidkey.R;
import com.solsatix.klickey.helper.AppInfo;

import java.util.ArrayList;

/**
 * One row per AppInfo: its picture, its name, what is assigned to it and the assigned icon, if
 * any.
 */
public class ShortPressItemAdapter extends ArrayAdapter<AppInfo> {

	private LayoutInflater inflater;

	public ShortPressItemAdapter(Context context, ArrayList<AppInfo> items) {
		super(context, R.layout.short_press_item, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.short_press_item, parent, false);

		AppInfo item = getItem(position);
		((ImageView) convertView.findViewById(R.id.slotImage)).setImageResource(item.getImageId());
		((TextView) convertView.findViewById(R.id.slotName)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.assignedName)).setText(item.getAssignedName());
		((ImageView) convertView.findViewById(R.id.assignedIcon)).setImageDrawable(item.getIcon());
		return convertView;
	}
}
