package jp.peltevik.apps.gpsonetime;

import jp.peltevik.apps.gpsonetime.model.SavedLocation;

/**
 * Clears the "is_new" flag of the current card item.
 */
class ItemRefreshRunnable implements Runnable {

    final MainActivity activity;

    ItemRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        SavedLocation currentCard = activity.getCurrentCard();
        if (currentCard != null) {
            // reset the 'is_new' flag
            currentCard.setIsNew(false);
            // The flag is cleared on both the returned card and the currentCard field, and the
            // field is checked for null separately.
            if (activity.currentCard != null)
                activity.currentCard.setIsNew(false);

            // redraw the items
            activity.cardAdapter.notifyDataSetChanged();
        }
    }
}
