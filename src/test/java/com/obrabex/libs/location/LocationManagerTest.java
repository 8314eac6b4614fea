/*
 * Tests LocationManager through the Robolectric location shadow. Both location permissions are
 * granted and a last known network fix is planted; locate must then hand that fix to the callback
 * and keep it. The result reaches the callback through the main looper, so the test waits with
 * LoopbackHttp.awaitMain, which idles that looper until the result array is filled.
 */
package com.obrabex.libs.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;

import com.obrabex.libs.testutil.LoopbackHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {

	@Test
	public void locateHandsOverTheKnownPositionAndKeepsIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(23.13);
		fix.setLongitude(113.26);
		shadowOf(system).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);

		final VLocation[] found = new VLocation[1];
		LocationManager manager = LocationManager.getInstance();
		manager.init(app);
		manager.locate(new LocationManager.CallBack() {
			@Override
			public void onSucc(VLocation location) {
				found[0] = location;
			}

			@Override
			public void onFail() {
			}
		});
		LoopbackHttp.awaitMain(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return found[0] != null;
			}
		});

		// the test geocoder names no place: the position alone comes, not a complete location
		assertFalse(found[0].isSucc());
		assertEquals(23.13, found[0].getLat(), 1e-9);
		assertEquals(113.26, found[0].getLon(), 1e-9);
		// The same result handed to onSucc is also what getLastLocation returns afterwards.
		assertEquals(found[0], manager.getLastLocation());
	}

	/**
	 * The third argument of assertEquals is a tolerance, so any result from 1063 to 1073 km
	 * passes.
	 */
	@Test
	public void distanceIsInKilometres() {
		// Beijing to Shanghai, about 1068 km
		assertEquals(1068, LocationManager.calculateDistanse(116.40, 39.90, 121.47, 31.23), 5);
	}
}
