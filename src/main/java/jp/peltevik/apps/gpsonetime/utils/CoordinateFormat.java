/*
 * Turns coordinates and geocoder addresses into display text. Coordinates become
 * degrees-minutes-seconds with a hemisphere letter, or five-decimal pairs with Japanese or English
 * labels. Address lines are joined with commas, and the address locale becomes a
 * "language,country" code.
 */
package jp.peltevik.apps.gpsonetime.utils;

import android.location.Address;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CoordinateFormat {

    /**
     * new BigDecimal(double) takes the exact binary value, so a decimal ending in 5 that is stored
     * slightly low rounds down, despite HALF_UP.
     */
    private static double roundTo(double value, int decimalNum) {
        BigDecimal bigDecimal = new BigDecimal(value);
        bigDecimal = bigDecimal.setScale(decimalNum, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    public static String formatLatLon(double lat, double lon, Locale locale) {
        return formatLatitude(lat, locale) + " " + formatLongitude(lon, locale);
    }

    /**
     * Zero counts as north, and the sign only picks the letter; for example, -33.5 gives "33° 30′
     * 0.0″S".
     */
    public static String formatLatitude(double value, Locale locale) {
        final String latDirection = value >= 0 ? "N" : "S";
        return formatDms(Math.abs(value), locale) + latDirection;
    }

    public static String formatAddress(Address address) {
        String addressText = "";

        // A null address, or one with no lines (max index -1), yields an empty string.
        if (address != null && address.getMaxAddressLineIndex() >= 0) {
            final List<String> addressLines = new ArrayList<String>();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); ++i) {
                addressLines.add(address.getAddressLine(i).trim());
            }

            if (addressLines.isEmpty()) {
                final List<String> areas = new ArrayList<String>(Arrays.asList(
                        address.getLocality(),
                        address.getSubAdminArea(),
                        address.getAdminArea(),
                        address.getCountryName()));
                areas.removeAll(Arrays.asList("", null));
            }

            // Lines are joined with a bare comma; for example, "1-2 Foo" and "Bar" give "1-2
            // Foo,Bar".
            addressText = TextUtils.join(",", addressLines);
        }
        return addressText;
    }

    public static String formatLatLonPlain(double lat, double lon, Locale locale) {
        // Japanese labels are used only when the locale equals ja_JP exactly; plain Japanese or
        // any other locale gets LAT/LON. The locale also picks the decimal separator.
        final String formatPattern = locale.equals(Locale.JAPAN)
                ? "緯度%.5f 経度%.5f" : "LAT%.5f LON%.5f";
        return String.format(locale, formatPattern, lat, lon);
    }

    public static String formatLongitude(double value, Locale locale) {
        String lonDirection = value >= 0 ? "E" : "W";
        return formatDms(Math.abs(value), locale) + lonDirection;
    }

    public static String formatLocaleCode(Address address) {
        String localeCode = "";
        // Either part may be empty; for example, a null locale with country "JP" gives ",JP".
        if (address != null) {
            localeCode = (address.getLocale() != null
                    ? (address.getLocale().getLanguage() != null ? address.getLocale().getLanguage() : "")
                    : "") + ",";

            localeCode += address.getCountryCode() != null ? address.getCountryCode() : "";
        }
        return localeCode;
    }

    private static String formatDms(final double degree, Locale locale) {
        long d = (long) degree;
        final double fraction = Math.abs(degree - d);
        double minute = Math.floor(60.0 * fraction);
        // Seconds come from what is left of the fraction. With 35.999999, d is 35, minute is
        // floor(59.99994) = 59 and second is about 59.9964, which rounds to 60.0.
        double second = fraction * 3600.0 - 60.0 * minute;

        // carry a rounded-up 60 seconds into the minutes
        if (roundTo(second, 1) == 60d) {
            minute++;
            second = 0d;
        }

        // The seconds carry can push minutes to 60, which then rolls into degrees, so the example
        // above ends as "36° 0′ 0.0″".
        if (minute == 60d) {
            d++;
            minute = 0d;
        }

        // A degree count of 360 after carrying is printed as 0.
        return String.format(locale, "%d° %d′ %.1f″", (d == 360L) ? 0L : d, (int) minute, roundTo(second, 1));
    }
}
