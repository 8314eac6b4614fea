/*
 * Tests the city picker: which row shows the located city, and what the screen hands back when a
 * row is tapped. A last known place is planted by reflection in the LocationManager singleton
 * before the screen opens; without it, the top row offers a retry. Rows are found by rendering
 * every adapter position, so scrolling does not matter, and are tapped with performItemClick. The
 * screen then finishes with the city and its code as extras.
 */
package com.obrabex.apps.guimiquan.locationChange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.StandIn;
import com.obrabex.apps.guimiquan.share.ShareTest;
import com.obrabex.libs.location.LocationManager;
import com.obrabex.libs.location.VLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * Choosing a city (LocationChangeActivity, as the nearby posts' "change city" opens it): the cities of
 * the citys.json asset, and on top the city the phone was last found in, coded by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationChangeActivityTest {

    @Rule
    public StandIn standIn = new StandIn();

    private static LocationChangeActivity open() {
        // A plain explicit intent with no extras; setup takes the screen to the resumed state.
        return Robolectric.buildActivity(LocationChangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationChangeActivity.class)).setup().get();
    }

    @Test
    public void theCityThePhoneIsInComesFirstAndIsHandedBackWithItsCode() throws Exception {
        // the phone was found in 深圳 earlier (the main screen locates it)
        VLocation place = new VLocation();
        // setCity is not public, so it is called reflectively on a new VLocation that carries only
        // the city.
        Method setCity = VLocation.class.getDeclaredMethod("setCity", String.class);
        setCity.setAccessible(true);
        setCity.invoke(place, "深圳");
        // Writing the private _lastLocation field gives the screen a place without any locating;
        // it has to happen before open so the first rows can see it.
        Field last = LocationManager.class.getDeclaredField("_lastLocation");
        last.setAccessible(true);
        last.set(LocationManager.getInstance(), place);

        LocationChangeActivity screen = open();
        final ListView list = (ListView) screen.findViewById(R.id.location_change_listView);
        StandIn.waitFor(() -> row(list, "当前定位城市") >= 0);
        // The header text and the city name sit in the same row, so both lookups give one index.
        assertEquals("the located city first", row(list, "当前定位城市"), row(list, "深圳"));
        tap(list, "深圳");
        assertTrue(screen.isFinishing());
        // Tapping the located city sets RESULT_OK, and the result intent carries its name and the
        // code 440300.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("深圳", shadowOf(screen).getResultIntent().getStringExtra("city"));
        assertEquals("440300", shadowOf(screen).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void withoutAPlaceTheRowOffersARetryAndAListedCityIsHandedBack() throws Exception {
        LocationChangeActivity screen = open();
        final ListView list = (ListView) screen.findViewById(R.id.location_change_listView);
        StandIn.waitFor(() -> row(list, "当前定位失败，点击重试") >= 0);
        tap(list, "当前定位失败，点击重试");
        // the phone reports no position within the 15 s it waits, so locating fails again and the screen stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Once the clock has moved past the wait, the failure row is expected back in the list.
        StandIn.waitFor(() -> row(list, "当前定位失败，点击重试") >= 0);
        assertTrue(row(list, "当前定位失败，点击重试") >= 0);
        // A failed retry leaves the screen open; only picking a city ends it.
        assertFalse(screen.isFinishing());

        // A city from the list is handed back the same way, here with 310100.
        tap(list, "上海");
        assertTrue(screen.isFinishing());
        assertEquals("上海", shadowOf(screen).getResultIntent().getStringExtra("city"));
        assertEquals("310100", shadowOf(screen).getResultIntent().getStringExtra("code"));
    }

    /** The position of the row that reads text, -1 if none. */
    private static int row(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // A null adapter, before the list is filled, reads as -1, which lets waitFor poll until
        // data arrives.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // getView with a null convert view builds a fresh row on each call, so positions off
            // screen are checked too.
            if (ShareTest.texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static void tap(ListView list, String text) {
        int at = row(list, text);
        // The text doubles as the failure message when no row has it.
        assertTrue(text, at >= 0);
        // The freshly built view is passed, with the position used as both position and id.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }
}
