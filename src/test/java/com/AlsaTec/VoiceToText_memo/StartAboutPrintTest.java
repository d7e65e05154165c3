/*
 * Covers MainActivity's floating button, About, helpers on MyApplication and PrintDialogActivity.
 * The button is driven by calling its OnTouchListener directly with synthetic events, so taps and
 * drags are told apart only by movement; the dialogs and toasts it brings up are read from
 * Robolectric shadows. About, the voice-settings opener and the exception dialog run against a
 * shadow package manager in which register installs activities with intent filters. The print
 * screen is built from an intent carrying a document Uri and checked through its WebView shadow:
 * the loaded URLs, the WebViewClient and the JavaScript interface it adds.
 */
package com.AlsaTec.VoiceToText_memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start screen's button, About, the application's services and the print screen. */
@RunWith(RobolectricTestRunner.class)
public class StartAboutPrintTest {
    /**
     * The page the print screen loads first, and the one it must keep when a scan result is
     * rejected.
     */
    static final String PRINT_PAGE = "https://www.google.com/cloudprint/dialog.html";
    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    static void touch(View fab, int action, float x, float y) {
        // Event times are 0; the view must itself implement OnTouchListener for the cast below.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        ((View.OnTouchListener) fab).onTouch(fab, e);
        // Calling the listener directly bypasses dispatch, so idling runs what the listener posts.
        ShadowLooper.idleMainLooper();
    }

    static void tap(View fab) {
        touch(fab, MotionEvent.ACTION_DOWN, 100, 100);
        // A 5 px right and 4 px up movement that the tests below treat as a tap.
        touch(fab, MotionEvent.ACTION_UP, 105, 96);
    }

