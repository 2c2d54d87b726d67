/*
 * Binds a JSON array of appointment objects to appointment cards in a RecyclerView, with one card
 * for each array element. onCreateViewHolder inflates a card and wraps it in a holder that listens
 * for taps. onBindViewHolder then reads the object at the card's position, fills its text fields
 * and colours its status. The static clickListener is shared by every adapter and holder. A tap
 * casts it to AppointmentsListFragment, so only that fragment may be registered there.
 */
package app.appointments.list;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelribex.keepclean.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppointmentsAdapter extends RecyclerView.Adapter<AppointmentsAdapter.AppointmentViewHolder> {
    /**
     * Static, so one value serves all adapters: the list fragment sets itself here when it
     * displays data and clears it when its views are destroyed.
     */
    public static OnAppointmentClickListener clickListener;

    public JSONArray appointments;
    /**
     * Has no methods; it only gives the fragment a type under which it can be stored in
     * clickListener.
     */
    public interface OnAppointmentClickListener {

    }
    //create class for view holder
    public static class AppointmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        // the view holder wraps an appointment card view
        public View itemView;
        public AppointmentViewHolder(View v){
            super (v);
            itemView = v;
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener registered, taps do nothing.
            if(clickListener != null){
                getAdapterPosition();
                // briefly show the listening fragment's loading dialog
                AppointmentsListFragment fragment = (AppointmentsListFragment) clickListener;
                fragment.loadingDialog.show();
                fragment.loadingDialog.dismiss();
            }
        }

    }

    public AppointmentsAdapter(JSONArray appointmentData){
        this.appointments = appointmentData;
    }

    @Override
    public int getItemCount(){
        // One card per array element; the array given to the constructor must not be null, or this
        // throws.
        return appointments.length();
    }

    //Called by RecyclerView to display the data at the specified position.
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(AppointmentViewHolder holder, int position){
        // Views are looked up again on every bind rather than kept in the holder; each id must
        // exist in the appointments_card layout inflated below.
        TextView appointment_type = holder.itemView.findViewById(R.id.appointment_type);
        TextView when_app = holder.itemView.findViewById(R.id.when_app);
        TextView time_app = holder.itemView.findViewById(R.id.time_app);
        TextView where_app = holder.itemView.findViewById(R.id.where_app);
        TextView contact_app = holder.itemView.findViewById(R.id.contact_app);
        TextView amount_app = holder.itemView.findViewById(R.id.amount_app);
        TextView status_app = holder.itemView.findViewById(R.id.status_app);

        try{
            JSONObject appointment = appointments.getJSONObject(position);
            // org.json returns JSONObject.NULL for a JSON null, and its text is "null", so a null
            // amount shows this placeholder; a missing key throws instead.
            String amount = "Not yet set" ;
            if(!appointment.get("amount").toString().equals("null")){
                amount = appointment.get("amount").toString();
            }
            String appStatus = appointment.get("appointmentStatus").toString();

            // Only these three statuses get a colour; any other status keeps the view's current
            // colour, which on a recycled card may come from an earlier binding.
            switch(appStatus){
                case "Approved":
                    status_app.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.main_green_color));
                    break;
                case "Declined":
                    status_app.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.red));
                    break;
                case "Pending":
                    status_app.setTextColor(ContextCompat.getColor(holder.itemView.getContext(),R.color.main_orange_color));
                    break;
            }

            // A missing key anywhere in this block jumps to the catch and skips the remaining
            // setText calls, so a recycled card can keep text from its previous item.
            appointment_type.setText(appointment.get("serviceRequested").toString());
            when_app.setText(appointment.get("dateRequested").toString());
            time_app.setText(appointment.get("timeRequested").toString());
            where_app.setText(appointment.get("address").toString());
            contact_app.setText(appointment.get("contact").toString());
            amount_app.setText(amount);
            status_app.setText(appStatus);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // method for creating the appointment view holder.
    @Override
    public AppointmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView adds the card itself; the parent is still
        // passed so the card's layout params are built for it.
        View appointmentView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.appointments_card,parent,false);
        AppointmentViewHolder viewHolder = new AppointmentViewHolder(appointmentView);
        return  viewHolder;
    }

}
