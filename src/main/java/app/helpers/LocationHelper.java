/*
 * Turns the device's last known position into a stored address. requestLocation checks permission
 * first and, without it, only starts the request. With permission, it picks a cached fix from the
 * enabled providers, reverse-geocodes it to one address and writes two strings to preferences.
 * Nothing is returned, so callers read the result from the "location" preferences.
 */
package app.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;

/**
 * Asks for the location permission (request code 123) and saves the device's address line and
 * country name in the "location" preferences.
 */
public class LocationHelper {
    public final Activity activity;

    public LocationHelper(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
    }

    /**
     * Without the permission this only asks for it; the activity's result handler calls back here.
     * No last known location or no geocoder result saves nothing.
     */
    public void requestLocation() {
        // Either permission is enough: the request is made only when both fine and coarse are
        // denied.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions();
            return;
        }
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // First enabled provider with a last known location
        for (String provider : locationManager.getProviders(true)) {
            // Only a cached fix is used and no new fix is requested, so a device that has not
            // located itself recently saves nothing.
            location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                break;
            }
        }
        if (location == null) {
            return;
        }
        try {
            // At most one address is asked for; the Geocoder call can block on network I/O and
            // throws IOException when the service cannot be reached.
            List<Address> addresses = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return;
            }
            Address address = addresses.get(0);
            SharedPreferences.Editor editor = activity.getSharedPreferences("location", Context.MODE_PRIVATE).edit();
            // Only the first address line is kept; a null country name passed to putString removes
            // the "country" key instead of storing a value.
            editor.putString("address", address.getAddressLine(0));
            editor.putString("country", address.getCountryName());
            // apply writes to disk in the background, but the new values are visible to reads at
            // once.
            editor.apply();
        } catch (IOException e) {
            Log.e("Location", String.valueOf(e));
        }
    }
}
