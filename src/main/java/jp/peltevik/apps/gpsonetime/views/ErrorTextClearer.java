/*
 * Runnable that blanks a card's address text; InfoCardAdapter posts it with a 3000 ms delay after
 * showing a geocoder error.
 */
package jp.peltevik.apps.gpsonetime.views;

class ErrorTextClearer implements Runnable {
    final InfoCardAdapter adapter;
    final InfoCardViewHolder holder;
    
    ErrorTextClearer(InfoCardAdapter adapter, InfoCardViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void run() {
        holder.addressText.setText("");
    }
}
