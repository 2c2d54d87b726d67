/*
 * Opens a time picker set to the current hour and minute and, once a time is chosen, writes it
 * into the text field in 12-hour form with an AM or PM suffix. The suffix is also stored in the
 * fragment's extraInfo, and both numbers pass through BookingDetailsFragment.padTwoDigits before
 * being joined.
 */
package app.booking.details;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import java.util.Calendar;

public class TimePickerClickListener implements View.OnClickListener {

    public final Context context;
    public final EditText timeText;
    public final BookingDetailsFragment fragment;

    public TimePickerClickListener(BookingDetailsFragment fragment_, Context context_, EditText text) {
        this.fragment = fragment_;
        this.context = context_;
        this.timeText = text;
    }

    @Override
    public void onClick(View view) {
        // custom clock picker
        Calendar clockTime = Calendar.getInstance();
        int clockHour = clockTime.get(Calendar.HOUR_OF_DAY);
        int clockMinute = clockTime.get(Calendar.MINUTE);
        //initialize time picker dialog
        TimePickerDialog TimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                int hour = i;
                // Maps the picker's 0–23 hour to 12-hour form: 0 gives 12 AM, 12 stays 12 PM, 15
                // gives 3 PM, and 9 stays 9 AM.
                if (i == 0) {
                    hour = i + 12;
                    fragment.extraInfo = "AM";
                } else if (i == 12) {
                    fragment.extraInfo = "PM";
                } else if (i > 12) {
                    hour = i - 12;
                    fragment.extraInfo = "PM";
                } else {
                    fragment.extraInfo = "AM";
                }
                timeText.setText(BookingDetailsFragment.padTwoDigits(fragment,hour) + ":" + BookingDetailsFragment.padTwoDigits(fragment,i1) + " " + fragment.extraInfo );

            }
        }, clockHour, clockMinute, true);
        //set title
        TimePicker.setTitle("Select Time");
        // show dialog
        TimePicker.show();
    }
}
