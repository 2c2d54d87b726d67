/*
 * Orders appointment JSON objects by their "appointmentStatus" string, using plain case-sensitive
 * string order.
 */
package app.appointments.list;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentStatusComparator implements Comparator{

    public AppointmentStatusComparator(AppointmentsListFragment appointmentsListFragment) {


    }

    @Override
    public int compare(Object o, Object t1) {
        // These stay empty if a lookup throws, and an empty string sorts before every non-empty
        // status.
        String sA = "";
        String sB = "";
        try {
            sA = (String) ((JSONObject) o).get("appointmentStatus");
            sB = (String) ((JSONObject) t1).get("appointmentStatus");

        }catch (JSONException e){
            e.printStackTrace();
        }

        // For example, "Approved" < "Declined" < "Pending".
        return sA.compareTo(sB);
    }
}
