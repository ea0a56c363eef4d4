/*
 * Extends LocationData with two flags, new and saved-to-database, and makes the whole record
 * Parcelable so it can be passed within the app. The public constructor and newInstance always
 * mark the record as saved, and newInstance also marks it as new. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, because a Parcel carries no field
 * names.
 */
package jp.peltevik.apps.gpsonetime.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.UUID;

/**
 * LocationData クラスに対して、保存状態の情報を追加したクラス。
 *
 * こちらでは、以下を保持する。
 * ・New情報
 * ・DB保存されたか否か
 * Parcelable でアプリ内で値渡しする専用とする。
 *
 */

public class SavedLocation extends LocationData implements Parcelable {

    // 限定的にnewかどうか
    private boolean mIsNew;
    /**
     * Set true by the public constructor; only setDbSaved or a parcel can make it false.
     */
    private boolean mIsDbSaved;

    public SavedLocation(UUID id, double lat, double lon, String addressText, String localeString,
                         int mode, double accuracy, Date date, boolean isFavorite, String photoImagePath,
                         int geoCoderResultCode, boolean isNew) {
        super(id, lat, lon, addressText, localeString, mode, accuracy, date, isFavorite, photoImagePath, geoCoderResultCode);

        mIsNew = isNew;
        mIsDbSaved = true;
    }

    /**
     * Copies every field from data, including a new Date, so later changes to the source's date
     * object leave this copy alone; data's date must be non-null.
     */
    public static SavedLocation newInstance(LocationData data) {
        return new SavedLocation(
                data.getId(),
                data.getLat(),
                data.getLon(),
                data.getAddressText(),
                data.getLocaleString(),
                data.getGpsMode(),
                data.getAccuracy(),
                new Date(data.getDate().getTime()),
                data.isFavorite(),
                data.getPhotoImagePath(),
                data.getGeoCoderResultCode(),
                true); // NewをTrueにしてインスタンス化
    }

    //------------------------------------------------------------------------------------------------//
    // Parcelable
    //------------------------------------------------------------------------------------------------//
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; the implicit no-argument
     * LocationData constructor runs first.
     */
    protected SavedLocation(Parcel in) {
        mIsNew = in.readByte() != 0;
        mIsDbSaved = in.readByte() != 0;
        mId = (UUID) in.readSerializable();
        mLat = in.readDouble();
        mLon = in.readDouble();
        mAddressText = in.readString();
        mLocaleString = in.readString();
        mGpsMode = in.readInt();
        mAccuracy = in.readDouble();
        long tmpMDate = in.readLong();
        // -1 marks a null date, so a date whose time is exactly -1 ms reads back as null.
        mDate = tmpMDate == -1 ? null : new Date(tmpMDate);
        mIsFavorite = in.readByte() != 0;
        mPhotoImagePath = in.readString();
        mGeoCoderResultCode = in.readInt();
    }

    /**
     * Required by Parcelable; the creator rebuilds instances through the Parcel constructor.
     */
    public static final Creator<SavedLocation> CREATOR = new SavedLocationCreator();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(mIsNew ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsDbSaved ? (byte) 1 : (byte) 0);
        // The UUID is written as a Serializable, which matches readSerializable on the reading
        // side.
        dest.writeSerializable(mId);
        dest.writeDouble(mLat);
        dest.writeDouble(mLon);
        dest.writeString(mAddressText);
        dest.writeString(mLocaleString);
        dest.writeInt(mGpsMode);
        dest.writeDouble(mAccuracy);
        dest.writeLong(mDate != null ? mDate.getTime() : -1);
        dest.writeByte((byte) (mIsFavorite ? 1 : 0));
        dest.writeString(mPhotoImagePath);
        dest.writeInt(mGeoCoderResultCode);
    }

    //------------------------------------------------------------------------------------------------//
    // Getter/Setter
    //------------------------------------------------------------------------------------------------//
    public boolean isDbSaved() {
        return mIsDbSaved;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public void setDbSaved(boolean dbSaved) {
        mIsDbSaved = dbSaved;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }
}
