/*
 * Shows the signed-in user's appointments in a list, with buttons that reorder them by status or
 * by date. onCreateView reads the user's contact from the local database, and loadAppointments
 * then checks connectivity and requests that contact's appointments. When the result arrives it is
 * stored in appointments, drawn by displayAppointments and passed to syncAppointments. That method
 * records each appointment's status locally and posts a notification when a known appointment's
 * status has changed. The sort buttons draw a sorted copy and leave appointments in its arrival
 * order, and failures fall back to an empty state or an error state with a reload button.
 */
package app.appointments.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.pelribex.keepclean.R;
import com.pelribex.keepclean.activities.MainActivity;
import com.pelribex.keepclean.services.NotificationService;

import app.database.DatabaseHelper;
import app.net.ApiRequestTask;
import app.net.NetworkUtils;
import app.helpers.LoadingDialog;
import statelayout.StateLayoutHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentsListFragment extends Fragment implements AppointmentsAdapter.OnAppointmentClickListener {
    public static final int DEFAULT_INDEX = 0;

    public RecyclerView recyclerView;
    public AppointmentsAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public LoadingDialog loadingDialog;
    public JSONArray appointments;
    public StateLayoutHelper emptyView;
    public View errorLayout;
    public DatabaseHelper database;
    /**
     * Stays null if there is no user row or contact column; loadAppointments then lands in its
     * catch and shows the empty state.
     */
    public String contact;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_appointmentslist, container, false);
        errorLayout = view.findViewById(R.id.layout_error2);
        recyclerView = view.findViewById(R.id.my_recycler_view22);
        database = new DatabaseHelper(view.getContext());
        // The stored user id selects the user row, and that row's contact decides whose
        // appointments are fetched.
        String user_id = database.getUserId();
        Cursor cursor = database.getUser(user_id);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int contactColumnIndex = cursor.getColumnIndex("contact");
                if (contactColumnIndex >= 0) {
                    contact = cursor.getString(contactColumnIndex);
                }
            }
            // Closed as soon as the contact is read, so the cursor is not held open for the life
            // of the page.
            cursor.close();
        }
        emptyView = new StateLayoutHelper(getActivity(), view);
        loadingDialog = new LoadingDialog(view.getContext());
        // loadAppointments returns once the fetch has started; the list comes when it arrives.
        loadingDialog.show();
        loadAppointments(view);
        loadingDialog.dismiss();

        Button by_status = view.findViewById(R.id.by_status);
        Button by_date = view.findViewById(R.id.by_date);

        by_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pressed button is highlighted and the other dimmed, even when there is
                // nothing to sort yet.
                by_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_active));
                by_date.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_inactive));
                // Nothing to sort until the appointments have arrived.
                if (appointments == null) {
                    return;
                }

                try {
                    // ss points to the stored array itself; only the list and the new array are
                    // reordered, so each sort starts from the arrival order.
                    JSONArray ss = appointments;
                    JSONArray modifiedServiceRequests = new JSONArray();
            

                    // Convert JSONArray to a List of JSONObjects
                    List<JSONObject> jsonValues = new ArrayList<>();

                    // getJSONObject throws if an element is not an object; the catch below then
                    // leaves the list on screen unchanged.
                    for (int j = 0; j < ss.length(); j++) {
                        jsonValues.add(ss.getJSONObject(j));
                    }

                    // Sort the list using the AppointmentStatusComparator
                    Collections.sort(jsonValues, new AppointmentStatusComparator(AppointmentsListFragment.this));

                    // Copy the sorted objects into a new JSONArray
                    for (int k = 0; k < ss.length(); k++) {
                        // The list has exactly as many elements as ss, so this bound stays in
                        // range.
                        modifiedServiceRequests.put(jsonValues.get(k));
                    }

                    // A fresh adapter is built for the sorted copy instead of updating the current
                    // one.
                    displayAppointments(view, modifiedServiceRequests);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        by_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same steps as the status button, but the copy is ordered with the date
                // comparator.
                by_date.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_active));
                by_status.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_inactive));
                if (appointments == null) {
                    return;
                }

                try {

                    JSONArray ss = appointments;
                    JSONArray modifiedServiceRequests = new JSONArray();
            

                    // Convert JSONArray to a List of JSONObjects
                    List<JSONObject> jsonValues = new ArrayList<>();

                    for (int j = 0; j < ss.length(); j++) {
                        jsonValues.add(ss.getJSONObject(j));
                    }

                    // Sort the list using the AppointmentDateComparator
                    Collections.sort(jsonValues, new AppointmentDateComparator(AppointmentsListFragment.this));

                    // Copy the sorted objects into a new JSONArray
                    for (int k = 0; k < ss.length(); k++) {
                        modifiedServiceRequests.put(jsonValues.get(k));
                    }

                    displayAppointments(view, modifiedServiceRequests);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        return view;
    }

    @Override
    public void onPause(){
        super.onPause();
        // loadingDialog is created in onCreateView, so this relies on onCreateView having run first.
        loadingDialog.dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapters' shared listener must not keep this page once its views are gone.
        if (AppointmentsAdapter.clickListener == this) {
            AppointmentsAdapter.clickListener = null;
        }
    }

    /**
     * Makes the error area visible, then has the state helper show the no-appointments message,
     * icon, pull-to-refresh view and error area; an exception from the helper is only printed and
     * the area stays visible.
     */
    public final void showEmptyState(final View view){
        errorLayout.setVisibility(View.VISIBLE);

        try {
            emptyView.showState("No appointments.",
                    "Go to services and choose a service",
                    R.drawable.ic_adb_black_24dp, view.findViewById(R.id.pullToRefresh22),errorLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Reveals the error area and wires its try-again button; btn_try_again must be found inside
     * the given view, so that view should be the page's root.
     */
    public final void showErrorState(final View view){
        errorLayout.setVisibility(View.VISIBLE);
        final Button reloadButton = view.findViewById(R.id.btn_try_again);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //try to reload the data
                loadAppointments(v);

                //restart the fragment activity
                Activity activity = getActivity();
                // Finishes the host activity and starts it again with its own intent; both
                // transitions are set to none so the swap is not animated.
                if (activity != null) {
                    activity.finish();
                    activity.overridePendingTransition(0, 0);
                    startActivity(activity.getIntent());
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Fetches only when a network is available and the connection is strong, checked in that
     * order. Either failure shows a toast and the error state instead.
     */
    public final void loadAppointments(View view) {
        if (NetworkUtils.isNetworkAvailable(view.getContext())) {
            if (NetworkUtils.isConnectionStrong(view.getContext())) {

                try {
                    // With an empty contact nothing is fetched, and the empty state shows. The
                    // fetched list is shown when it arrives, so the load does not wait for it.
                    if (!contact.isEmpty()) {
                        MainActivity mainActivity = new MainActivity();
                        mainActivity.fetchAppointments(contact,
                                view.getContext(), new ApiRequestTask.OnResultListener() {
                            @Override
                            public void onResult(JSONArray result) {
                                // Stored before the null check so the sort buttons always use the
                                // latest result; a null result makes them return without sorting.
                                appointments = result;
                                try {
                    if (appointments != null) {
                        displayAppointments(view, appointments);

                        // Runs after the list is drawn, so a failure here is caught below and also
                        // shows the empty state, although the list has already been set.
                        syncAppointments(view.getContext(), appointments, database);

                    } else {
                        showEmptyState(view);
                    }
                                } catch (Exception e) {
                                    Log.e("Download Error: ", String.valueOf(e));
                                    showEmptyState(view);
                                }
                            }
                        });
                    } else {
                        showEmptyState(view);
                    }
                } catch (Exception e) {
                    Log.e("Download Error: ", String.valueOf(e));
                    showEmptyState(view);
                }
            } else {
                Toast.makeText(view.getContext(), "Slow Connection!", Toast.LENGTH_SHORT).show();
                showErrorState(view);
            }
        } else {
            Toast.makeText(view.getContext(), "No internet connection!", Toast.LENGTH_SHORT).show();
            showErrorState(view);
        }
    }

    /**
     * Reads the local appointment rows, then handles each received appointment. If the local table
     * gave no rows, every received appointment is inserted without notifying, so a first sync
     * raises no notifications. Otherwise each received appointment is looked up by id: an unknown
     * one is inserted, and a known one whose status differs triggers a notification and a status
     * update. Each received object needs appointmentId, appointmentStatus, serviceRequested and
     * amount; a missing key throws JSONException and stops the sync partway through.
     */
    public final void syncAppointments(Context context, JSONArray appointmentsData, DatabaseHelper db)
            throws
            JSONException {
        new MainActivity();
        JSONObject appointmentJSONObject = new JSONObject();
        JSONArray localAppointments = new JSONArray();
        Cursor cursor = db.getAppointments();

        if (cursor.moveToFirst()) {

            int i = 0;

            do {

                int appointment_idIndex = cursor.getColumnIndex("appointment_id");
                int statusIndex = cursor.getColumnIndex("status");

                if (appointment_idIndex >= 0) {
                    appointmentJSONObject.put("appointment_id", cursor.getString(appointment_idIndex));
                }
                if (statusIndex >= 0) {
                    appointmentJSONObject.put("status", cursor.getString(statusIndex));
                }

                cursor.moveToNext();
                localAppointments.put(i,appointmentJSONObject);
                i++;

            } while (cursor.moveToNext());
        }
        cursor.close();

        // org.json counts an out-of-range index as null, so this is true exactly when the cursor
        // gave no rows and the array stayed empty.
        if (localAppointments.isNull(0)) {

            for (int k = 0; k < appointmentsData.length(); k++) {
                JSONObject receivedAppointmentObject = appointmentsData.getJSONObject(k);
                String receivedAppointmentId = receivedAppointmentObject.get("appointmentId").toString();

                // The owner is the currently stored user id, read again for each insert.
                db.insertAppointment(
                        receivedAppointmentId,
                        db.getUserId(),
                        receivedAppointmentObject.get("appointmentStatus").toString()
                );
            }
        } else {
            for (int j = 0; j < appointmentsData.length(); j++){

                JSONObject receivedAppointmentObject =
                        appointmentsData.getJSONObject(j);

                String receivedAppointmentId = receivedAppointmentObject.get("appointmentId").toString();
                String receivedAppointmentStatus = receivedAppointmentObject.get("appointmentStatus").toString();
                String receivedServiceRequested = receivedAppointmentObject.get("serviceRequested").toString();
                String receivedAmount= receivedAppointmentObject.get("amount").toString();

                // Each received appointment is checked against its own local row by id.
                Cursor receivedCursor = db.getAppointment(receivedAppointmentId);

                if (receivedCursor != null) {
                    if (receivedCursor.moveToFirst()) {

                        int statusColumnIndex = receivedCursor.getColumnIndex("status");
                        String currentLocalStatus = null;
                        // A missing status column counts as empty, so any non-empty received
                        // status is seen as a change.
                        if (statusColumnIndex >= 0) {
                            currentLocalStatus = receivedCursor.getString(statusColumnIndex);
                        } else {
                            currentLocalStatus = "";
                        }

                        // Example: the local status is "Pending" and "Approved" arrives. The user
                        // is told the service "has been Approved", and the row becomes "Approved",
                        // so the same status does not notify again on the next sync.
                        if (!receivedAppointmentStatus.equals(currentLocalStatus)) {

                            new MainActivity();
                            String message = "Your request for " + receivedServiceRequested + " has been "  + receivedAppointmentStatus + ". Please check your email for details";
                            NotificationService notificationService = new NotificationService();
                            notificationService.showNotification(message, context);
                            db.updateAppointmentStatus(receivedAppointmentId,
                                    receivedAppointmentStatus);

                        }
                    } else {
                        // Not stored locally yet: it is inserted silently so its later status
                        // changes can be detected.
                        db.insertAppointment(
                                receivedAppointmentId,
                                db.getUserId(),
                                receivedAppointmentStatus
                        );

                    }
                    // Closed in both branches once the lookup result has been used.
                    receivedCursor.close();
                } else {
                    db.insertAppointment(
                            receivedAppointmentId,
                            db.getUserId(),
                            receivedAppointmentStatus
                    );
                }
            }
        }

    }

    /**
     * Every call builds a new adapter and layout manager, so a sort or a reload fully replaces
     * what the list shows.
     */
    public final void displayAppointments(View view, JSONArray appointmentsData) {
        adapter = new AppointmentsAdapter(appointmentsData);
        // Registered here and cleared in onDestroyView, so the adapter's cast on a tap finds this
        // fragment.
        AppointmentsAdapter.clickListener = this;
        adapter.notifyDataSetChanged();
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip
        // re-measuring itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
