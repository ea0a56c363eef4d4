/*
 * Checks how getAddressTextAttachCountryName joins comma-separated address parts for records built
 * with a given address and locale.
 */
package jp.peltevik.apps.gpsonetime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.model.LocationData;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationDataTest {

    private static String text(String address, String locale, boolean regionSpecific) {
        return new LocationData(UUID.randomUUID(), 0, 0, address, locale, 0, 0, new Date(), false, null, 0)
                .getAddressTextAttachCountryName(regionSpecific);
    }

    @Test
    public void countryPartsDroppedUnlessRegionSpecific() {
        // With locale "ja,JP" the parts "Japan" and "JPN" are dropped; region-specific keeps all
        // four parts, joined by ", ".
        assertEquals("Tokyo, Chiyoda", text("Japan,Tokyo,JPN,Chiyoda", "ja,JP", false));
        assertEquals("Japan, Tokyo, JPN, Chiyoda", text("Japan,Tokyo,JPN,Chiyoda", "ja,JP", true));
        // Locale "ja" has no country, so nothing is dropped; a null address gives "".
        assertEquals("Japan, Tokyo, JPN", text("Japan,Tokyo,JPN", "ja", false));
        assertEquals("", text(null, "ja,JP", false));
    }
}
