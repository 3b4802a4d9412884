package com.solsatix.klickey.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's location as LocationManager last knew it, from GPS, else from the network.
 */
public class LocationService {

	private Location location = null;

	public LocationService(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			// Without the location permission, or with neither provider on the device.
			e.printStackTrace();
		}
	}

	public boolean isLocationAvailable() {
		return location != null;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}
}
