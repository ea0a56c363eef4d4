/*
 * Looks up the views of one info card and sends clicks on its thumbnail, favorite check, and
 * search, share and camera buttons to one handler. onClick forwards the clicked view to the
 * adapter's CardButtonListener, which tells the sources apart by the view itself. InfoCardAdapter
 * reads and writes these package-visible view fields directly when binding.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.peltevik.apps.gpsonetime.R;

public class InfoCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * The adapter's cardButtonListener is read on each click rather than copied here, so a
     * listener set after this holder was created is still used.
     */
    final InfoCardAdapter adapter;
    RelativeLayout thumbnailWrap;
    ImageView thumbnail;
    TextView latLonText;
    TextView dateText;
    TextView addressText;
    CheckBox favoriteCheck;
    ImageButton searchButton;
    ImageButton shareButton;
    ImageButton cameraButton;

    public InfoCardViewHolder(InfoCardAdapter adapter, View cardView) {
        super(cardView);
        this.adapter = adapter;

        thumbnailWrap = (RelativeLayout) cardView.findViewById(R.id.info_card_thumbnail_wrap);
        thumbnail = (ImageView) cardView.findViewById(R.id.info_card_thumbnail);
        thumbnail.setOnClickListener(this);

        favoriteCheck = (CheckBox) cardView.findViewById(R.id.info_card_star);
        favoriteCheck.setOnClickListener(this);

        latLonText = (TextView) cardView.findViewById(R.id.info_card_lat_lon);
        addressText = (TextView) cardView.findViewById(R.id.info_card_address);
        dateText = (TextView) cardView.findViewById(R.id.info_card_date);

        searchButton = (ImageButton) cardView.findViewById(R.id.info_card_search_button);
        searchButton.setOnClickListener(this);

        shareButton = (ImageButton) cardView.findViewById(R.id.info_card_share_button);
        shareButton.setOnClickListener(this);

        cameraButton = (ImageButton) cardView.findViewById(R.id.info_card_camera_button);
        cameraButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Throws NullPointerException if no listener has been set on the adapter.
        adapter.cardButtonListener.onCardButtonClick(view);
    }
}
