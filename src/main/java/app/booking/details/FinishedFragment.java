/*
 * Shows the confirmation page once a booking has gone through. onCreateView inflates the layout.
 * When a "data" string is present, it parses that string and fills five text views from the nested
 * new_appointment object, each with its label.
 */
package app.booking.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelribex.keepclean.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Success page: shows the booking passed as the "data" argument, the {"new_appointment": {...}}
 * text BookingFragment sent. Without that argument the page stays empty.
 */
public class FinishedFragment extends Fragment {

    public FinishedFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_finished, container, false);

        Bundle bundle = getArguments();
        // Both checks are needed: the fragment may be made with no arguments at all, or with
        // arguments that lack "data".
        if (bundle != null && bundle.getString("data") != null) {
            TextView service = view.findViewById(R.id.finished_service);
            TextView date = view.findViewById(R.id.finished_date);
            TextView time = view.findViewById(R.id.finished_time);
            TextView address = view.findViewById(R.id.finished_address);
            TextView contact = view.findViewById(R.id.finished_contact);

            try {
                // getString throws on any missing key, so a partial object fills the fields up to
                // the first missing one and leaves the rest blank; the error is only logged.
                JSONObject appointment = new JSONObject(bundle.getString("data")).getJSONObject("new_appointment");
                service.setText("Service: " + appointment.getString("service_needed"));
                date.setText("Date: " + appointment.getString("date_requested"));
                time.setText("Time: " + appointment.getString("time_requested"));
                address.setText("Address: " + appointment.getString("address"));
                contact.setText("Contact: " + appointment.getString("contact"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return view;
    }
}
