/*
 * Builds one Intent for sharing a saved location. A single map URL is computed first. Then one
 * explicit intent is made for each activity that handles mailto, carrying the full body and an
 * optional photo. One more is made for each activity that handles text/plain sends, carrying only
 * the URL, with an optional photo for Twitter, and all go in that order into one list. The last
 * intent becomes the chooser's base and the rest become initial intents, a lone intent is returned
 * as it is, and null is returned when no activity matches.
 */
package jp.peltevik.apps.gpsonetime.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.peltevik.apps.gpsonetime.R;
import jp.peltevik.apps.gpsonetime.model.SavedLocation;
import jp.peltevik.apps.gpsonetime.preferences.AppSettings;

public class ShareIntents {

    /**
     * ACTION_SENDTO with a bare mailto: URI resolves only to email apps, and the same intent
     * serves both as the query and as the plain email intent.
     */
    private static Intent createEmailIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        return intent;
    }

    public static Intent createShareIntent(Context context, String shareTitle, SavedLocation savedLocation, int mapZoom, int mapType) {
        final PackageManager packageManager = context.getPackageManager();
        final List<Intent> intents = new ArrayList<>();

        final String mapUrl = getGoogleMapUrl(context, savedLocation, mapZoom, mapType);
        addEmailTargets(context, packageManager, intents, savedLocation, mapUrl);
        addTextTargets(context, packageManager, intents, savedLocation, mapUrl);

        Intent shareIntent = null;
        // With no matching activity shareIntent stays null, and a single target is returned
        // without a chooser.
        if (intents.size() > 0) {
            if (intents.size() == 1) {
                shareIntent = intents.get(0);
            } else {
                // The last intent is removed from the list so it is not offered twice. For
                // example, with two email targets and three text targets, the third text target
                // becomes the chooser base and the other four go into EXTRA_INITIAL_INTENTS.
                shareIntent = intents.get(intents.size() - 1);
                intents.remove(shareIntent);

                shareIntent = Intent.createChooser(shareIntent, shareTitle);
                shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
            }
        }
        return shareIntent;
    }

    private static String getAppCreditText(Context context) {
        return context.getString(R.string.send_body_text_app_credit)
                + System.getProperty("line.separator")
                + context.getString(R.string.app_url_shorten);
    }

    private static String getGoogleMapUrl(Context context, SavedLocation savedLocation, int mapZoom, int mapType) {
        // MAP_TYPE_NORMAL keeps "m" as the map type letter for the URL, and so does any type not
        // listed below, such as MAP_TYPE_NONE.
        String typeName = "m";

        if (mapType == GoogleMap.MAP_TYPE_SATELLITE) {
            typeName = "k";
        } else if (mapType == GoogleMap.MAP_TYPE_TERRAIN) {
            typeName = "p";
        } else if (mapType == GoogleMap.MAP_TYPE_HYBRID) {
            typeName = "h";
        }

        String result;
        // The linked-text setting "1" forces the lat/lon URL.
        final boolean isLatLonLink = AppSettings.getLinkedText(context).equals("1");
        if (isLatLonLink || TextUtils.isEmpty(savedLocation.getAddressText())) {
            // Locale.US keeps the decimal point as "." in the URL whatever the device locale is.
            // The argument order must match the placeholders in the format resource.
            result = String.format(Locale.US,
                    context.getString(R.string.share_google_map_url_format_lat_lon),
                    savedLocation.getLat(),
                    savedLocation.getLon(),
                    mapZoom,
                    typeName,
                    Locale.getDefault().getLanguage());
        } else {
            // GET address
            result = String.format(Locale.US,
                    context.getString(R.string.share_google_map_url_format_address),
                    Uri.encode(savedLocation.getAddressText()),
                    mapZoom,
                    typeName,
                    Locale.getDefault().getLanguage());
        }
        return result;
    }

    private static void addEmailTargets(Context context, PackageManager packageManager,
                                        List<Intent> intents, SavedLocation savedLocation, String mapUrl) {
        // One email intent is created for each activity that resolves the mailto query.
        final List<ResolveInfo> resInfo = packageManager.queryIntentActivities(createEmailIntent(), 0);

        for (int i = 0; i < resInfo.size(); i++) {
            final ResolveInfo info = resInfo.get(i);
            Intent intent;
            if (shouldAttachPhotoToEmail(context, savedLocation)) {
                // With a photo, the mailto intent is replaced by ACTION_SEND carrying the file as
                // EXTRA_STREAM, with an empty recipient list; the class name set below still pins
                // it to the resolved email activity.
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{});

                final File file = new File(savedLocation.getPhotoImagePath());
                final Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, "jp.peltevik.apps.gpsonetime.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // The read grant lets the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("application/image");
            } else {
                intent = createEmailIntent();
            }

            // Setting the package and class makes the intent explicit, so it opens only that
            // activity; containsActivity relies on this component being set.
            intent.setPackage(info.activityInfo.packageName);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // The body holds the date and time, the coordinate block, the map URL, a blank line,
            // and then the app credit.
            final String bodyText = getDateTimeText(context, savedLocation) + System.getProperty("line.separator")
                    + buildBodyText(context, savedLocation) + System.getProperty("line.separator")
                    + mapUrl + System.getProperty("line.separator") + System.getProperty("line.separator")
                    + getAppCreditText(context);
            // The subject is the DMS pair, for example "35° 30′ 0.0″N 139° 45′ 0.0″E".
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    CoordinateFormat.formatLatLon(savedLocation.getLat(), savedLocation.getLon(), Locale.getDefault()));
            intent.putExtra(Intent.EXTRA_TEXT, bodyText);
            intents.add(intent);
        }
    }

    private static boolean shouldAttachPhotoToEmail(Context context, SavedLocation savedLocation) {
        // All three must hold: the setting is on, a path is stored, and the file exists when this
        // is called.
        return AppSettings.isPhotoAttachment(context)
                && !TextUtils.isEmpty(savedLocation.getPhotoImagePath())
                && PhotoFiles.fileExists(savedLocation.getPhotoImagePath());
    }

    private static boolean containsActivity(List<Intent> list, String activity) {
        for (Intent intent : list) {
            // Matching is on class name only; getComponent is non-null because every intent added
            // to the list has setClassName called on it.
            if (intent.getComponent().getClassName().equals(activity)) {
                return true;
            }
        }
        return false;
    }

    private static Intent createTextIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        return intent;
    }

    private static void addTextTargets(Context context, PackageManager packageManager,
                                       List<Intent> intents, SavedLocation savedLocation, String mapUrl) {
        // Text targets get only the map URL as EXTRA_TEXT, not the full body that the email
        // targets get.
        final List<ResolveInfo> resInfo = packageManager.queryIntentActivities(createTextIntent(), 0);

        for (int i = 0; i < resInfo.size(); i++) {
            final ResolveInfo info = resInfo.get(i);
            String packageName = info.activityInfo.packageName;
            String className = info.activityInfo.name;

            // The filters below are substring tests on the package and class names, so any package
            // containing these fragments is skipped.
            Intent intent = new Intent(Intent.ACTION_SEND);

            // check target, omit
            if (packageName.contains("android.email")) {
                continue;
            }
            if (packageName.contains("android.gm")) {   // GMail
                continue;
            }
            if (packageName.contains(".line.android") && className.contains(".Keep")) { // Line
                continue;
            }
            // TODO 直接DMツイートの扱い確認
            if (packageName.contains(".twitter.android") && className.contains(".DMActivity")) { // Twitter DM direct
                continue;
            }

            // The photo goes only to packages containing "com.twitter.android"; every other text
            // target gets plain text.
            if (shouldAttachPhotoToTwitter(context, savedLocation)
                    && packageName.contains("com.twitter.android")) {
                final File file = new File(savedLocation.getPhotoImagePath());

                final Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, "jp.peltevik.apps.gpsonetime.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_TEXT, mapUrl);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("application/image");
            } else {
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, mapUrl);
            }

            intent.setPackage(packageName);
            intent.setClassName(packageName, className);

            // An activity is skipped when its class name is already in the list, including one
            // that was added as an email target.
            if (!containsActivity(intents, className)) {
                intents.add(intent);
            }
        }
    }

    private static boolean shouldAttachPhotoToTwitter(Context context, SavedLocation savedLocation) {
        // This uses the SNS-with-photo setting rather than the email photo-attachment setting; the
        // path and file checks are the same.
        return AppSettings.isSnsWithPhoto(context)
                && !TextUtils.isEmpty(savedLocation.getPhotoImagePath())
                && PhotoFiles.fileExists(savedLocation.getPhotoImagePath());
    }

    private static String getDateTimeText(Context context, SavedLocation savedLocation) {
        final Date date = savedLocation.getDate();
        // The date comes in the device's medium date format, followed by the abbreviated weekday
        // and the 24-hour time with seconds.
        return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.format("E kk:mm:ss", date);
    }

    private static String buildBodyText(Context context, SavedLocation savedLocation) {
        final StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.send_body_text_lat));
        builder.append(" ");
        // Each coordinate appears twice: first with five decimals in the default locale, then in
        // parentheses as DMS with its hemisphere letter.
        builder.append(String.format(Locale.getDefault(), "%.5f", savedLocation.getLat()));
        builder.append(" ( ");
        builder.append(CoordinateFormat.formatLatitude(savedLocation.getLat(), Locale.getDefault()));
        builder.append(" )");
        builder.append(System.getProperty("line.separator"));
        builder.append(context.getString(R.string.send_body_text_lon));
        builder.append(" ");
        builder.append(String.format(Locale.getDefault(), "%.5f", savedLocation.getLon()));
        builder.append(" ( ");
        builder.append(CoordinateFormat.formatLongitude(savedLocation.getLon(), Locale.getDefault()));
        builder.append(" )");
        builder.append(System.getProperty("line.separator"));
        // The accuracy line is left out when accuracy is zero or negative, and it is formatted
        // with Locale.US whatever the device locale is.
        if (savedLocation.getAccuracy() > 0.0) {
            builder.append(String.format(Locale.US, context.getString(R.string.send_body_text_accuracy), savedLocation.getAccuracy()));
            builder.append(System.getProperty("line.separator"));
        }
        // The address line is added only when the geocoder result code is 0, passing the
        // add-country-name setting to getAddressTextAttachCountryName; it ends without a line
        // separator.
        if (savedLocation.getGeoCoderResultCode() == 0) {
            builder.append(context.getString(R.string.send_body_text_address));
            builder.append(" ");
            builder.append(savedLocation.getAddressTextAttachCountryName(AppSettings.isAddCountryName(context)));
        }
        return builder.toString();
    }
}
