/*
 * Holds the views of one record row in the history list: the clickable group, photo thumbnail,
 * favorite star, time and address texts. GpsRecordAdapter.bindChildViewHolder writes these
 * package-visible fields directly.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;

import jp.peltevik.apps.gpsonetime.R;

public class RecordChildViewHolder extends ChildViewHolder {

    final GpsRecordAdapter adapter;
    ViewGroup itemGroup;
    ImageView thumbnail;
    ImageView star;
    TextView timeText;
    TextView addressText;

    public RecordChildViewHolder(GpsRecordAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // This group, not the whole itemView, is where GpsRecordAdapter attaches the record click
        // handler.
        this.itemGroup = (ViewGroup) itemView.findViewById(R.id.view_history_item_child_group);
        this.thumbnail = (ImageView) itemView.findViewById(R.id.view_history_item_child_thumbnail);
        this.star = (ImageView) itemView.findViewById(R.id.view_history_item_child_star);
        this.timeText = (TextView) itemView.findViewById(R.id.view_history_item_child_text_time);
        this.addressText = (TextView) itemView.findViewById(R.id.view_history_item_child_text_address);
    }

}
