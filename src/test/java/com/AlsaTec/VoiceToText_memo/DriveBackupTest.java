/*
 * Tests Drive backup on the settings page against a DriveServerStandIn started before each test,
 * whose root URL is published in the drive.root.url system property and removed after. A test
 * clicks the backupDriveApi checkbox, answers the account chooser through signIn, then waits in
 * settle for the page's background Drive calls and their main-thread listeners. Outcomes are read
 * from shared preferences, preference summaries, the server's files and contents maps, and
 * analytics events captured by the AnalyticsEvents shadow. DriveServiceHelper is also driven
 * directly with a Drive client pointed at the same server.
 */
package com.AlsaTec.VoiceToText_memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import app.dialog.DriveServiceHelper;
import app.drive.DriveServerStandIn;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drive backup from the settings page and DriveServiceHelper, against the Drive server stand-in
 * and the sign-in stand-in (the account is the one the chooser result names).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DriveBackupTest.AnalyticsEvents.class)
public class DriveBackupTest {
    /**
     * Account name the chooser result carries, expected later in the driveAccount preference and
     * its summary.
     */
    static final String EMAIL = "user@example.com";
    /**
     * MIME type that marks folder entries among the server's files; folders() filters on it.
     */
    static final String FOLDER = "application/vnd.google-apps.folder";
    /**
     * Replaced in startServer before each test; settings and page are set by open().
     */
    DriveServerStandIn server;
    SettingsActivity settings;
    SettingsActivity.PrefsFragMain page;

    /** Records the analytics events (name: item_name), which have no other visible trace. */
    @Implements(FirebaseAnalytics.class)
    public static class AnalyticsEvents {
        /**
         * Static because the shadow instance that logs is not reachable from the test; cleared
         * before each test so only that test's events count.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Each event becomes one "name: item_name" string; a missing item_name is appended as
            // "null".
            events.add(name + ": " + params.getString("item_name"));
        }
    }

    @Before
    public void startServer() throws Exception {
        AnalyticsEvents.events.clear();
        server = new DriveServerStandIn();
        // Set before any activity is built, so code that reads drive.root.url while the page sets
        // up gets this server's address.
        System.setProperty("drive.root.url", server.rootUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared so no later test sees the URL of a stopped server.
        System.clearProperty("drive.root.url");
    }

    @Test
    public void signInCreatesAppFolderOnceAndShowsAccount() throws Exception {
        open();
        // A chooser answer naming EMAIL should, once the Drive calls settle, store the account,
        // show it as the summary and leave exactly one app-data folder.
        signIn(Activity.RESULT_OK, account(EMAIL));
        settle();
        assertEquals(EMAIL, prefString("driveAccount"));
        assertEquals(EMAIL, page.findPreference("driveAccount").getSummary().toString());
        assertEquals(1, folders().size());
        JsonObject folder = folders().get(0);
        // The parents field is compared as JSON text: one parent, the root alias.
        assertEquals("[\"root\"]", folder.get("parents").toString());

        // unchecked and checked again: the folder is found, not created a second time
        page.findPreference("backupDriveApi").performClick();
        // The first click unchecks the box; signIn's click checks it again and brings back the
        // chooser.
        ShadowLooper.idleMainLooper();
        signIn(Activity.RESULT_OK, account(EMAIL));
        settle();
        // Equality with the earlier JsonObject shows the existing folder was reused and no second
        // one created.
        assertEquals(Collections.singletonList(folder), folders());
    }

    @Test
    public void cancelledOrEmptySignInUnchecksBackup() {
        open();
        // A cancelled result with no data and an OK result whose intent lacks an account name must
        // both toast driveApiSignInFailed and leave the box unchecked.
        for (Intent result : new Intent[]{null, new Intent()}) {
            signIn(result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
            assertEquals(settings.getString(R.string.driveApiSignInFailed), ShadowToast.getTextOfLatestToast());
            assertFalse(((CheckBoxPreference) page.findPreference("backupDriveApi")).isChecked());
        }
        // Neither failed sign-in may reach the server.
        assertTrue(server.files.isEmpty());
    }

    @Test
    public void uncheckSignsOutAndDriveErrorIsLogged() throws Exception {
        // commit writes synchronously, so the checked state and account are in place before open()
        // builds the page.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("backupDriveApi", true).putString("driveAccount", EMAIL).commit();
        open();
        // The box starts checked, so this click is an uncheck, which must clear the account and
        // log a successful sign-out.
        page.findPreference("backupDriveApi").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("", prefString("driveAccount"));
        assertEquals("", page.findPreference("driveAccount").getSummary().toString());
        assertTrue(AnalyticsEvents.events.contains("DriveApi: signOut OK"));

        // Drive unreachable: the folder lookup fails and handleDriveException logs it
        server.stop();
        // With the server stopped, the folder lookup after sign-in cannot connect and
        // handleDriveException is expected to log the ConnectException.
        signIn(Activity.RESULT_OK, account(EMAIL));
        settle();
        // Only the prefix is checked, since the message after the class name comes from the socket
        // layer.
        assertTrue(AnalyticsEvents.events.toString(),
                AnalyticsEvents.events.stream().anyMatch(e -> e.startsWith("ExceptionHandle: ConnectException: ")));
    }

    @Test
    public void driveErrorTextIsCutNetworkTo59OthersTo99() {
        open();
        // Each pair is the full text and the text expected in the event: ConnectException text is
        // kept up to 60 characters and cut to 59 at 61; IOException text is kept up to 100 and cut
        // to 99 at 101.
        String[][] cases = { // "Class: message" of the exception, logged text
                {pad("ConnectException: ", 60), pad("ConnectException: ", 60)},
                {pad("ConnectException: ", 61), pad("ConnectException: ", 59)},
                {pad("IOException: ", 100), pad("IOException: ", 100)},
                {pad("IOException: ", 101), pad("IOException: ", 99)}};
        for (String[] c : cases) {
            // The message is everything after the first space, e.g. for the 60-character
            // ConnectException case the 18-character prefix is dropped, leaving 42 x characters.
            String message = c[0].substring(c[0].indexOf(' ') + 1);
            AnalyticsEvents.events.clear();
            // The prefix of the case text picks which exception type is built.
            page.handleDriveException(c[0].startsWith("Connect")
                    ? new ConnectException(message) : new IOException(message), false);
            // A singleton list proves exactly one event was logged for the call.
            assertEquals(Collections.singletonList("ExceptionHandle: " + c[1]), AnalyticsEvents.events);
        }
    }

    @Test
    public void helperCreatesListsAndUpdatesFilesOnDrive() throws Exception {
        // A DRIVE_FILE credential with a selected account, and a client whose root URL sends every
        // request to the local server.
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                RuntimeEnvironment.getApplication(), Collections.singleton(DriveScopes.DRIVE_FILE));
        credential.setSelectedAccount(new Account(EMAIL, "com.google"));
        DriveServiceHelper helper = new DriveServiceHelper(new Drive.Builder(new NetHttpTransport(),
                new GsonFactory(), credential).setRootUrl(server.rootUrl()).build());

        // await blocks on each task in turn, so the folder id exists before the file is created
        // inside it.
        String folderId = await(helper.createFolderAsync("Backup"));
        String fileId = await(helper.createTextFileAsync("memo.txt", folderId));
        // Index 1 relies on the listing returning the folder first and the new file second.
        File file = await(helper.queryFilesAsync()).getFiles().get(1);
        assertEquals(fileId, file.getId());
        assertEquals("memo.txt", file.getName());
        assertEquals("text/plain", file.getMimeType());
        assertEquals(Collections.singletonList(folderId), file.getParents());

        // Renaming and writing content must leave the file's parent unchanged.
        await(helper.updateFileAsync(fileId, "memo2.txt", "hello"));
        file = await(helper.queryFilesAsync()).getFiles().get(1);
        assertEquals("memo2.txt", file.getName());
        assertEquals(Collections.singletonList(folderId), file.getParents());
        // The server stores uploaded content keyed by file id.
        assertEquals("hello", server.contents.get(fileId));
    }

    void open() {
        // setup runs create, start and resume, so the preference fragment is already in
        // settings_container.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        page = (SettingsActivity.PrefsFragMain)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Checks backupDriveApi, expects the account chooser and answers it as the system does. */
    void signIn(int resultCode, Intent result) {
        page.findPreference("backupDriveApi").performClick();
        // The click must have asked for a result from the platform's account chooser class;
        // anything else fails here.
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals("android.accounts.ChooseTypeAndAccountActivity",
                started.intent.getComponent().getClassName());
        // Feeding the result back to the intent that asked for it invokes the activity's result
        // handling; idling then runs what it posts.
        shadowOf(settings).receiveResult(started.intent, resultCode, result);
        ShadowLooper.idleMainLooper();
    }

