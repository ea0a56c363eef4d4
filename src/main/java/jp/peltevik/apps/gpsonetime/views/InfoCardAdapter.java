/*
 * Binds SavedLocation cards into a RecyclerView, with two binding modes chosen by card.isNew(). A
 * new card slides in, has its buttons, thumbnail and texts reset, and shows favorite state,
 * coordinates, date and any address already known. A card that is not new gets the geocoding
 * outcome and photo state: on success the address and search button, on failure an error text that
 * ErrorTextClearer blanks after 3 seconds, plus camera and share buttons. Button clicks go to the
 * CardButtonListener given to setCardButtonListener, which InfoCardViewHolder reads from this
 * adapter.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.peltevik.apps.gpsonetime.R;
import jp.peltevik.apps.gpsonetime.model.SavedLocation;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;
import jp.peltevik.apps.gpsonetime.utils.CoordinateFormat;
import jp.peltevik.apps.gpsonetime.utils.PhotoFiles;

public class InfoCardAdapter extends RecyclerView.Adapter<InfoCardViewHolder> {

    /**
     * Read by InfoCardViewHolder.onClick on every tap, so it must be set before any card button is
     * pressed.
     */
    CardButtonListener cardButtonListener;
    private Context context;
    /**
     * Held as passed in, so the caller's later changes to the list show up once the adapter is
     * notified.
     */
    private List<SavedLocation> cards;

    public InfoCardAdapter(Context context, List<SavedLocation> cardList) {
        this.context = context;
        this.cards = cardList;
    }

    /**
     * Starting state for a new card: search and share removed from layout (GONE), camera hidden
     * but keeping its space (INVISIBLE), favorite check shown.
     */
    private void resetCardViews(InfoCardViewHolder holder) {
        holder.searchButton.setVisibility(View.GONE);
        holder.shareButton.setVisibility(View.GONE);
        holder.cameraButton.setVisibility(View.INVISIBLE);
        holder.favoriteCheck.setVisibility(View.VISIBLE);
    }
    
    private boolean isValidPhotoPath(String photoPath) {
        return !TextUtils.isEmpty(photoPath) && PhotoFiles.fileExists(photoPath);
    }
    
    /**
     * A transparent image over a light blue background serves as the empty thumbnail placeholder.
     */
    private void resetThumbnail(InfoCardViewHolder holder) {
        holder.thumbnailWrap.setVisibility(View.VISIBLE);
        holder.thumbnail.setImageResource(android.R.color.transparent);
        holder.thumbnail.setBackgroundColor(ContextCompat.getColor(context, R.color.light_blue_100));
    }

    private void clearCardText(InfoCardViewHolder holder) {
        holder.latLonText.setText("");
        holder.dateText.setText("");
        holder.addressText.setText("");
    }

    @Override
    public InfoCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_info_card, parent, false);
        return new InfoCardViewHolder(this, itemView);
    }

    @Override
    public void onBindViewHolder(InfoCardViewHolder cardHolder, int position) {
        SavedLocation card = cards.get(position);

        if(card.isNew()) {
            // Slide-in animation
            Animation slideIn = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
            // SlideInListener clears the animation from the item view when it ends, so it is not
            // left attached to a recycled view.
            slideIn.setAnimationListener(new SlideInListener(this, cardHolder));
            cardHolder.itemView.setAnimation(slideIn);

            // Cleaning
            resetCardViews(cardHolder);
            resetThumbnail(cardHolder);
            clearCardText(cardHolder);

            // Favorite or Not
            cardHolder.favoriteCheck.setChecked(card.isFavorite());

            // Coordinate
            String coordinateFormat = AppSettings.getCoordinateFormat(context);
            // The "DD" setting selects the plain formatter; every other value uses formatLatLon.
            if (coordinateFormat.equals("DD")) {
                cardHolder.latLonText.setText(CoordinateFormat.formatLatLonPlain(
                                card.getLat(), card.getLon(), Locale.getDefault()));
            } else {
                cardHolder.latLonText.setText(
                        CoordinateFormat.formatLatLon(card.getLat(), card.getLon(), Locale.getDefault()));
            }

            // Time
            Date time = card.getDate();
            // A null date hides the date text but keeps its space; otherwise the device's medium
            // date format and 24-hour kk time are joined by a space.
            if(time != null) {
                cardHolder.dateText.setVisibility(View.VISIBLE);
                CharSequence dateFormat = DateFormat.getMediumDateFormat(context).format(time);
                CharSequence timeFormat = DateFormat.format("kk:mm:ss", time);
                cardHolder.dateText.setText(dateFormat + " " + timeFormat);
            } else {
                // Hide time text
                cardHolder.dateText.setVisibility(View.INVISIBLE);
            }

            // The address is written only when present; otherwise it stays blank from
            // clearCardText.
            if (card.getAddressText() != null) {
                cardHolder.addressText.setText(card.getAddressText());
            }

        } else {
            // Address / Error Message
            boolean addCountryName = AppSettings.isAddCountryName(context);
            String addressText = card.getAddressTextAttachCountryName(addCountryName);
            // Code 0 is the geocoder success code; only then are the address and the search button
            // shown.
            if (card.getGeoCoderResultCode() == 0) {
                cardHolder.addressText.setText(addressText);
                cardHolder.searchButton.setVisibility(View.VISIBLE);
            } else {
                // The error text only replaces an address text that is not empty, and
                // ErrorTextClearer empties it again after 3000 ms.
                if(!TextUtils.isEmpty(cardHolder.addressText.getText())) {
                    cardHolder.addressText.setText(card.getErrorText(context));
                    // Delay clear address
                    cardHolder.addressText.postDelayed(new ErrorTextClearer(this, cardHolder), 3000);
                }
            }

            String photoImagePath = card.getPhotoImagePath();
            boolean isValidPhotoPath = isValidPhotoPath(photoImagePath);

            // Picture
            if (isValidPhotoPath) {
                // With an existing photo the camera button appears only when retaking is allowed;
                // without one it is always shown.
                if(AppSettings.isAllowRetakePhoto(context)) {
                    cardHolder.cameraButton.setVisibility(View.VISIBLE);
                } else {
                    cardHolder.cameraButton.setVisibility(View.INVISIBLE);
                }
                Glide.with(context)
                        .load(Uri.fromFile(new File(photoImagePath)))
                        .centerCrop()
                        .into(cardHolder.thumbnail);
            } else {
                cardHolder.cameraButton.setVisibility(View.VISIBLE);
            }
            // The share button is shown for every card that is not new, whatever the geocoding
            // result.
            cardHolder.shareButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cards.
        return cards == null ? 0 : cards.size();
    }

    public void setCardButtonListener(CardButtonListener listener) {
        this.cardButtonListener = listener;
    }

}
