/*
 * Callback that InfoCardViewHolder invokes with the clicked card view.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.view.View;

public interface CardButtonListener {
    public void onCardButtonClick(View view);
}
