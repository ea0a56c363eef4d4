/*
 * Feeds the history screen's expandable list, where date header groups (DateHeaderItem) contain
 * LocationData records. The library's flattened mItemList holds each parent wrapper followed by
 * its visible children, and the private lookups walk it to map a row position back to its group.
 * Child rows show a Glide-loaded thumbnail, a favorite star, the time and either the geocoded
 * address or formatted coordinates; tapping a row reports its record to the RecordClickListener.
 * removeRecord takes a record out of its group and the flat list, drops an emptied group, passes
 * the record to LocationDao.delete and returns its id.
 */
package jp.peltevik.apps.gpsonetime.views;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.R;
import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.model.LocationData;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;
import jp.peltevik.apps.gpsonetime.utils.CoordinateFormat;
import jp.peltevik.apps.gpsonetime.utils.PhotoFiles;

public class GpsRecordAdapter extends ExpandableRecyclerAdapter {

    RecordClickListener listener;
    private LayoutInflater inflater;
    private Context context;

    public GpsRecordAdapter(Context context, List<? extends ParentListItem> itemList,
                            RecordClickListener listener) {
        super(itemList);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    
    /**
     * A null or empty path, or a path whose file no longer exists, counts as no photo.
     */
    private boolean isValidPhotoPath(String photoPath) {
        return !TextUtils.isEmpty(photoPath) && PhotoFiles.fileExists(photoPath);
    }
    
    /**
     * Keeps the index of the last ParentWrapper seen up to childPosition, which is the header row
     * above the child; e.g. flat list [P, c, c, P, c] with childPosition 4 gives 3. Returns 0 when
     * no parent precedes it.
     */
    private int findParentPosition(int childPosition) {
    	int parentPosition = 0;
        for (int i = 0; i <= childPosition; i++) {
            if (mItemList.get(i) instanceof ParentWrapper) {
                parentPosition = i;
            }
        }
        return parentPosition;
    }

    private ParentListItem findParentItem(int childPosition) {
        if(childPosition > mItemList.size()) {
            return null;
        }
        // Counts ParentWrapper rows up to and including childPosition; the count minus one is the
        // group index in the parent list. E.g. [P, c, P, c, c] with childPosition 3 counts 2 and
        // picks parent 1.
        int parentCount = 0;
        for (int i = 0; i <= childPosition; i++) {
            if (mItemList.get(i) instanceof ParentWrapper) {
                parentCount++;
            }
        }
        ParentListItem parent = null;
        try {
            // With no parent before the position, parentCount is 0 and get(-1) throws; the
            // exception is swallowed and null is returned.
            parent = (ParentListItem) getParentItemList().get(parentCount - 1);
        } catch (IndexOutOfBoundsException ignored) {}
        return parent;
    }
    
    /**
     * Returns the removed record's id, or null when the row is empty, is not a LocationData, or
     * has no parent group.
     */
    public UUID removeRecord(int position) {
		UUID target = null;

		Object child;
		Log.i("HistoryRecyclerAdapter", "--> Call Dismiss : " + position);
		child = getListItem(position);
		if (child != null) {
			ParentListItem parent = findParentItem(position);
			// Found before any removal; the header sits before the child, so removing the child at
			// position leaves this index still pointing at the header.
			int positionParent = findParentPosition(position);
			if(child instanceof LocationData && parent != null) {
				parent.getChildItemList().remove(child);
				mItemList.remove(position);
				// An emptied group is dropped from both the parent list and the flat list, so no
				// header row is left without children.
				if (parent.getChildItemList().size() == 0) {
					getParentItemList().remove(parent);
					mItemList.remove(positionParent);
				}
				LocationDao locationDao = LocationDao.getInstance(context);
				LocationData targetRecord = ((LocationData) child);
				locationDao.delete(targetRecord);
				target = targetRecord.getId();
				// The lists were edited directly rather than through the adapter's change methods,
				// so every row is rebound.
				notifyDataSetChanged();
			}
		}
		return target;
    }
    
    @Override
    public DateParentViewHolder onCreateParentViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_gps_records_item_parent, parent, false);
        return new DateParentViewHolder(this, view);
    }

    @Override
    public RecordChildViewHolder onCreateChildViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.view_gps_records_item_child, parent, false);
        return new RecordChildViewHolder(this, view);
    }

    /**
     * Only LocationData children are bound; any other object leaves the holder as it was.
     */
    public void bindChildViewHolder(RecordChildViewHolder holder, int position, Object childObj) {
        if(childObj instanceof LocationData) {
            LocationData data = (LocationData) childObj;
            String photoImagePath = data.getPhotoImagePath();
            boolean isValidPhotoPath = isValidPhotoPath(photoImagePath);

            // Picture
            if (isValidPhotoPath) {
                Glide.with(context)
                        .load(Uri.fromFile(new File(photoImagePath)))
                        .centerCrop()
                        .into(holder.thumbnail);
            } else {
                // Clearing the pending Glide load and the drawable stops a recycled row from
                // showing another record's picture.
                Glide.clear(holder.thumbnail);
                holder.thumbnail.setImageDrawable(null);
            }

            // Favorite Mark
            int visibility;
            if (data.isFavorite()) {
                visibility = View.VISIBLE;
            } else {
                // INVISIBLE rather than GONE keeps the star's space, so the row layout does not
                // shift between favorite and plain records.
                visibility = View.INVISIBLE;
            }
            holder.star.setVisibility(visibility);

            // Time
            Date timeStamp = data.getDate();
            // kk is the 24-hour field running 1 to 24, so five past midnight shows as 24:05:00.
            String time = DateFormat.format("kk:mm:ss", timeStamp).toString();
            holder.timeText.setText(time);

            // Address / Lat, Lon
            if (data.getGeoCoderResultCode() == 0) {
                // Result code 0 is the success code the geocoder service sends; any other code
                // falls back to formatted coordinates.
                boolean addCountryName = AppSettings.isAddCountryName(context);
                String addressText = data.getAddressTextAttachCountryName(addCountryName);
                holder.addressText.setText(addressText);
            } else {
                holder.addressText.setText(
                        CoordinateFormat.formatLatLon(data.getLat(), data.getLon(), Locale.getDefault())
                );
            }

            // Listener for the item itself
            holder.itemGroup.setOnClickListener(new RecordClickHandler(this, data));
        }
    }

    public void bindParentViewHolder(DateParentViewHolder holder, int position, ParentListItem parentObj) {
        // Parent items must be DateHeaderItem; any other ParentListItem type throws
        // ClassCastException here.
        DateHeaderItem header = (DateHeaderItem) parentObj;
        holder.dateText.setText(header.getDateText());
        holder.weekText.setText(header.getWeekText());
    }

    @Override
    public void onBindParentViewHolder(ParentViewHolder holder, int position, ParentListItem parentObj) {
        // The library hands generic holders; these casts rely on the create methods above
        // returning the app's own holder types.
        bindParentViewHolder((DateParentViewHolder) holder, position, parentObj);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int position, Object childObj) {
        bindChildViewHolder((RecordChildViewHolder) holder, position, childObj);
    }

}
