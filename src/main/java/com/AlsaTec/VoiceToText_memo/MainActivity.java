/*
 * Drives the start screen. A button click opens a time picker, and onTimeSet stores hour and
 * minute in one shared Calendar, then opens a date picker prefilled from it. onDateSet completes
 * the same Calendar and shows it in a toast, so the date step follows the time step. The options
 * menu adds two items whose ids are their own string resources, and a click starts Settings or
 * About by comparing that id.
 */
package com.AlsaTec.VoiceToText_memo;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import app.dialog.DatePickerFragment;
import app.dialog.TimePickerFragment;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * The start screen: the movable button asks for a reminder time, then a date; the menu opens
 * Settings and About.
 */
public class MainActivity extends AppCompatActivity
        implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    /**
     * Read by MyApplication.sendFeedbackEmail.
     */
    public static SharedPreferences prefs;
    /**
     * Starts at the moment of creation. onTimeSet overwrites hour and minute, and onDateSet
     * overwrites year, month and day. Seconds and milliseconds keep their values from creation.
     */
    private final Calendar chosen = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static field is filled only once some MainActivity has run onCreate; before that it
        // is null for any reader.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // SettingsActivity finishes and restarts this screen after a UI language change.
        ((MyApplication) getApplication()).currentActivity = this;
        setContentView(R.layout.activity_main);
        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerFragment().show(getSupportFragmentManager(), "timePicker");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The string resource id doubles as the item id, which onOptionsItemSelected compares
        // against.
        menu.add(Menu.NONE, R.string.settings, Menu.NONE, R.string.settings);
        menu.add(Menu.NONE, R.string.about, Menu.NONE, R.string.about);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item id other than the settings one opens About.
        startActivity(new Intent(this, item.getItemId() == R.string.settings
                ? SettingsActivity.class : AboutActivity.class));
        return true;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        chosen.set(Calendar.HOUR_OF_DAY, hourOfDay);
        chosen.set(Calendar.MINUTE, minute);
        DatePickerFragment dateFragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putString("message", getString(R.string.default_notify_fixed));
        dateFragment.setArguments(args);
        // The dialog opens on the date already held in chosen. That is today unless an earlier
        // onDateSet changed it; the month is passed zero-based, as Calendar stores it.
        dateFragment.dialog = new DatePickerDialog(this, this, chosen.get(Calendar.YEAR),
                chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        dateFragment.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker delivers month zero-based like Calendar.MONTH, so it is stored unchanged; for
        // example, 2 means March.
        chosen.set(year, month, dayOfMonth);
        // Formats a MEDIUM date with a SHORT time in the default locale.
        Toast.makeText(this, DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(chosen.getTime()), Toast.LENGTH_LONG).show();
    }
}
