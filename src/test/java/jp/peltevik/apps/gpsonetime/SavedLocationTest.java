/*
 * Writes SavedLocation objects to a Parcel and reads them back through CREATOR. It checks that
 * every field survives, including the id and two flags, and also when the texts, the date and the
 * photo path are null.
 */
package jp.peltevik.apps.gpsonetime;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.model.SavedLocation;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SavedLocationTest {

    private static SavedLocation roundTrip(SavedLocation item) {
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Rewinds to the start, since reading from the write position would find no data.
        parcel.setDataPosition(0);
        return SavedLocation.CREATOR.createFromParcel(parcel);
    }

    private static List<Object> fields(SavedLocation s) {
        List<Object> all = LocationDaoTest.fields(s);
        // The id slot also carries isNew and isDbSaved, so both flags are compared as well.
        all.set(0, s.getId() + "," + s.isNew() + "," + s.isDbSaved());
        return all;
    }

    @Test
    public void parcelKeepsEveryFieldAndANullDate() {
        SavedLocation item = new SavedLocation(UUID.randomUUID(), 35.5, 139.25, "Chiyoda", "ja,JP", 2, 3.5,
                new Date(1500000000123L), true, "/photos/a.jpg", 0, false);
        // dbSaved is set before writing, so the parcel must carry its value.
        item.setDbSaved(false);
        assertEquals(fields(item), fields(roundTrip(item)));

        SavedLocation undated = new SavedLocation(UUID.randomUUID(), 1, 2, null, null, 0, 0, null,
                false, null, 2, true);
        assertEquals(fields(undated), fields(roundTrip(undated)));
    }
}
