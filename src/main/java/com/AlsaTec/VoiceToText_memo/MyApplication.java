/*
 * Holds the state and helpers the activities share. It keeps the analytics instance created in
 * onCreate and the current activity used for dialogs. Its helpers report errors, open speech
 * recognizer settings and compose a feedback email. handleException logs a shortened message as an
 * analytics event and can show an error dialog, and loadSystemFontMap and openVoiceSettings send
 * their failures through it. logEvent, and every helper that calls it, needs onCreate to have run
 * first, because that is where analytics is set.
 */
package com.AlsaTec.VoiceToText_memo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
    public FirebaseAnalytics analytics;
    /**
     * handleException shows a dialog only while this is non-null.
     */
    public Activity currentActivity = null;
    public boolean active = false;
    /**
     * Keeps the most recently shown error dialog.
     */
    private AlertDialog dialog;

    /**
     * The OK listener is empty, so the button only dismisses the dialog. It is built on the
     * current activity, since a dialog needs an activity's window.
     */
    private AlertDialog buildErrorDialog(final String dialogTitle, String dialogMessage) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);

        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    /**
     * Builds "SimpleName: message". Network exceptions longer than 60 characters are cut to their
     * first 59, and others longer than 100 to their first 99. For example, a 120-character
     * IOException text is logged as 99 characters. The dialog instead shows the full class name
     * and the unshortened message.
     */
    void handleException(Exception e, boolean showDialog) {

        String m;
        String excpName = e.getClass().getSimpleName();
        String excpMsg = e.getMessage();
        m = excpName + ": " + excpMsg;

        // Network errors are cut shorter than other exceptions
        if (excpName.equals("ConnectException") || excpName.equals("SocketTimeoutException") || excpName.equals("SSLException")) {

            if (m.length() > 60)
                m = m.substring(0, 59);
        } else if (m.length() > 100) {
            m = m.substring(0, 99);
        }
        logEvent("ExceptionHandle", m);
        // A dialog needs an activity window, so it is skipped when no activity is recorded even if
        // showDialog is true.
        if (showDialog && currentActivity != null) {
            dialog = buildErrorDialog(e.getClass().getName(), e.getMessage());
            dialog.show();
        }
    }

    /**
     * Sends the event with name under the ITEM_NAME parameter; analytics must already be set by
     * onCreate.
     */
    public void logEvent(String eventName, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        analytics.logEvent(eventName, bundle);
    }

    // Reads Typeface's hidden system font map by reflection
    protected Map loadSystemFontMap() {
        Map systemFontMap = null;
        try {

            final Typeface roboto = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            final Field sysFontMapfld = Typeface.class.getDeclaredField("sSystemFontMap");
            sysFontMapfld.setAccessible(true);
            systemFontMap = (Map<String, Typeface>) sysFontMapfld.get(roboto);

        } catch (Exception e) {
            // On any failure, such as a missing field or denied access, the error is logged
            // without a dialog and null is returned, so callers must handle null.
            handleException(e, false);
        }

        return systemFontMap;
    }

    public void openVoiceSettings(String recognizer) {
        Intent i = new Intent(Intent.ACTION_MAIN);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context rather than from an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentName[] cns;
        // The tts package gets one candidate activity; any other recognizer package gets four,
        // tried in the listed order.
        if (recognizer.equals("com.google.android.tts"))
            cns = new ComponentName[]{
                    new ComponentName(recognizer, "com.google.android.apps.speech.tts.googletts.settings.asr.AddLanguagesActivity")
            };
        else
            cns = new ComponentName[]{
                    new ComponentName(recognizer, "com.google.android.voicesearch.greco3.languagepack.InstallActivity"),
                    new ComponentName(recognizer, "com.google.android.apps.gsa.settingsui.VoiceSearchPreferences"),
                    new ComponentName(recognizer, "com.google.android.voicesearch.VoiceSearchPreferences"),
                    new ComponentName(recognizer, "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences")
            };

        // Try each known activity; the first one that starts ends the search
        for (final ComponentName cn : cns) {
            try {
                i.setComponent(cn);
                startActivity(i);
            } catch (Exception exception) {
                handleException(exception, false);
                continue;
            }
            // Reached only when startActivity did not throw, so the event is logged once, for the
            // first activity that starts.
            logEvent("Action", "offline pack download launched");
            return;
        }

        // None could be started: fall back to the system voice input settings
        Intent intent;
        if (recognizer.equals("com.google.android.tts"))
            intent = new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);
        else
            intent = new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This call is not wrapped, so if it also fails the exception reaches the caller.
        startActivity(intent);

    }

    /**
     * Composes a feedback mail with device details and hands it to an email app. When
     * MainActivity.prefs is null, the recognizer reads "sharedPreferencesNull", the run count is 0
     * and the version is empty.
     */
    public void sendFeedbackEmail(String feedback) {
        PackageManager pm = getPackageManager();
        SharedPreferences prefs = MainActivity.prefs;
        String recognizer = "sharedPreferencesNull";
        String version = "";
        int searchRun = 0;
        if (prefs != null) {
            recognizer = prefs.getString("Speech_Recognizer", "");
            List<PackageInfo> packList = pm.getInstalledPackages(0);

            // The version comes from the first installed package whose name contains the
            // recognizer string; an empty recognizer string matches the first package listed.
            for (PackageInfo pi : packList) {
                if (pi.packageName.contains(recognizer)) {
                    version = pi.versionName;
                    break;
                }
            }

            String firstFewRun = prefs.getString("firstFewRun", "0");
            // parseInt throws NumberFormatException if the stored firstFewRun value is not a whole
            // number.
            searchRun = Integer.parseInt(firstFewRun);
        }
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // ACTION_SENDTO with a mailto: URI limits the handlers to email apps.
        i.setData(Uri.parse("mailto:"));
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});

        i.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + " v" + getString(R.string.version_no) + "]" + " " + getString(R.string.Suggestions) + " & " + getString(R.string.Questions));
        // The recognizer, feedback and version are joined without separators, so feedback " "
        // yields "<recognizer> <version>". The run count follows the device name on the same line.
        i.putExtra(Intent.EXTRA_TEXT, "Hi! \r\n  " + getString(R.string.Suggestions) + ":\r\n\r\n  " + getString(R.string.Questions) +
                ":\r\n\r\n-----" + getString(R.string.debugInfo) + ":\r\nManufacturer: " + Build.MANUFACTURER +
                "\r\nBrand: " + Build.BRAND + "\r\nProduct: " + Build.PRODUCT + "\r\nModel: " + Build.MODEL +
                "\r\nDevice: " + Build.DEVICE + " " + searchRun + "\r\nHardware: " + Build.HARDWARE
                + "\r\nAndroid SDK version: " + Build.VERSION.SDK_INT + "\r\nSpeech recognizer: "
                + recognizer + feedback + version);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            // Thrown when no installed app handles the mail intent; a short toast reports it
            // instead.
            Toast.makeText(getApplicationContext(),
                    "There are no email clients found.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before any activity runs, so logEvent has an instance to use.
        analytics = FirebaseAnalytics.getInstance(this);
    }
}
