/*
 * Turns the device's last known position into one address line. It tries each enabled provider in
 * the order the system lists them and returns the first that has both a location and a geocoded
 * address. It never requests a new fix, so it returns an empty string when no provider has a
 * cached location.
 */
package com.yx129.context;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.yx129.util.YxLog;

import java.util.List;
import java.util.Locale;

/**
 * 取设备最后已知位置的地址
 */
public class GetLocation {
	private final Context context;
	private final Geocoder geocoder;

	public GetLocation(Context context) {
		this.context = context;
		// Addresses come back in the Chinese locale.
		geocoder = new Geocoder(context, Locale.CHINA);
	}

	/** 最后已知位置的详细地址，取不到时为空串 */
	public String getDetailAdr() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					// Asks for at most one result.
					List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						return list.get(0).getAddressLine(0);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a missing permission or a geocoder error, is logged and ends
			// the search with an empty string.
			YxLog.d("GetLocation", e.getMessage());
		}
		return "";
	}
}
