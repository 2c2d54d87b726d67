/*
 * Orders appointment JSON objects by their "dateRequested" text, read as day, English month
 * abbreviation and year joined by dots, so the list can be sorted by date. Entries whose dates
 * cannot be read are treated as equal to whatever they are compared with.
 */
package app.appointments.list;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentDateComparator implements Comparator{

    public AppointmentDateComparator(AppointmentsListFragment appointmentsListFragment) {
    }

    @Override
    public int compare(Object o, Object t1) {
        JSONObject a = (JSONObject) o; 
        JSONObject b = (JSONObject) t1;

        SimpleDateFormat sdf  = new SimpleDateFormat("dd.MMM.yyyy", Locale.ENGLISH);
        Date dA = null;
        Date dB = null;

        try {
            String sA = (String) a.get("dateRequested");
            String sB = (String) b.get("dateRequested");

             dA = sdf.parse(sA);
             dB = sdf.parse(sB);

        }catch (ParseException | JSONException e){
            e.printStackTrace();
        }

        // Dates should not be null before comparing
        if (dA != null && dB != null) {
            return dA.compareTo(dB);
        } else {
            // Handle the case where one or both dates are null
            Log.e("Date Sort ERROR:", "Missing some dates");
            // Returning 0 leaves an unreadable entry unordered against the other one, so it can
            // end up anywhere in the sorted list.
            return 0;
        }
    }
}
