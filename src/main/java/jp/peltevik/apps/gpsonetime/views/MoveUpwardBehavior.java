/*
 * CoordinatorLayout behavior that shifts its child up so a Snackbar appearing below does not cover
 * it.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {
    public MoveUpwardBehavior() {
    }

    public MoveUpwardBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        // We're dependent on all SnackbarLayouts
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Keep the view above the snackbar
        float translationY = Math.min(0, dependency.getTranslationY()
                - dependency.getHeight());
        // The offset is the Snackbar's translation minus its height, capped at 0 so the child
        // never moves down; e.g. a fully shown 48 px Snackbar gives -48, and one slid 48 px down
        // gives 0.
        child.setTranslationY(translationY);
        // Returning true tells CoordinatorLayout the child's position changed.
        return true;
    }
}
