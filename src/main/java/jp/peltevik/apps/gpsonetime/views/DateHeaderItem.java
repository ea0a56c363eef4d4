package jp.peltevik.apps.gpsonetime.views;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.util.List;

import jp.peltevik.apps.gpsonetime.model.LocationData;

/**
 * Header of one date in the records list: the date and weekday texts and that date's records.
 * The record list is the one passed in, so GpsRecordAdapter.removeRecord changes it in place.
 */
public class DateHeaderItem implements ParentListItem {

    private final String dateText;
    private final String weekText;
    private final List<LocationData> records;

    public DateHeaderItem(String dateText, String weekText, List<LocationData> records) {
        this.dateText = dateText;
        this.weekText = weekText;
        this.records = records;
    }

    public String getDateText() {
        return dateText;
    }

    public String getWeekText() {
        return weekText;
    }

    @Override
    public List<LocationData> getChildItemList() {
        return records;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Expanded at first so that the records show.
        return true;
    }
}
