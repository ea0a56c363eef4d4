package jp.peltevik.apps.gpsonetime;

import jp.peltevik.apps.gpsonetime.model.SavedLocation;

class RetryRunnable implements Runnable {

    final LocationResultReceiver receiver;
    final int searchType;

    RetryRunnable(LocationResultReceiver receiver, int searchType) {
        this.receiver = receiver;
        this.searchType = searchType;
    }

    @Override
    public void run() {
        // searchType is that of the failed result. An address retry reads pendingAddress rather
        // than the submitted text.
        if (searchType == 1) {
            // retry the address search
            receiver.activity.startAddressGeocode(receiver.activity.pendingAddress);
        } else if (searchType == 2) {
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
