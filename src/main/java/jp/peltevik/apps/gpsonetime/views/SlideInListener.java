/*
 * Animation listener for a new card's slide-in; when the animation ends it clears it from the
 * card's item view, and it does nothing on start or repeat.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.view.animation.Animation;

class SlideInListener implements Animation.AnimationListener {
    final InfoCardAdapter adapter;
    final InfoCardViewHolder holder;

    SlideInListener(InfoCardAdapter adapter, InfoCardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public void onAnimationStart(Animation animation) { }
    public void onAnimationEnd(Animation animation) {
        holder.itemView.clearAnimation();
    }
    public void onAnimationRepeat(Animation animation) { }
}
