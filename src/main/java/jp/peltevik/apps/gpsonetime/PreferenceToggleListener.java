/*
 * Saves a switch's checked state as the auto-save setting through AppSettings on every change,
 * using the application context rather than the activity.
 */
package jp.peltevik.apps.gpsonetime;

import android.widget.CompoundButton;

import jp.peltevik.apps.gpsonetime.preferences.AppSettings;

class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener {

    final MainActivity activity;

    PreferenceToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        AppSettings.setAutoSave(activity.getApplicationContext(), isChecked);
    }
}
