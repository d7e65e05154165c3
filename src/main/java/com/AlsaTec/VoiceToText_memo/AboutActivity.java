/*
 * Shows the about screen from a layout. It first applies the UI language chosen in preferences,
 * then hides the support action bar and uses the layout's own toolbar with a back button. It fills
 * the link, help and version views and sends the email button to the application's feedback email.
 * The version view gains a pro label and reward count only when the kRadsFree preference is true.
 */
package com.AlsaTec.VoiceToText_memo;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.util.Locale;
import java.util.Objects;

public class AboutActivity extends AppCompatActivity {
    private final String tag = "AboutActivity";
    private MyApplication app;

    private SharedPreferences preferences;

    /**
     * Reads list_UI_language. An empty value leaves the configuration untouched, "-" takes the
     * system locale, "zh-TW" builds language plus region, and any other value is used as a bare
     * language code. The chosen locale is written into this activity's resources configuration.
     */
    protected void applyLocale() {

        String lang = preferences.getString("list_UI_language", "");
        if (!lang.equals("")) {
            final Locale locale;

            if (lang.equals("-"))
                locale = Resources.getSystem().getConfiguration().locale;
            else {
                if (lang.equals("zh-TW"))
                    locale = new Locale("zh", "TW");
                else
                    locale = new Locale(lang);
            }

            Resources resources = getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();

            config.setLocale(locale);
            resources.updateConfiguration(config, metrics);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(tag, "onCreate");
        app = (MyApplication) getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must run after preferences is loaded, since applyLocale reads it, and before
        // setContentView, so strings inflated from the layout resolve in the chosen language.
        applyLocale();
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // requireNonNull throws if the theme supplies no support action bar; the bar is hidden
        // because the layout's toolbar carries the back navigation.
        ActionBar ab = Objects.requireNonNull(getSupportActionBar());
        ab.hide();
        Toolbar toolbar = findViewById(R.id.toolbarAbout);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tvReferFB = findViewById(R.id.referFB);
        tvReferFB.setClickable(true);
        // LinkMovementMethod makes the anchor produced by Html.fromHtml below respond to taps.
        tvReferFB.setMovementMethod(LinkMovementMethod.getInstance());
        Uri url = Uri.parse("https://www.social.example/app-maker/'>");

        tvReferFB.setText(Html.fromHtml("-" + getString(R.string.referFB) + "<a href='" + url + " " + getString(R.string.website) + "</a>"));

        TextView tvHelp = findViewById(R.id.help_content);
        tvHelp.setMovementMethod(new ScrollingMovementMethod());
        // A view holds one movement method, so this call replaces the scrolling one and the link
        // method is the one in effect.
        tvHelp.setMovementMethod(LinkMovementMethod.getInstance());

        boolean radsFree = preferences.getBoolean("kRadsFree", false);
        int reward = preferences.getInt("kRewardedProDays", 0);

        TextView tv = findViewById(R.id.versionNo);
        String verNo = getString(R.string.version_no);
        // When kRadsFree is false the view keeps its layout text. For example, with reward 3 the
        // text becomes "<version_no> [<oneDay_Pro>] x 3".
        if (radsFree) {
            verNo = verNo + " [" + getString(R.string.oneDay_Pro) + "]" + " x " + reward;
            tv.setText(verNo);
        }

        Button btnEmailUs = findViewById(R.id.btnEmailUs);
        btnEmailUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes a single space as feedback, which sendFeedbackEmail places between the
                // recognizer name and its version in the mail body.
                app.sendFeedbackEmail(" ");
            }
        });
    }
}
