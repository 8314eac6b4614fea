/*
 * A process-wide singleton that shares one location lookup among all callers waiting at once.
 * locate queues its callback, and the first caller starts the lookup: it uses a cached network or
 * GPS fix when one exists, else subscribes to one provider with a timeout. A position is geocoded
 * on a new thread and posted to the main thread, where every queued callback gets onSucc and the
 * queue empties. A timeout or setup error sends onFail to the queue instead. init must be called
 * first.
 */
package com.obrabex.libs.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds where the device is through the system's location service and names the place with the
 * Geocoder. locate() answers every waiting callback on the main thread: onSucc with the location
 * found (its address parts may be missing, see VLocation.isSucc), onFail when no position came.
 */
public class LocationManager {

	private static final String LOG_TAG = "LocationManager";
	/** How long a locate waits for a fresh position. */
	private static final long TIMEOUT_MS = 15000;

	public interface CallBack {
		void onSucc(VLocation location);

		void onFail();
	}

	private static LocationManager _instance;

	/**
	 * Application context, so the singleton holds no activity.
	 */
	private Context _context;
	private VLocation _lastLocation;
	private List<CallBack> _callbacks = new ArrayList<CallBack>();
	/**
	 * Main-thread handler for the timeout and for delivering results.
	 */
	private Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * Non-null only while waiting for a provider update; locate reads it to join a lookup under
	 * way.
	 */
	private LocationListener _listener;

	public static synchronized LocationManager getInstance() {
		if (_instance == null) {
			_instance = new LocationManager();
		}
		return _instance;
	}

	private LocationManager() {
	}

	public void init(Context context) {
		// Only the first context is kept; later calls do nothing.
		if (_context == null) {
			_context = context.getApplicationContext();
		}
	}

	/** The location last found, null before the first one. */
	public VLocation getLastLocation() {
		return _lastLocation;
	}

	/** Distance in km between two points given as longitude, latitude. */
	public static double calculateDistanse(double lon1, double lat1, double lon2, double lat2) {
		double r = 6371.0;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		// Haversine formula on a sphere of radius r km: a is the squared half-chord, and atan2
		// turns it into the central angle.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return r * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	public void locate(CallBack callBack) {
		if (_context == null) {
			// Without init the callback fails at once and is not queued.
			callBack.onFail();
			return;
		}
		_callbacks.add(callBack);
		if (_listener != null) {
			// a locate is under way; this callback is answered with it
			return;
		}
		final android.location.LocationManager lm = (android.location.LocationManager) _context
				.getSystemService(Context.LOCATION_SERVICE);
		try {
			// A cached network fix is preferred, then a cached GPS fix; any cached fix is used,
			// however old, and no fresh one is requested.
			Location known = lm.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
			if (known == null) {
				known = lm.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
			}
			if (known != null) {
				resolve(known);
				return;
			}
			// Network when enabled, otherwise GPS without checking it.
			String provider = lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
					? android.location.LocationManager.NETWORK_PROVIDER : android.location.LocationManager.GPS_PROVIDER;
			_listener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					// Only the first update is used: stopUpdates also drops the timeout before
					// geocoding starts.
					stopUpdates();
					resolve(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			// minTime and minDistance of 0 take the first update that comes, delivered on the main
			// looper.
			lm.requestLocationUpdates(provider, 0, 0, _listener, Looper.getMainLooper());
			_handler.postDelayed(_timeout, TIMEOUT_MS);
		} catch (Exception e) {
			// no permission or no provider
			SwitchLogger.e(e);
			// Drops any half-set listener so the next locate starts afresh.
			stopUpdates();
			fail();
		}
	}

	private Runnable _timeout = new Runnable() {
		@Override
		public void run() {
			SwitchLogger.d(LOG_TAG, "locate timeout");
			stopUpdates();
			fail();
		}
	};

	/** Stops waiting for a position; the callbacks still waiting get no answer. */
	public void stop() {
		stopUpdates();
		_callbacks.clear();
	}

	private void stopUpdates() {
		// Removes a pending timeout even when no listener is registered.
		_handler.removeCallbacks(_timeout);
		if (_listener != null && _context != null) {
			android.location.LocationManager lm = (android.location.LocationManager) _context
					.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(_listener);
		}
		_listener = null;
	}

	/** Names the place on a worker thread, then answers the callbacks. */
	private void resolve(final Location location) {
		// Geocoder lookups block, so they run off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final VLocation vl = new VLocation();
				vl.setLat(location.getLatitude());
				vl.setLon(location.getLongitude());
				try {
					// Asks for one address in Locale.CHINA; on any error only lat and lon are set.
					List<Address> list = new Geocoder(_context, Locale.CHINA).getFromLocation(location.getLatitude(),
							location.getLongitude(), 1);
					if (list != null && !list.isEmpty()) {
						Address a = list.get(0);
						vl.setProvince(a.getAdminArea());
						// Sub-admin area stands in when the address has no locality.
						vl.setCity(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
						vl.setDistrit(a.getSubLocality());
						vl.setStreet(a.getThoroughfare());
						vl.setStreetNum(a.getSubThoroughfare());
						// -1 means the address has no lines.
						vl.setAddress(a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
					}
				} catch (Exception e) {
					SwitchLogger.e(e);
				}
				_handler.post(new Runnable() {
					@Override
					public void run() {
						_lastLocation = vl;
						// The queue is copied and cleared before calling out, so a callback that
						// calls locate again waits for a new lookup and the loop is not disturbed.
						List<CallBack> callbacks = new ArrayList<CallBack>(_callbacks);
						_callbacks.clear();
						for (CallBack cb : callbacks) {
							cb.onSucc(vl);
						}
					}
				});
			}
		}).start();
	}

	private void fail() {
		// Same copy-then-clear order as on success.
		List<CallBack> callbacks = new ArrayList<CallBack>(_callbacks);
		_callbacks.clear();
		for (CallBack cb : callbacks) {
			cb.onFail();
		}
	}
}
