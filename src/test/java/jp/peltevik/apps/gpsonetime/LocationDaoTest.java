/*
 * Runs one location record through the DAO's insert, lookup by UUID, three partial updates, delete
 * and delete-all, against a new database in each test. Records are compared field by field through
 * fields.
 */
package jp.peltevik.apps.gpsonetime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.database.LocationDao;
import jp.peltevik.apps.gpsonetime.model.LocationData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LocationDaoTest {

    private LocationDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // resetDatabase cleared the singleton first, so this instance opens the current
        // application's database.
        dao = LocationDao.getInstance(RuntimeEnvironment.getApplication());
    }

    private static LocationData record() {
        // A date carrying 123 ms makes the equality check show that milliseconds survive storage.
        return new LocationData(UUID.randomUUID(), 35.5, 139.25, "Searching", "", 1, 12.5,
                new Date(1500000000123L), false, null, 2);
    }

    /**
     * Package-private and static so SavedLocationTest can reuse it; records are compared through
     * their getters, not through equals.
     */
    static List<Object> fields(LocationData d) {
        return Arrays.asList(d.getId(), d.getLat(), d.getLon(), d.getAddressText(), d.getLocaleString(),
                d.getGpsMode(), d.getAccuracy(), d.getDate(), d.isFavorite(), d.getPhotoImagePath(),
                d.getGeoCoderResultCode());
    }

    @Test
    public void insertFindUpdateAndDelete() {
        LocationData data = record();
        dao.insert(data);
        assertEquals(fields(data), fields(dao.findByUuid(data.getId())));

        // Each setter is paired with the update method for that field, and the reread row must
        // match all of them.
        data.setAddressText("Chiyoda");
        data.setLocaleString("ja,JP");
        data.setGeoCoderResultCode(0);
        dao.updateAddressInfo(data);
        data.setFavorite(true);
        dao.updateFavorite(data);
        data.setPhotoImagePath("/photos/a.jpg");
        dao.updateImagePath(data);
        assertEquals(fields(data), fields(dao.findByUuid(data.getId())));

        // A second record, so delete must remove only the matching row and leave one.
        dao.insert(record());
        dao.delete(data);
        assertNull(dao.findByUuid(data.getId()));
        assertEquals(1, dao.getAllLocations().size());
        dao.deleteAll();
        assertEquals(0, dao.getAllLocations().size());
    }
}
