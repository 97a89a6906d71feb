package com.lorvarix.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class UserPositionWatcher {
	private static final int TWO_MINUTES = 1000 * 60 * 2;
	private LocationManager mLocationManager;
	private Location mLastKnownLocation;
	private Context mContext;
	private Runnable mCallWhenLocChange;
	private long mMinTime;
	private float mMinDistance;
	private boolean mStarted = false;

	public UserPositionWatcher(Context context, Runnable callWhenLocChange, long minTime, float minDistance) {
		mContext = context;
		mCallWhenLocChange = callWhenLocChange;
		mMinTime = minTime;
		mMinDistance = minDistance;
	}

	public UserPositionWatcher start() {
		// Repeated start calls do nothing until stop clears the flag.
		if (!mStarted) {
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

			Location network = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			Location gps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (network != null) {
				mLastKnownLocation = network;
			}

			// The network fix is stored first, so the GPS fix replaces it only when
			// isBetterLocation prefers it.
			if (isBetterLocation(gps)) {
				mLastKnownLocation = gps;
			}

			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMinTime, mMinDistance, mLocationListener);
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mMinTime, mMinDistance, mLocationListener);

			mStarted = true;
		}

		return this;
	}

	public void stop() {
		mLocationManager.removeUpdates(mLocationListener);
		mStarted = false;
	}

	/**
	 * Returns a latitude of last known location
	 */
	public double getCurrentLatitude() {
		// Returns 0 before any fix, which cannot be told apart from a real zero coordinate.
		return mLastKnownLocation == null ? 0 : mLastKnownLocation.getLatitude();
	}

	/**
	 * Returns a longitude of last known location
	 */
	public double getCurrentLongitude() {
		return mLastKnownLocation == null ? 0 : mLastKnownLocation.getLongitude();
	}

	/**
	 * Returns last known location
	 */
	public Location getCurrentPosition() {
		return mLastKnownLocation;
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param location  The new Location that you want to evaluate
	 */
	protected boolean isBetterLocation(Location location) {
		boolean ret;

		// A new location is always better than no location
		if (mLastKnownLocation == null) {
			ret = true;
		} else if (location == null) {
			// There is no better location if the new is null
			ret = false;
		} else {
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - mLastKnownLocation.getTime();

			// Both sides are in milliseconds: TWO_MINUTES is 120000, and getTime() returns
			// milliseconds.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			// If it's been more than two minutes since the current location, use the new location
			// because the user has likely moved
			if (isSignificantlyNewer) {
				ret = true;

				// If the new location is more than two minutes older, it must be worse
			} else if (isSignificantlyOlder) {
				ret = false;
			} else {
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - mLastKnownLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(),
						mLastKnownLocation.getProvider());

				// Determine location quality using a combination of timeliness and accuracy
				if (isMoreAccurate) {
					ret = true;
				} else if (isNewer && !isLessAccurate) {
					ret = true;
				} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
					ret = true;
				} else {
					ret = false;
				}
			}
		}

		return ret;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2) {
		// Two null providers count as the same.
		return provider1 == null ? provider2 == null : provider1.equals(provider2);
	}

	private LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// The callback runs only when the stored fix is replaced, never for rejected readings.
			if (isBetterLocation(location)) {
				mLastKnownLocation = location;
				mCallWhenLocChange.run();
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
}
