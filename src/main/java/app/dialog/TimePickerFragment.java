/*
 * Shows a time picker whose chosen time is delivered to the host activity, which must implement
 * the time listener. onAttach stores the activity and listener before onCreateDialog builds the
 * dialog. The dialog preselects either a fixed time kept in default shared preferences or one hour
 * after the current time.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.AlsaTec.VoiceToText_memo.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePickerFragment extends DialogFragment
{
    private Activity activity;
    public Calendar calendar = new GregorianCalendar();
    private TimePickerDialog.OnTimeSetListener timeListener;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        //Get instance of Calendar
        final Calendar calendar = Calendar.getInstance();

        //Get hour and minute from calendar
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        TimePickerDialog timePicker;
        // The preference holds epoch milliseconds, and its default of 0 marks that no fixed time
        // has been stored.
        Date fixedTime = new Date(PreferenceManager.getDefaultSharedPreferences(activity).getLong("fixedTimePickerPref", 0));
        // Without a stored fixed time, preselect one hour from now
        if (fixedTime.getTime() == 0) {
            // Wraps past midnight: at 23:40 this preselects 0:40, keeping the minute unchanged.
            timePicker =  new TimePickerDialog(activity, timeListener, (hour + 1) % 24, minute, DateFormat.is24HourFormat(activity));
        } else {
            // Hours and minutes come from the stored instant in the device's default time zone,
            // and the 12- or 24-hour layout follows the device setting.
            timePicker =  new TimePickerDialog(activity, timeListener, fixedTime.getHours(), fixedTime.getMinutes(), DateFormat.is24HourFormat(activity));
        }
        timePicker.setTitle(getString(R.string.default_notify_fixed));
        return timePicker;
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        this.activity = _activity;
        try {
            // Attach fails at once if the activity cannot receive the picked time.
            this.timeListener = (TimePickerDialog.OnTimeSetListener) _activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(_activity.toString() + "OnTimeSetListener must be implemented!");
        }
    }
}
