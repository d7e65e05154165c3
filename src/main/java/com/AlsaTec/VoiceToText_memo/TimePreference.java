/*
 * Keeps a time of day as a preference: the value lives in the public calendar field and is stored
 * as epoch milliseconds in a long. onSetInitialValue fills calendar from the stored value, an XML
 * default or the current time, and shows it as the summary in the device's time format.
 * persistTime writes calendar back, so code that edits calendar must call it for the change to be
 * saved.
 */
package com.AlsaTec.VoiceToText_memo;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimePreference extends DialogPreference {
	public  Calendar calendar;

	private final String tag = TimePreference.class.getSimpleName();

	public TimePreference(Context context) {
		this(context, null);
		setDialogTitle(R.string.default_notify_fixed);
		setTitle(R.string.default_notify_fixed);
	}

	public TimePreference(Context ctxt, AttributeSet attrs) {
		this(ctxt, attrs, android.R.attr.dialogPreferenceStyle);
	}

	public TimePreference(Context ctxt, AttributeSet attrs, int defStyle) {
		super(ctxt, attrs, defStyle);

		setPositiveButtonText(R.string.OK);
		setNegativeButtonText(R.string.Cancel);

		// Holds the current time until onSetInitialValue replaces it.
		calendar = new GregorianCalendar();
	}

	public CharSequence formatTime(final Calendar calendar) {
		return calendar == null ? null : DateFormat.getTimeFormat(getContext()).format(new Date(calendar.getTimeInMillis()));
	}

	// Load the value of this preference.
	@Override
	protected void onSetInitialValue(boolean restore, final Object defaultValue) {
		if (restore) {
			if (defaultValue == null) {
				calendar.setTimeInMillis(getPersistedLong(System.currentTimeMillis()));
			} else {
				// noinspection ConstantConditions
				calendar.setTimeInMillis(Long.parseLong(getPersistedString((String) defaultValue)));
			}
		} else {
			if (defaultValue == null) {
				calendar.setTimeInMillis(System.currentTimeMillis());
			} else {
				// The default must be a millisecond count written as text; any other string throws
				// NumberFormatException.
				calendar.setTimeInMillis(Long.parseLong((String) defaultValue));
			}
		}
		setSummary(formatTime(calendar));
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Defaults from XML arrive as strings and are parsed in onSetInitialValue.
		return a.getString(index);
	}

	// Save the value of this preference
	public void persistTime() {
		persistLong(calendar.getTimeInMillis());
		notifyChanged();
	}

}
