/*
 * Model for one recorded location: coordinates, accuracy, date, mode, geocoded address with its
 * locale, favorite flag, photo path and geocoder result code. Identity comes from the UUID alone,
 * which equals and hashCode share, while compareTo orders by date with the newest first. As a
 * ClusterItem it passes its lat/lon to map clustering. Address display parses the stored locale
 * string to drop country names, and getErrorText turns the geocoder code into a message.
 */
package jp.peltevik.apps.gpsonetime.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.R;

/**
 * 緯度経度等を保持するモデルクラス。
 *
 */

public class LocationData implements ClusterItem, Comparable<LocationData> {

    protected UUID mId;
    protected double mLat;
    protected double mLon;
    protected String mAddressText;
    protected String mLocaleString;
    protected int mGpsMode;
    protected double mAccuracy;
    protected Date mDate;
    protected boolean mIsFavorite;
    protected String mPhotoImagePath;
    /**
     * Result code saved with the address lookup; getErrorText maps it to a message, and the DAO
     * writes it together with address and locale.
     */
    protected int mGeoCoderResultCode;

    /**
     * Leaves every field at its default; SavedLocation's parcel constructor runs this before
     * filling the fields itself.
     */
    public LocationData() {
    }

    public LocationData(UUID id, double lat, double lon, String addressText, String localeString,
                        int mode, double accuracy, Date date, boolean isFavorite, String photoImagePath,
                        int geoCoderResultCode) {
        mId = id;
        mLat = lat;
        mLon = lon;
        mAddressText = addressText;
        mLocaleString = localeString;
        mGpsMode = mode;
        mAccuracy = accuracy;
        mDate = date;
        mIsFavorite = isFavorite;
        mPhotoImagePath = photoImagePath;
        mGeoCoderResultCode = geoCoderResultCode;
    }

    //------------------------------------------------------------------------------------------------//
    // Functions
    //------------------------------------------------------------------------------------------------//
    /**
     * 保存用文字列（"言語,国"）から Locale を返す。
     * @param localeString mLocaleString
     * @return Locale（作成できなければ null）
     */
    private Locale getLocaleFromString(String localeString) {
        // Example: "ja,JP" gives Locale("ja", "JP"); "ja" has no second token and gives null; a
        // third token is ignored. StringTokenizer skips empty tokens, so ",JP" yields language
        // "JP" and no country, which also gives null.
        Locale result = null;
        if(!TextUtils.isEmpty(localeString)) {
            StringTokenizer st = new StringTokenizer(localeString, ",");

            // さきに言語コード
            String language = null;
            if (st.hasMoreTokens()) {
                // 言語コード
                language = st.nextToken();
            }

            String country = null;
            if (st.hasMoreTokens()) {
                // 国コード
                country = st.nextToken();
            }

            // 国or言語コード文字列のどちらかが欠けていたら、nullのまま
            if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
                // どちらもあれば、Locale作成
                result = new Locale(language, country);
            }
        }

        return result;
    }

    //------------------------------------------------------------------------------------------------//
    // Overrides
    //------------------------------------------------------------------------------------------------//
    @Override
    public int compareTo(LocationData other) {
        // The arguments are swapped so that later dates sort first; both dates must be non-null.
        return other.getDate().compareTo(getDate());
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;

        if (obj == this) { // 自分と同じ
            result = true;
        } else if (!(obj instanceof LocationData)) {
            // 違うクラス
            result = false;
        } else {
            final LocationData proper = (LocationData) obj;
            // A null id equals nothing but the same instance, which matches hashCode's fallback to
            // the identity hash.
            if (mId != null && mId.equals(proper.getId())) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    //------------------------------------------------------------------------------------------------//
    // Getter/Setter
    //------------------------------------------------------------------------------------------------//
    public double getAccuracy() {
        return mAccuracy;
    }

    public String getAddressText() {
        return mAddressText;
    }

    /**
     * Splits the address on commas and, unless isRegionSpecific is true, drops parts equal to the
     * locale's display country name or ISO3 code, then rejoins the rest with ", ". Example: with
     * locale "ja,JP" under an English default locale, "Tokyo,Japan" becomes "Tokyo". Parts are not
     * trimmed, so "Tokyo, Japan" keeps " Japan" because of its leading space.
     */
    public String getAddressTextAttachCountryName(final boolean isRegionSpecific) {
        String result = "";

        // A null or empty address gives an empty string without parsing the locale.
        if (TextUtils.isEmpty(mAddressText)) {
            result = "";
        } else {
            String displayCountry = "";
            String iso3Country = "";
            Locale locale = getLocaleFromString(mLocaleString);
            // With no usable locale both names stay empty, so the only parts dropped are empty
            // ones, such as the part between two adjacent commas.
            if(locale != null) {
                displayCountry = locale.getDisplayCountry();
                iso3Country = locale.getISO3Country();
            }

            List<String> list = new ArrayList<>();
            for (String s : mAddressText.split(",")) {
                if (isRegionSpecific || (!s.equals(displayCountry) && !s.equals(iso3Country))) {
                    list.add(s);
                }
            }

            result = TextUtils.join( ", ", list );
        }

        return result;
    }

    public Date getDate() {
        return mDate;
    }

    public String getErrorText(Context context) {
        String result = "";

        // Codes 3, 4 and 2 each pick their own message; every other value, including 0, falls
        // through to the no-address-found message.
        if (mGeoCoderResultCode == 3) {
            result = context.getString(R.string.geo_coder_error_no_location_data_provided);
        } else if (mGeoCoderResultCode == 4) {
            result = context.getString(R.string.geo_coder_error_invalid_lat_long_used);
        } else if (mGeoCoderResultCode == 2) {
            result = context.getString(R.string.geo_coder_error_service_not_available);
        } else {
            result = context.getString(R.string.geo_coder_error_no_address_found);
        }
        return result;
    }

    public int getGeoCoderResultCode() {
        return mGeoCoderResultCode;
    }

    public int getGpsMode() {
        return mGpsMode;
    }

    public UUID getId() {
        return mId;
    }

    public double getLat() {
        return mLat;
    }

    public String getLocaleString() {
        return mLocaleString;
    }

    public double getLon() {
        return mLon;
    }

    public String getPhotoImagePath() {
        return mPhotoImagePath;
    }

    public boolean isFavorite() {
        return mIsFavorite;
    }

    public void setAccuracy(double accuracy) {
        mAccuracy = accuracy;
    }

    public void setAddressText(String addressText) {
        mAddressText = addressText;
    }

    public void setFavorite(boolean isFavorite) {
        mIsFavorite = isFavorite;
    }

    public void setGeoCoderResultCode(int geoCoderResultCode) {
        mGeoCoderResultCode = geoCoderResultCode;
    }

    public void setGpsMode(int gpsMode) {
        mGpsMode = gpsMode;
    }

    public void setId(UUID id) {
        mId = id;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    public void setLocaleString(String localeString) {
        mLocaleString = localeString;
    }

    public void setLon(double lon) {
        mLon = lon;
    }

    public void setPhotoImagePath(String photoImagePath) {
        mPhotoImagePath = photoImagePath;
    }

    //------------------------------------------------------------------------------------------------//
    // ClusterItem
    //------------------------------------------------------------------------------------------------//
    @Override
    public LatLng getPosition() {
        // A new LatLng is built on each call, so it reflects any later setLat or setLon.
        return new LatLng(mLat, mLon);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public int hashCode() {
        // Uses the id's hash when an id is present, so equal objects hash alike; with no id it
        // falls back to identity, as equals does.
        return (mId == null) ? super.hashCode() : mId.hashCode();
    }
}
