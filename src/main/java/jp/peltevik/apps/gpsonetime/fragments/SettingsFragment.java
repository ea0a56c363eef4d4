/*
 * Builds the settings screen from the settings XML resource and shows a fixed version string as
 * the summary of the version preference.
 */
package jp.peltevik.apps.gpsonetime.fragments;

import android.os.Bundle;
import android.support.v7.preference.PreferenceFragmentCompat;

import jp.peltevik.apps.gpsonetime.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.settings);
        // The key resource must match a preference in the XML.
        findPreference(getString(R.string.settings_key_version)).setSummary("1.0.11");
    }
}
