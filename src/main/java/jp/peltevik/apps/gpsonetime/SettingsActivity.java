/*
 * Shows a SettingsFragment as the whole content. The fragment is added only on first creation,
 * because after recreation the fragment manager restores the existing one and a second add would
 * stack a duplicate.
 */
package jp.peltevik.apps.gpsonetime;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import jp.peltevik.apps.gpsonetime.fragments.SettingsFragment;

/**
 * The Settings Activity.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show the settings fragment as the main content
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
    }
}
