package jp.peltevik.apps.gpsonetime;

import jp.peltevik.apps.gpsonetime.model.SavedLocation;

class RetryRunnable implements Runnable {

    final LocationResultReceiver receiver;
    final int action;

    RetryRunnable(LocationResultReceiver receiver, int action) {
        this.receiver = receiver;
        this.action = action;
    }

    @Override
    public void run() {
        // action is the search type of the failed result. An address retry reads pendingAddress
        // rather than the submitted text.
        if (action == 1) {
            // retry the address search
            receiver.activity.startAddressGeocode(receiver.activity.pendingAddress);
        } else if (action == 2) {
            // retry the location search.
            SavedLocation currentCard = receiver.activity.getCurrentCard();
            // A location retry uses whichever card is current now. With no current card, the retry
            // is dropped.
            if (currentCard != null) {
                receiver.activity.startLocationGeocode(currentCard.getLat(),
                        currentCard.getLon(),
                        currentCard.getId());
            }
        }
    }
}
