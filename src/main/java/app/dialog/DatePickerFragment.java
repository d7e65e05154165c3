/*
 * Supplies a date picker dialog to the fragment framework and requires the host activity to listen
 * for chosen dates. onAttach runs first and casts the activity to the date listener.
 * onCreateDialog then returns the dialog held in the public dialog field, titled from the
 * "message" argument.
 */
package app.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    private Activity activity;
    private DatePickerDialog.OnDateSetListener dateListener;
    public DatePickerDialog dialog;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must have been given an arguments bundle; a missing "message" key yields an
        // empty title.
        String message = getArguments().getString("message", "");
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // When no dialog has been assigned, the fragment stops showing itself as a dialog, so the
        // null returned below is not displayed.
        if (this.dialog != null) {
            this.dialog.setTitle(message);
        } else {
            super.setShowsDialog(false);
        }

        return this.dialog;
    }

    @Override
    public void onAttach(Activity _activity) {
        super.onAttach(_activity);
        this.activity = _activity;
        try {
            // Fails at attach time if the host activity does not implement the date listener.
            this.dateListener = (DatePickerDialog.OnDateSetListener) _activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(_activity.toString() + "OnTimeSetListener must be implemented!");
        }
    }
}
