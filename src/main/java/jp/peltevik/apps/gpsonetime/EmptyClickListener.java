/*
 * Click handler whose onClick does nothing with the clicked view or the activity it is given.
 */
package jp.peltevik.apps.gpsonetime;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {

    final MainActivity activity;

    EmptyClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // do nothing
    }
}
