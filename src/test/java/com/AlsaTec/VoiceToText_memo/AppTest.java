/*
 * Runs the app under Robolectric with native graphics, so screens draw into real bitmaps.
 * MainActivity is built first and the application state its setup leaves is checked. Settings and
 * About are then reached through menu selections in open, and each settings sub-page is reached by
 * clicking its link preference. currentPage reads whichever preference fragment fills the settings
 * container, which is how the loop sees a sub-page replace the main page and come back after the
 * back stack is popped; screenshot saves each rendered screen.
 */
package com.AlsaTec.VoiceToText_memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a user does and walks its screens: Settings with each sub-page and About,
 * opened through the menu and the links. Writes a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * Keys of the link preferences on the main settings page; the loop expects each click to put a
     * different fragment into the container.
     */
    static final String[] PAGES = {"colorPage", "fontPage", "autoModifyPage", "voiceCommandPage",
            "buttonsSizePage", "buttonsVisibilityPage"};

    @Test
    public void startsAndOpensSettingsAndAbout() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After setup the application must already hold its analytics object and point
        // currentActivity at this MainActivity, and MainActivity.prefs must be set.
        assertNotNull(app.analytics);
        assertSame(main, app.currentActivity);
        assertNotNull(MainActivity.prefs);
        screenshot(main, "main");

        SettingsActivity settings = (SettingsActivity) open(main, R.string.settings, SettingsActivity.class);
        PreferenceFragmentCompat page = currentPage(settings);
        assertTrue(page instanceof SettingsActivity.PrefsFragMain);
        screenshot(settings, "settings");
        for (String link : PAGES) {
            // The click only schedules the fragment change, so the main looper is idled before the
            // container is read again.
            page.getPreferenceScreen().findPreference(link).performClick();
            ShadowLooper.idleMainLooper();
            PreferenceFragmentCompat sub = currentPage(settings);
            assertTrue(link, sub != page);
            screenshot(settings, link);
            // Popping at once restores the main page, so the same page object serves the next link
            // in the loop.
            settings.getSupportFragmentManager().popBackStackImmediate();
        }

        AboutActivity about = (AboutActivity) open(main, R.string.about, AboutActivity.class);
        assertEquals(app.getString(R.string.version_no),
                ((android.widget.TextView) about.findViewById(R.id.versionNo)).getText().toString());
        screenshot(about, "about");
    }

    /** Picks the menu item and starts the activity that it asked for. */
    static Activity open(MainActivity main, int item, Class<? extends Activity> expected) {
        // Under Robolectric the selection only records the intent; the next started activity is
        // taken from the shadow queue, its component is checked, and the activity is built from
        // that same intent so its extras reach it.
        main.onOptionsItemSelected(new RoboMenuItem(item));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    static PreferenceFragmentCompat currentPage(SettingsActivity settings) {
        // No fragment in the container gives null, which the cast passes through and the callers'
        // instanceof or identity checks then fail on.
        Fragment f = settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        return (PreferenceFragmentCompat) f;
    }

    static void screenshot(Activity activity, String name) throws Exception {
        // Idling first lets pending layout and fragment work finish, so the decor view has its
        // final size; a zero width or height would make createBitmap throw.
        ShadowLooper.idleMainLooper();
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        // mkdirs is harmless when the directory exists, and a PNG of the same name is overwritten
        // on each run.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument has no effect; compress returning false
            // fails the test.
            assertTrue(bmp.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }
}
