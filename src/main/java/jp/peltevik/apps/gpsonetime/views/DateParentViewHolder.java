/*
 * Holds the date and weekday texts of a date header row in the expandable records list, and turns
 * its expand arrow when the group opens or closes. setExpanded sets the arrow's resting angle at
 * once, while onExpansionToggled animates the arrow over 200 ms.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import jp.peltevik.apps.gpsonetime.R;

public class DateParentViewHolder extends ParentViewHolder {

    final GpsRecordAdapter adapter;
    TextView dateText;
    TextView weekText;
    private ImageView expandArrow;

    public DateParentViewHolder(GpsRecordAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        this.dateText = (TextView) itemView.findViewById(R.id.view_history_item_parent_text_date);
        this.weekText = (TextView) itemView.findViewById(R.id.view_history_item_parent_text_week);

        this.expandArrow = (ImageView) itemView.findViewById(R.id.view_history_item_parent_expand_arrow);
    }

    @Override
    public void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);
        RotateAnimation rotateAnimation;
        if (expanded) {
            // Both branches end at 0 degrees and pivot about the arrow's centre (0.5 of its own
            // width and height); only the start angle, and so the turning direction, differs.
            rotateAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotateAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF,
                    0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        rotateAnimation.setDuration(200);
        // setFillAfter keeps the last frame applied after the 200 ms animation ends instead of
        // snapping back to the start pose.
        rotateAnimation.setFillAfter(true);
        this.expandArrow.startAnimation(rotateAnimation);

    }

    @Override
    public void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        if (expanded) {
            // Sets the rotation without animation, 180 degrees when expanded and 0 when collapsed,
            // so a row bound in a known state shows the matching arrow.
            this.expandArrow.setRotation(180f);
        } else {
            this.expandArrow.setRotation(0f);
        }

    }
    
}
