package jp.peltevik.apps.gpsonetime.fragments;

import android.os.Bundle;

import jp.peltevik.apps.gpsonetime.R;

public class SettingsFragment extends android.support.v7.preference.v {

    @Override
    public void a(Bundle savedInstanceState, String rootKey) {
        // Load the preferences from an XML resource
        e(R.xml.settings);
        // The version string is fixed here, not read from the package.
        a(a(R.string.settings_key_version)).a("1.0.11");
    }
}
