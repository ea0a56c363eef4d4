/*
 * Holds four strings (time, method, method detail and method index) that are set once in the
 * constructor and exposed only through getters, so an instance never changes after creation.
 */
package jp.peltevik.apps.gpsonetime.model;

public class GpsMethodInfo {

    private String mGpsTime;
    private String mGpsMethod;
    private String mGpsMethodDetail;
    private String mGpsMethodIndex;

    public GpsMethodInfo(String gpsTime, String gpsMethod, String gpsMethodDetail, String gpsMethodIndex) {
        mGpsTime = gpsTime;
        mGpsMethod = gpsMethod;
        mGpsMethodDetail = gpsMethodDetail;
        mGpsMethodIndex = gpsMethodIndex;
    }

    public String getGpsMethod() {
        return mGpsMethod;
    }

    public String getGpsMethodDetail() {
        return mGpsMethodDetail;
    }

    public String getGpsMethodIndex() {
        return mGpsMethodIndex;
    }

    public String getGpsTime() {
        return mGpsTime;
    }
}
