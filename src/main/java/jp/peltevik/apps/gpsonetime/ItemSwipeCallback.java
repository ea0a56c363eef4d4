package jp.peltevik.apps.gpsonetime;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import jp.peltevik.apps.gpsonetime.fragments.AlertDialogFragment;

class ItemSwipeCallback extends ItemTouchHelper.SimpleCallback {

    final MainActivity activity;

    ItemSwipeCallback(MainActivity activity, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.activity = activity;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // LEFT asks before deleting, and only for a card saved in the database. RIGHT clears the
        // stack at once with no prompt. Other directions do nothing.
        switch (direction) {
            case ItemTouchHelper.LEFT:
                // deleting/unsaving a saved card
                if (activity.currentCard != null && activity.currentCard.isDbSaved()) {

                    // guard against dialog carry-over
                    if (activity.getSupportFragmentManager().findFragmentByTag("dialog_alert") == null) {
                        // A prompt is only made when no fragment is tagged "dialog_alert", so
                        // repeated swipes cannot stack dialogs.
                        AlertDialogFragment alertDialogFragment = AlertDialogFragment.newInstance(10,
                                activity.getString(R.string.alert_dialog_title_delete_from_db),
                                activity.getString(R.string.alert_dialog_message_delete_from_db),
                                -1);
                        alertDialogFragment.show(activity.getSupportFragmentManager(), "dialog_alert");
                    }
                }
                break;
            case ItemTouchHelper.RIGHT:
                // clear the card stack
                activity.clearCards();
        }
    }

}
