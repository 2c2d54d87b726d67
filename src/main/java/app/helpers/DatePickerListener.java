/*
 * Handles clicks on a date field. Each tap opens a dialog preset to today rather than to the last
 * choice. On confirm, it writes the parts into the caller's one-cell arrays, which act as out
 * parameters shared with the code that made the listener, and fills the field with the formatted
 * date.
 */
package app.helpers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.google.android.material.textfield.TextInputEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Opens a date picker on today's date and writes the choice into dateText as dd.MMM.yyyy in
 * English ("05.Mar.2027"), the form AppointmentDateComparator parses. The chosen year, month
 * (0-11, as the picker gives it) and day are kept in the first cell of the three arrays.
 */
public class DatePickerListener implements View.OnClickListener {

    public final AppointmentUtils utils;
    public final int[] year, month, day;
    public final Context context;
    public final TextInputEditText dateText;

    public DatePickerListener(AppointmentUtils utils_, int[] year_, int[] month_, int[] day_, Context context_, TextInputEditText dateText_) {
        this.utils = utils_;
        this.year = year_;
        this.month = month_;
        this.day = day_;
        this.context = context_;
        this.dateText = dateText_;
    }

    @Override
    public void onClick(View view) {
        Calendar today = Calendar.getInstance();
        DatePickerDialog datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                year[0] = y;
                // The month is kept zero-based, so March is stored as 2.
                month[0] = m;
                day[0] = d;

                Calendar chosen = Calendar.getInstance();
                // Calendar.set takes the same zero-based month, so no adjustment is needed; the
                // time of day stays at now, and the format drops it.
                chosen.set(y, m, d);
                // Locale.ENGLISH keeps the month abbreviations the same whatever the device
                // language.
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MMM.yyyy", Locale.ENGLISH);
                dateText.setText(sdf.format(chosen.getTime()));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }
}
