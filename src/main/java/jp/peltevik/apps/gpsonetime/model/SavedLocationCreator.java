/*
 * Parcelable creator for SavedLocation: each parcel is rebuilt by the Parcel constructor, and
 * newArray returns an all-null array of the requested size.
 */
package jp.peltevik.apps.gpsonetime.model;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedLocationCreator implements Parcelable.Creator<SavedLocation> {
    @Override
    public SavedLocation createFromParcel(Parcel in) {
        return new SavedLocation(in);
    }

    @Override
    public SavedLocation[] newArray(int size) {
        return new SavedLocation[size];
    }
}
