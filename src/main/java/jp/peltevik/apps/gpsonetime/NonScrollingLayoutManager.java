/*
 * Linear layout manager whose list cannot scroll vertically, since canScrollVertically always
 * returns false regardless of the MainActivity it stores.
 */
package jp.peltevik.apps.gpsonetime;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

class NonScrollingLayoutManager extends LinearLayoutManager {

    final MainActivity activity;

    NonScrollingLayoutManager(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
