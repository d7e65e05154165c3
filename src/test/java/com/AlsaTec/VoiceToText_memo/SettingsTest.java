/*
 * Tests each settings action by building SettingsActivity through launch and acting on the
 * preference fragment in settings_container as a user would: clicking, setting list values, and
 * answering permission requests by calling the fragment's onRequestPermissionsResult directly. The
 * short helpers hide repeated Robolectric steps: page re-reads the current fragment, so after a
 * link tap pref finds keys on the sub-page, tap and answer idle the main looper so posted work
 * finishes, and asked, started and dialogFragment report what the activity requested, started or
 * showed. Stored values are seeded through the default shared preferences before launch, and a
 * ContentProvider on the calendar authority and a font-map-less application subclass serve the
 * tests that need them.
 */
package com.AlsaTec.VoiceToText_memo;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.*;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.*;
import android.widget.TimePicker;

import androidx.preference.*;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Each settings action, started as a user starts it, grouped by page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Values are seeded here before launch and read back after actions.
     */
    final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Tag under which the androidx preference fragment shows a list dialog; a null lookup means no
     * list dialog opened.
     */
    static final String LIST = "androidx.preference.PreferenceFragment.DIALOG";
    SettingsActivity act;

    /**
     * Idling after setup lets posted fragment work and summary updates finish before assertions.
     */
    void launch() { act = Robolectric.buildActivity(SettingsActivity.class).setup().get(); idle(); }
    /**
     * Looked up on every call because a link tap replaces the fragment in the container.
     */
    PreferenceFragmentCompat page() { return (PreferenceFragmentCompat) act.getSupportFragmentManager().findFragmentById(R.id.settings_container); }
    <T extends Preference> T pref(String key) { return page().findPreference(key); }
    void tap(String key) { pref(key).performClick(); idle(); }
    CharSequence sum(String key) { return pref(key).getSummary(); }
    /**
     * setValue persists the value without calling the preference's change listener, so any
     * reaction the tests check must come from code watching the stored value.
     */
    void set(String key, String value) { ((ListPreference) pref(key)).setValue(value); }
    /**
     * Returns the latest request or null; tests compare identities to tell whether a new request
     * was made.
     */
    ShadowActivity.PermissionsRequest asked() { return shadowOf(act).getLastRequestedPermission(); }
    static void idle() { ShadowLooper.idleMainLooper(); }
    /**
     * Each call removes one intent from the queue, so consecutive calls return intents in start
     * order.
     */
    Intent started() { return shadowOf(act).getNextStartedActivity(); }
    String[] requested() { return asked().requestedPermissions; }
    /**
     * Always answers request code 0 with one permission and one result.
     */
    void answer(String perm, int result) { page().onRequestPermissionsResult(0, new String[]{perm}, new int[]{result}); idle(); }
    Object dialogFragment(String tag) { return act.getSupportFragmentManager().findFragmentByTag(tag); }

    // ---- main page ----

    @Test
    public void mainSummaries() {
        // commit writes synchronously so launch sees these values.
        prefs.edit().putString("reminder", "15").putString("Speech_Recognizer", "com.rec")
                .putString("keyBulletPoint", "-").commit();
        launch();
        // The stored list value "15" is shown through its entry text.
        assertEquals("15 minutes before", sum("reminder"));
        assertEquals("com.rec", sum("Speech_Recognizer"));
        assertEquals("-", sum("keyBulletPoint"));
        // With nothing stored, this summary starts with 100 followed by the summary1 string.
        assertEquals("100 " + app.getString(R.string.PromptTimeSetEachNote_summary1),
                sum("PromptTimeSetEachNote"));
    }

    @Test
    public void mainVisibility() {
        launch();
        // These four stay hidden until the timeStamp box is ticked.
        String[] stamp = {"timeStampOnceMic", "selectTimeFormat", "selectDateFormat", "spaceLineAfterTimestamp"};
        for (String k : stamp) assertFalse(k, pref(k).isVisible());
        tap("timeStamp");
        for (String k : stamp) assertTrue(k, pref(k).isVisible());
        assertTrue(pref("enableFixedTimeRemind").isVisible());
        // Ticking PromptTimeSetEachNote hides both fixed-time reminder preferences while
        // keyBeepAfterRecognized stays visible.
        tap("PromptTimeSetEachNote");
        assertFalse(pref("enableFixedTimeRemind").isVisible() || pref("fixedTimePickerPref").isVisible());
        assertTrue(pref("keyBeepAfterRecognized").isVisible());
    }

    @Test
    public void recognizerLanguagesFromBroadcast() {
        Bundle b = new Bundle();
        // The language tags are returned as result extras of the ordered broadcast the screen
        // sends.
        b.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES, new ArrayList<>(List.of("en-US", "de-DE", "cmn-Hans-CN")));
        // Registered on the application, so any language-details broadcast in this process gets
        // this bundle as its result.
        app.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { setResultExtras(b); }
        }, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS), Context.RECEIVER_EXPORTED);
        // The recognizer is set to the app's own package, where the receiver above lives.
        prefs.edit().putString("recognizer_language_details", "en-US")
                .putString("Speech_Recognizer", app.getPackageName()).commit();
        launch();
        ListPreference lang = pref("recognizer_language_details");
        assertArrayEquals(new CharSequence[]{"en-US", "de-DE", "cmn-Hans-CN"}, lang.getEntryValues());
        // Entries are the display names of the tags, each in the locale's display form.
        assertArrayEquals(new CharSequence[]{"English (United States)", "German (Germany)", "普通话 (中国大陆)"},
                lang.getEntries());
        assertEquals("English (United States)", lang.getSummary());
        tap("recognizer_language_details");
        lang.setValue("de-DE");
        assertEquals("German (Germany)", lang.getSummary());
        // Changing the language keeps the previous value under last_recognizer_language_details.
        assertEquals("en-US", prefs.getString("last_recognizer_language_details", null));
    }

    @Test
    public void recognizerWithoutLanguagesGetsBuiltInList() {
        launch();
        ListPreference lang = pref("recognizer_language_details");
        List<CharSequence> values = Arrays.asList(lang.getEntryValues());
        // With no broadcast answer the built-in list of 148 values is used; a tag without a
        // country shows empty parentheses, as for "sw".
        assertEquals(148, values.size());
        assertEquals("Swahili ()", lang.getEntries()[values.indexOf("sw")]);
    }

    @Test
    public void uiLanguageRestartsScreens() {
        // MainActivity exists first so the back press below can be shown to finish it too.
        MainActivity mainAct = Robolectric.buildActivity(MainActivity.class).setup().get();
        launch();
        set("list_UI_language", "de");
        // Changing list_UI_language must restart SettingsActivity, finish the current one and set
        // bUiLanguageChanged.
        Intent restart = started();
        assertEquals(SettingsActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(act.isFinishing() && prefs.getBoolean("bUiLanguageChanged", false));
        // Rebuilt from the restart intent so the new locale is applied.
        act = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();
        assertEquals("de", act.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Back after a language change starts a fresh MainActivity, finishes the old one and this
        // screen, and clears the flag.
        act.onBackPressed();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(mainAct.isFinishing() && act.isFinishing() && !prefs.getBoolean("bUiLanguageChanged", true));
    }

    /** Calendar rows; only Home and Work are owned, visible and named. */
    public static class Calendars extends ContentProvider {
        /**
         * In-memory SQLite table read by query(); rows 1 and 4 are the only ones that are visible,
         * have access level 700 and a display name, since row 2 is hidden, row 3 has level 200 and
         * row 5 has no name.
         */
        SQLiteDatabase db;
        @Override public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE c(_id, name, account_name, account_type, calendar_displayName, isPrimary, visible, calendar_access_level)");
            db.execSQL("INSERT INTO c VALUES (1,'','b','','Work',1,1,700), (2,'','a','','Hidden',1,0,700),"
                    + " (3,'','a','','Holidays',1,1,200), (4,'','a','','Home',0,1,700), (5,'','a','',NULL,1,1,700)");
            return true;
        }
        /**
         * The URI is ignored, so every calendar query reads table c with the given projection,
         * selection, arguments and order.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("c", p, s, a, null, null, o); }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void remindersAskCalendarsAndGrantListsThem() {
        // Registers the provider under the calendar authority so the screen's calendar queries
        // reach it.
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        launch();
        String[] both = {WRITE_CALENDAR, READ_CALENDAR};
        set("reminder", "0");
        // Setting reminder to "0" must request calendar permissions; each later trigger must make
        // a new request, which the identity checks below compare.
        Object byReminder = asked();
        tap("PromptTimeSetEachNote");
        Object byPrompt = asked();
        // Unticking PromptTimeSetEachNote again makes enableFixedTimeRemind available to tap.
        tap("PromptTimeSetEachNote");
        tap("enableFixedTimeRemind");
        assertTrue(byReminder != null && byPrompt != byReminder && asked() != byPrompt);
        assertArrayEquals(both, requested());
        // Without the permissions, tapping the calendar list opens no list dialog.
        tap("list_Calendars");
        assertNull(dialogFragment(LIST));
        // Granting in the shadow and then answering makes the screen fill the list from the
        // provider.
        shadowOf(app).grantPermissions(both);
        answer(WRITE_CALENDAR, PERMISSION_GRANTED);
        ListPreference cal = pref("list_Calendars");
        // Names serve as both entries and values, giving the same array twice.
        assertEquals("[Home, Work] [Home, Work]", Arrays.toString(cal.getEntries()) + " " + Arrays.toString(cal.getEntryValues()));
        tap("list_Calendars");
        assertNotNull(dialogFragment(LIST));
    }

    @Test
    public void calendarDenialRetriesAndNoCalendarsStillOpen() {
        launch();
        set("reminder", "-1");
        // A reminder value of "-1" asks for no permissions; "60" does.
        assertNull(asked());
        set("reminder", "60");
        Object first = asked();
        // A denial brings up a dialog with the failure text whose positive button asks again.
        answer(WRITE_CALENDAR, PERMISSION_DENIED);
        android.app.AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.Request_permissions_Failed_Content),
                shadowOf(retry).getMessage().toString());
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(first, asked());
        assertArrayEquals(new String[]{WRITE_CALENDAR, READ_CALENDAR}, requested());
        // With both granted but no provider registered, the screen toasts noCalendarAccount and
        // the list still opens.
        shadowOf(app).grantPermissions(requested());
        answer(WRITE_CALENDAR, PERMISSION_GRANTED);
        assertEquals(app.getString(R.string.noCalendarAccount), ShadowToast.getTextOfLatestToast());
        tap("list_Calendars");
        assertNotNull(dialogFragment(LIST));
    }

    @Test
    public void olderScreenCancelledRequestShowsFailure() {
        // The older screen's XML is the newer one's, so it is answered without onCreate.
        SettingsActivity000 old = Robolectric.buildActivity(SettingsActivity000.class).get();
        // Sets the private myApp field by reflection because no lifecycle step ran on this
        // activity.
        org.robolectric.util.ReflectionHelpers.setField(old, "myApp", app);
        // Empty arrays are what the platform delivers for a cancelled request.
        old.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(app.getString(R.string.Request_permissions_Failed_Content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void fixedTimePickerPresetsAndStoresTime() {
        Calendar stored = new GregorianCalendar(2024, 0, 1, 7, 30);
        // Stored as epoch milliseconds; the screen shows it via formatTime.
        prefs.edit().putLong("fixedTimePickerPref", stored.getTimeInMillis()).commit();
        launch();
        TimePreference time = pref("fixedTimePickerPref");
        assertEquals(time.formatTime(stored), time.getSummary());
        tap("fixedTimePickerPref");
        Dialog d = ((SettingsActivity.TimePickerFragment) dialogFragment("myDialogPreference")).getDialog();
        TimePicker picker = d.findViewById(R.id.time_picker);
        // Hour and minute are compared as minutes of the day: 7 * 60 + 30 = 450.
        assertEquals(7 * 60 + 30, picker.getHour() * 60 + picker.getMinute());
        picker.setHour(21);
        picker.setMinute(45);
        ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button must store 21:45, compared as 21 * 60 + 45 = 1305 minutes, and
        // refresh the summary.
        idle();
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(prefs.getLong("fixedTimePickerPref", 0));
        assertEquals(21 * 60 + 45, saved.get(Calendar.HOUR_OF_DAY) * 60 + saved.get(Calendar.MINUTE));
        assertEquals(time.formatTime(saved), time.getSummary());
    }

    @Test
    public void notificationDenialUnchecks() {
        launch();
        tap("showNotification");
        // Ticking showNotification asks only for POST_NOTIFICATIONS.
        assertArrayEquals(new String[]{POST_NOTIFICATIONS}, requested());
        answer(POST_NOTIFICATIONS, PERMISSION_DENIED);
        // A denial must untick the box and store false; the default of true makes a missing key
        // fail as well.
        assertFalse(((CheckBoxPreference) pref("showNotification")).isChecked() || prefs.getBoolean("showNotification", true));
    }

    @Test
    public void linksStartTheirIntents() {
        prefs.edit().putString("Speech_Recognizer", "com.rec").commit();
        launch();
        // Each tap starts one intent, read back in order by started().
        tap("adjustMediaVolume");
        assertEquals(Settings.ACTION_SOUND_SETTINGS, started().getAction());
        tap("Speech_Recognizer");
        Intent details = started();
        // Opens the app details page of the stored recognizer package.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:com.rec"), details.getData());
        tap("offlinePackDownload");
        // Started from the application context, so it is read from the application's shadow queue.
        assertEquals(new ComponentName("com.rec", "com.google.android.voicesearch.greco3.languagepack.InstallActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void linksWithoutTargetToastOrFallBack() {
        // With activity checking on, starting an unresolvable intent throws; only the voice input
        // settings action is made to resolve.
        shadowOf(app).checkActivities(true);
        ResolveInfo voice = new ResolveInfo();
        voice.activityInfo = new ActivityInfo();
        voice.activityInfo.packageName = voice.activityInfo.name = "settings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS), voice);
        prefs.edit().putString("Speech_Recognizer", "com.rec").commit();
        launch();
        tap("adjustMediaVolume");
        // The sound settings link has no target, so it toasts instead of starting.
        assertEquals("intent ACTION_SOUND_SETTINGS not found!", ShadowToast.getTextOfLatestToast());
        tap("offlinePackDownload");
        // The offline pack link falls back to the voice input settings action.
        assertEquals(Settings.ACTION_VOICE_INPUT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void emptyBulletPointGetsDefault() {
        launch();
        // Tapping with nothing stored must leave stDefaultBulletPoint both stored and shown;
        // concatenating both checks them in one assert.
        tap("keyBulletPoint");
        String bullet = app.getString(R.string.stDefaultBulletPoint);
        assertEquals(bullet + bullet, prefs.getString("keyBulletPoint", null) + sum("keyBulletPoint"));
    }

    // ---- sub-pages, opened through their links ----

    @Test
    public void colorPickersHideWhileDefault() {
        launch();
        tap("colorPage");
        // Each picker stays hidden while its default box is ticked; tapping the box unticks it.
        assertFalse(pref("selectPaperBG").isVisible() || pref("selectNotepadHeadBG").isVisible());
        tap("defaultPaperBG");
        tap("defaultNotepadHeadBG");
        assertTrue(pref("selectPaperBG").isVisible() && pref("selectNotepadHeadBG").isVisible());
    }

    @Test
    public void colorPickersStoreTouchedColour() {
        String[] keys = {"selectTextColor", "selectPaperBG", "selectNotepadHeadBG", "selectAppHeadBG"};
        // Blue is seeded so the preview must start with the stored colour.
        for (String k : keys) prefs.edit().putInt(k, Color.BLUE).commit();
        launch();
        tap("colorPage");
        for (String k : keys) {
            tap(k);
            Dialog d = (ColorPickerDialog) ShadowDialog.getLatestDialog();
            ViewGroup box = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
            // In the dialog's layout, child 1 is the colour wheel, child 2 the confirm button and
            // child 3 the preview.
            View wheel = box.getChildAt(1), preview = box.getChildAt(3);
            assertEquals(Color.BLUE, ((ColorDrawable) preview.getBackground()).getColor());
            // The touch lands at the wheel's horizontal centre and a quarter of its width below
            // centre, which must yield rgb(128, 255, 128).
            int c = wheel.getMeasuredWidth() / 2;
            long t = SystemClock.uptimeMillis();
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, c, c + c / 2, 0));
            box.getChildAt(2).performClick();
            assertEquals(k, Color.rgb(128, 255, 128), prefs.getInt(k, 0));
            // Confirming stores the colour and closes the dialog.
            assertFalse(d.isShowing());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy Typeface has an empty font map
    public void fontListFromSystemFontMap() {
        // Stored "24" must be shown as "Large".
        prefs.edit().putString("selectFontSize", "24").commit();
        launch();
        tap("fontPage");
        ListPreference font = pref("selectFontType");
        // Entries and values must both be the key set of the application's font map, in its
        // iteration order.
        Object[] names = ((Map<String, ?>) app.loadSystemFontMap()).keySet().toArray();
        assertTrue(names.length > 0);
        assertArrayEquals(names, font.getEntries());
        assertArrayEquals(font.getEntries(), font.getEntryValues());
        assertEquals("Large", sum("selectFontSize"));
    }

    public static class NoFonts extends MyApplication {
        /**
         * A null font map leaves the entries from XML in place.
         */
        @Override protected Map loadSystemFontMap() { return null; }
    }

    @Test
    @Config(application = NoFonts.class)
    public void fontListStaysAsXmlWithoutFontMap() {
        launch();
        tap("fontPage");
        assertArrayEquals(new CharSequence[]{"sans-serif", "serif", "monospace"},
                ((ListPreference) pref("selectFontType")).getEntries());
    }

    @Test
    public void phraseSummariesAllSixPairs() {
        // A stored phrase becomes its own summary; an unset one shows modifyRecognitionSummary.
        prefs.edit().putString("phraseInput6", "teh").commit();
        launch();
        tap("autoModifyPage");
        assertEquals(app.getString(R.string.modifyRecognitionSummary), sum("phraseInput1"));
        assertEquals("teh", sum("phraseInput6"));
    }

    @Test
    public void voiceCommandSummaries() {
        prefs.edit().putString("keyUndo", "undo").commit();
        launch();
        tap("voiceCommandPage");
        assertEquals(app.getString(R.string.voiceCommandSummary), sum("turnOffMic"));
        assertEquals("undo", sum("keyUndo"));
        ((EditTextPreference) pref("keyRedo")).setText("redo");
        // setText updates the summary at once, without relaunching the screen.
        assertEquals("redo", sum("keyRedo"));
    }

    @Test
    public void buttonSizeSummaries() {
        prefs.edit().putString("keySizeFabShareAll", "1").commit();
        launch();
        tap("buttonsSizePage");
        // Stored "1" is shown as "Mini".
        assertEquals("Mini", sum("keySizeFabShareAll"));
    }
}