    static Intent account(String email) {
        // The chooser reports the picked account in this extra.
        return new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
    }

    /** Lets the page's Drive calls and their listeners finish (its helper runs one call at a time). */
    void settle() {
        // Reads the page's private driveHelper field by reflection.
        DriveServiceHelper helper = ReflectionHelpers.getField(page, "driveHelper");
        // Because the helper runs one call at a time, a fresh query completes only after every
        // earlier call; waiting on it and idling the main looper runs their listeners, and three
        // rounds cover listeners that start further calls.
        for (int i = 0; i < 3; i++) {
            Task<?> last = helper.queryFilesAsync();
            // Polls up to 1000 times at 10 ms, about 10 seconds, before giving up on the task.
            for (int t = 0; t < 1000 && !last.isComplete(); t++) {
                sleep();
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Same 10-second bound; getResult throws if the task failed or is still not complete.
     */
    static <T> T await(Task<T> task) {
        for (int t = 0; t < 1000 && !task.isComplete(); t++) {
            sleep();
        }
        ShadowLooper.idleMainLooper();
        return task.getResult();
    }

    static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupted wait fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** The app-data folders held by the Drive server stand-in. */
    List<JsonObject> folders() {
        // Copies matching entries while holding the server object's lock.
        List<JsonObject> folders = new ArrayList<>();
        synchronized (server) {
            for (JsonObject f : server.files.values()) {
                if (f.get("mimeType").getAsString().equals(FOLDER)
                        && f.get("name").getAsString().equals(settings.getString(R.string.app_dataDir))) {
                    folders.add(f);
                }
            }
        }
        return folders;
    }

    static String prefString(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(key, "");
    }

    /** prefix followed by x up to length characters. */
    static String pad(String prefix, int length) {
        // For example pad("IOException: ", 101) is the 13-character prefix plus 88 x; a length
        // shorter than the prefix makes repeat throw.
        return prefix + "x".repeat(length - prefix.length());
    }
}
