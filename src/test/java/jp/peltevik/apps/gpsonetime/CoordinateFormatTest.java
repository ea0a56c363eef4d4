/*
 * Checks the CoordinateFormat helpers directly: degree-minute-second text with hemisphere letters,
 * the plain decimal form and its locale-dependent labels, and the joining of address lines and
 * locale codes, including null input.
 */
package jp.peltevik.apps.gpsonetime;

import android.location.Address;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static jp.peltevik.apps.gpsonetime.utils.CoordinateFormat.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CoordinateFormatTest {

    @Test
    public void degreesMinutesSecondsWithCarriesAndHemispheres() {
        // For 35.6895, 0.6895 × 60 = 41.37′, which gives 41′ and 0.37 × 60 = 22.2″. Negative
        // values take S and W.
        assertEquals("35° 41′ 22.2″N 139° 41′ 30.1″E", formatLatLon(35.6895, 139.6917, Locale.US));
        assertEquals("33° 30′ 0.0″S 70° 15′ 0.0″W", formatLatLon(-33.5, -70.25, Locale.US));
        // 59.97″ rounds to 60.0″ at one decimal and carries into the minute. In the next case, 59′
        // 59.97″ carries through the minutes into 11°.
        assertEquals("10° 1′ 0.0″N", formatLatitude(10 + 59.97 / 3600, Locale.US));
        assertEquals("11° 0′ 0.0″W", formatLongitude(-10 - 3599.97 / 3600, Locale.US));
    }

    @Test
    public void plainFormHasJapaneseLabelsOnlyForJapan() {
        // Japanese labels need the JAPAN locale with its country; the language alone gives LAT and
        // LON.
        assertEquals("緯度35.50000 経度139.25000", formatLatLonPlain(35.5, 139.25, Locale.JAPAN));
        assertEquals("LAT35.50000 LON139.25000", formatLatLonPlain(35.5, 139.25, Locale.JAPANESE));
    }

    @Test
    public void addressLinesAndLocaleCode() {
        Address address = TestSupport.address(35.6, 139.7, " 1-1 Marunouchi ");
        address.setAddressLine(1, "Chiyoda ");
        // Each line is trimmed and the lines are joined by a comma. The locale code is the
        // address's language, a comma, then its country code, which is empty when the address has
        // none; null input gives an empty string.
        assertEquals("1-1 Marunouchi,Chiyoda", formatAddress(address));
        assertEquals("ja,JP", formatLocaleCode(address));
        assertEquals("en,", formatLocaleCode(new Address(Locale.US)));
        assertEquals("", formatAddress(null));
        assertEquals("", formatLocaleCode(null));
    }
}
