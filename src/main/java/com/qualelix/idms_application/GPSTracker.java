package com.qualelix.idms_application;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from the GPS provider or else the network provider.
 * canGetLocation() is false when neither has one.
 */
public class GPSTracker {

	double latitude;
	double longitude;
	String Provider;
	private boolean canGetLocation = false;

	public GPSTracker(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				Provider = provider;
				canGetLocation = true;
				return;
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}
}
