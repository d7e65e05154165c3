/*
 * Shows an about screen built as a PreferenceActivity from an XML preference resource, with help
 * text and a link added as list footers. It applies the chosen UI language before the activity is
 * created. It appends the pro label and reward count to the version summary when kRadsFree is
 * true, and sends clicks on the email preference to the application's feedback email. It listens
 * for shared-preference changes only between onResume and onPause, and the listener only checks
 * that the key is non-null.
 */
package com.AlsaTec.VoiceToText_memo;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;
import java.util.Objects;

public class AboutActivity000 extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    private MyApplication app;

    private SharedPreferences preferences;


    /**
     * Follows the same rules as AboutActivity.applyLocale: empty means no change, "-" is the
     * system locale, "zh-TW" adds a region, and any other value is a language code.
     */
    void applyLocale() {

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

    /**
     * Adds three footers below the preference list, in the order they appear: a bold 16sp help
     * heading, the link line, then the scoped-storage note followed by the help text. Each footer
     * gets a 48-pixel left padding so the three line up.
     */
    void addFooterViews() {

        final ListView listView = getListView();

        final TextView tvHelp = new TextView(this);
        tvHelp.setTypeface(Typeface.DEFAULT_BOLD);
        tvHelp.setTextSize(16);
        tvHelp.setText(getString(R.string.help));
        tvHelp.setPadding(48, 0, 0, 0);
        listView.addFooterView(tvHelp);

        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        final TextView referFB = new TextView(this);
        referFB.setClickable(true);
        // LinkMovementMethod lets the anchor in the HTML text below respond to taps.
        referFB.setMovementMethod(LinkMovementMethod.getInstance());
        Uri url = Uri.parse("https://www.social.example/pg/app-maker/posts/?ref=page_internal'>");
        referFB.setText(Html.fromHtml("-" + getString(R.string.referFB) + "<a href='" + url + " " + getString(R.string.website) + "</a>"));
        referFB.setPadding(48, 0, 0, 0);
        listView.addFooterView(referFB);

        final TextView tvHelpContent = new TextView(this);
        tvHelpContent.setText(getString(R.string.stScopedStorage) + getString(R.string.help_content) + "\r\n");
        tvHelpContent.setPadding(48, 0, 0, 0);
        listView.addFooterView(tvHelpContent);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        applyLocale();
        // Runs applyLocale before super.onCreate so the resources the activity loads afterwards
        // use the chosen locale.
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.about);

        boolean radsFree = preferences.getBoolean("kRadsFree", false);
        int reward = preferences.getInt("kRewardedProDays", 0);
        if (radsFree) {
            Preference prefVersion = findPreference("version");
            // Unlike the layout version, this puts a space before "]". With reward 2 the result is
            // "<summary> [<oneDay_Pro> ] x 2".
            String verNo = prefVersion.getSummary() + " [" + getString(R.string.oneDay_Pro) + " ]" + " x " + reward;
            prefVersion.setSummary(verNo);
        }

        addFooterViews();

        // The cast holds only when MyApplication is the application class declared for the app;
        // any other class throws ClassCastException here.
        app = (MyApplication) getApplicationContext();
        Preference prefEmailUs = findPreference("emailUs");
        prefEmailUs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                app.sendFeedbackEmail(" ");
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Unregistering in onPause pairs with registering in onResume, so change callbacks arrive only
     * while the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // requireNonNull throws NullPointerException if a change arrives with a null key; no other
        // handling happens.
        Objects.requireNonNull(key);
    }

}
