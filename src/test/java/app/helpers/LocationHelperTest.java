/*
 * Tests LocationHelper.requestLocation under Robolectric with Geocoder shadowed. With fine
 * location granted and a simulated GPS fix, the geocoded first address line and country name are
 * saved in the location preferences. Without the permission, it asks for it with request code 123
 * and saves nothing.
 */
package app.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHelperTest.GeocoderAt.class)
public class LocationHelperTest {

    /** Geocoder answering with the given addresses (LocationHelper makes its own Geocoder). */
    @Implements(Geocoder.class)
    public static class GeocoderAt {
        /**
         * Static, so a test sets the answer before LocationHelper builds its own Geocoder; it
         * stays set for later tests.
         */
        static List<Address> addresses = Collections.emptyList();
        static double latitude;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Recorded so the test can check that the fix's latitude reached the geocoder.
            latitude = lat;
            return addresses;
        }
    }

    @Test
    public void grantedPermissionSavesAddressAndCountry() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(0.3476);
        location.setLongitude(32.5825);
        // Feeds the fix through the shadowed LocationManager before the helper asks for it.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Plot 1, Kampala Road");
        address.setCountryName("Uganda");
        GeocoderAt.addresses = Collections.singletonList(address);

        // The results are read straight after this call, so under Robolectric the helper finishes
        // before returning.
        new LocationHelper(activity).requestLocation();

        SharedPreferences prefs = activity.getSharedPreferences("location", Context.MODE_PRIVATE);
        assertEquals("Plot 1, Kampala Road", prefs.getString("address", null));
        assertEquals("Uganda", prefs.getString("country", null));
        assertEquals(0.3476, GeocoderAt.latitude, 0);
        // Permission was granted, so no permission request was made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void missingPermissionIsRequestedWithCode123() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new LocationHelper(activity).requestLocation();
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        // No address is saved without the permission.
        assertNull(activity.getSharedPreferences("location", Context.MODE_PRIVATE).getString("address", null));
    }
}
