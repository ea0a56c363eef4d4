package jp.peltevik.apps.gpsonetime;

import android.os.Bundle;
import android.support.v7.app.ae;

import jp.peltevik.apps.gpsonetime.fragments.SettingsFragment;

/**
 * The Settings Activity.
 */
public class SettingsActivity extends ae {
    /**
     * The fragment is put into android.R.id.content, so this activity sets no layout of its own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the settings fragment as the main content
        e().a().a(android.R.id.content, new SettingsFragment()).b();
    }
}