    static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dragMovesTheButtonInsideItsParent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View fab = main.findViewById(R.id.fab);
        View parent = (View) fab.getParent();
        float x = fab.getX(), y = fab.getY();
        // Down 5 px from the button's position, then a move 20 px left and 30 px up, must shift
        // the button by -20 and -30.
        touch(fab, MotionEvent.ACTION_DOWN, x + 5, y + 5);
        touch(fab, MotionEvent.ACTION_MOVE, x - 15, y - 25);
        assertEquals(x - 20, fab.getX(), 0.01);
        assertEquals(y - 30, fab.getY(), 0.01);
        // A move far outside the parent clamps X to 0 and Y to the parent's height minus the
        // button's height.
        touch(fab, MotionEvent.ACTION_MOVE, -500, 5000);
        assertEquals(0, fab.getX(), 0.01);
        assertEquals(parent.getHeight() - fab.getHeight(), fab.getY(), 0.01);
        touch(fab, MotionEvent.ACTION_UP, -500, 5000);
        // Lifting after a drag must open no dialog.
        assertNull(ShadowDialog.getLatestDialog()); // a drag is no click
    }

    @Test
    public void tapAsksTimeThenDateAndShowsThem() {
        Calendar fixed = Calendar.getInstance();
        fixed.set(2024, Calendar.MARCH, 2, 7, 45);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Written after setup, just before the tap, so the time dialog starts at 07:45.
        MainActivity.prefs.edit().putLong("fixedTimePickerPref", fixed.getTimeInMillis()).commit();
        tap(main.findViewById(R.id.fab));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(7, shadowOf(time).getHourOfDay());
        assertEquals(45, shadowOf(time).getMinute());
        // Confirming the time opens a date dialog titled default_notify_fixed.
        press(time, Dialog.BUTTON_POSITIVE);

        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.default_notify_fixed), shadowOf(date).getTitle());
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.HOUR_OF_DAY, 7);
        expected.set(Calendar.MINUTE, 45);
        press(date, Dialog.BUTTON_POSITIVE);
        // The toast shows today's date at 07:45; expected keeps the current seconds, which the
        // SHORT time style leaves out.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT)
                .format(expected.getTime()), ShadowToast.getTextOfLatestToast());
    }

    /** With nothing stored the picker offers one hour from now, which after 23:00 is hour 0. */
    @Test
    public void noStoredTimeLateInTheDayOffersAValidHour() {
        TimeZone saved = TimeZone.getDefault();
        // Chooses a default zone in which the local hour is 23, e.g. UTC hour 10 gives GMT+13; one
        // hour later wraps to hour 0.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (23 - utcHour)));
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Removed after launch so the tap finds no stored time.
            MainActivity.prefs.edit().remove("fixedTimePickerPref").commit();
            tap(main.findViewById(R.id.fab));
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            assertEquals(0, shadowOf(time).getHourOfDay());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void aboutShowsVersionLinkHelpAndMailsUs() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The Pro flags give the version text's suffix, firstFewRun appears on the Device line,
        // and the recognizer name is reported in the mail body.
        MainActivity.prefs.edit().putBoolean("kRadsFree", true).putInt("kRewardedProDays", 3)
                .putString("Speech_Recognizer", "com.example.recognizer")
                .putString("firstFewRun", "4").commit();
        PackageInfo recognizer = new PackageInfo();
        recognizer.packageName = "com.example.recognizer";
        recognizer.versionName = "2.5";
        // Installing the recognizer package lets its versionName 2.5 appear in the body.
        shadowOf(app.getPackageManager()).installPackage(recognizer);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("1.0 [Pro day] x 3", text(about, R.id.versionNo));
        assertEquals("-Follow us on our page", text(about, R.id.referFB));
        // The range 0 to 30 covers the whole 22-character link text.
        URLSpan[] links = ((Spanned) ((TextView) about.findViewById(R.id.referFB)).getText())
                .getSpans(0, 30, URLSpan.class);
        assertEquals("https://www.social.example/app-maker/", links[0].getURL());
        assertEquals(about.getString(R.string.help_content), text(about, R.id.help_content));

        about.findViewById(R.id.btnEmailUs).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("[Voice Memo v1.0] Suggestions & Questions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The debug lines of the body end with CRLF.
        assertTrue(body, body.contains("-----Debug info:\r\n"));
        assertTrue(body, body.contains("Device: " + Build.DEVICE + " 4\r\n"));
        assertTrue(body, body.endsWith("Speech recognizer: com.example.recognizer 2.5"));

        // With activity checking on, nothing answers the mail intent, so a toast replaces it.
        shadowOf(app).checkActivities(true);
        about.findViewById(R.id.btnEmailUs).performClick();
        assertEquals("There are no email clients found.", ShadowToast.getTextOfLatestToast());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void voiceSettingsTriesKnownScreensInOrderThenFallsBack() throws Exception {
        shadowOf(app).checkActivities(true);
        String gsa = "com.google.android.googlequicksearchbox";
        register(gsa, "com.google.android.apps.gsa.velvet.ui.settings.VoiceSearchPreferences", Intent.ACTION_MAIN);
        ComponentName second = register(gsa, "com.google.android.apps.gsa.settingsui.VoiceSearchPreferences",
                Intent.ACTION_MAIN);
        // Both candidate screens answer, and exactly one start is expected: the settingsui screen.
        app.openVoiceSettings(gsa);
        assertEquals(second, shadowOf(app).getNextStartedActivity().getComponent());
        assertNull(shadowOf(app).getNextStartedActivity());

        register("com.android.settings", "VoiceInput", Settings.ACTION_VOICE_INPUT_SETTINGS);
        // For a package with no known screen registered, the generic voice input settings action
        // is started once.
        app.openVoiceSettings("com.google.android.tts");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, started.getAction());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Installs an activity that answers the action. */
    ComponentName register(String pkg, String cls, String action) throws Exception {
        ComponentName c = new ComponentName(pkg, cls);
        IntentFilter f = new IntentFilter(action);
        // Implicit activity starts only match filters with the DEFAULT category.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
        return c;
    }

    @Test
    public void exceptionShowsDialogAndFontMapLoads() throws Exception {
        // An 80-character message, expected unchanged in the dialog.
        Exception e = new java.net.ConnectException(new String(new char[80]).replace('\0', 'x'));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.handleException(e, true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // shown in the activity's window, since the application has none
        assertEquals(main.getWindow().getAttributes().token, dialog.getWindow().getAttributes().token);
        assertEquals("java.net.ConnectException", shadowOf(dialog).getTitle());
        assertEquals(e.getMessage(), shadowOf(dialog).getMessage());

        // The raw Map result must be non-null.
        Map fonts = app.loadSystemFontMap();
        assertNotNull(fonts);
    }

    PrintDialogActivity print(Uri document) {
        // Carries the document Uri with the PDF type and a title extra, read back through the
        // JavaScript interface.
        Intent intent = new Intent(app, PrintDialogActivity.class)
                .setDataAndType(document, "application/pdf").putExtra("title", "Memo");
        return Robolectric.buildActivity(PrintDialogActivity.class, intent).setup().get();
    }

    static WebView web(Activity a) {
        return a.findViewById(R.id.webview);
    }

    @Test
    public void printLoadsDialogAndHandsItTheDocument() throws Exception {
        File doc = File.createTempFile("memo", ".pdf");
        // These bytes must come back from getContent as unwrapped Base64.
        byte[] bytes = "%PDF-1.4 memo".getBytes("UTF-8");
        Files.write(doc.toPath(), bytes);
        PrintDialogActivity activity = print(Uri.fromFile(doc));
        WebView webView = web(activity);
        assertEquals(PRINT_PAGE, shadowOf(webView).getLastLoadedUrl());
        // Reporting the page as finished must make the screen load a script that passes posted
        // messages to AndroidPrintDialog.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PRINT_PAGE);
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("AndroidPrintDialog.onPostMessage(evt.data)"));

        PrintDialogActivity.PrintJsInterface js = (PrintDialogActivity.PrintJsInterface)
                shadowOf(webView).getJavascriptInterface("AndroidPrintDialog");
        assertEquals("application/pdf", js.getType());
        assertEquals("Memo", js.getTitle());
        assertEquals(Base64.encodeToString(bytes, Base64.NO_WRAP), js.getContent());
        assertEquals("base64", js.getEncoding());
        // The dialog's open message leaves the activity running; its close message finishes it.
        js.onPostMessage("cp-dialog-on-open");
        assertFalse(activity.isFinishing());
        js.onPostMessage("cp-dialog-on-close");
        assertTrue(activity.isFinishing());

        // A document that cannot be read yields empty content.
        PrintDialogActivity missing = print(Uri.fromFile(new File(doc.getPath() + ".gone")));
        assertEquals("", ((PrintDialogActivity.PrintJsInterface) shadowOf(web(missing))
                .getJavascriptInterface("AndroidPrintDialog")).getContent());
    }

    @Test
    public void scanResultsAndScannerLinks() throws Exception {
        // The document Uri is not read in this test; only URL handling is checked.
        PrintDialogActivity activity = print(Uri.parse("content://docs/1"));
        WebView webView = web(activity);
        // Each is refused: another host, plain http, and a non-default port; the last loaded URL
        // stays the first page.
        String[] ignored = {"https://evil.example/cloudprint", "http://www.google.com/cloudprint",
                "https://www.google.com:8443/cloudprint"};
        for (String url : ignored) {
            activity.onActivityResult(65743, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", url));
            assertEquals(url, PRINT_PAGE, shadowOf(webView).getLastLoadedUrl());
        }
        // An https URL on the expected host in upper case, with a path and query, is accepted and
        // loaded.
        String printer = "https://WWW.google.com/cloudprint/printer?id=7";
        activity.onActivityResult(65743, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", printer));
        assertEquals(printer, shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        String zxing = "http://zxing.appspot.com/scan";
        // With a scanner installed, the scan link is intercepted and a scan for QR codes is
        // started for result, leaving the WebView's page as it was.
        ComponentName scanner = register("com.google.zxing.client.android", "Scan",
                "com.google.zxing.client.android.SCAN");
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, zxing)); // the WebView stays
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("QR_CODE_MODE", scan.getStringExtra("SCAN_MODE"));
        assertEquals(printer, shadowOf(webView).getLastLoadedUrl());

        shadowOf(app.getPackageManager()).removeActivity(scanner);
        // With the scanner gone, the link is still intercepted and loaded into the WebView
        // directly.
        assertTrue(client.shouldOverrideUrlLoading(webView, zxing)); // loaded once, here
        assertEquals(zxing, shadowOf(webView).getLastLoadedUrl());
    }
}
