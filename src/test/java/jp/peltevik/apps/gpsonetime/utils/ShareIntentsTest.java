/*
 * Runs ShareIntents.createShareIntent under Robolectric against activities registered in the
 * shadow package manager, then inspects the returned chooser: main() reads its EXTRA_INTENT and
 * first() the first of its EXTRA_INITIAL_INTENTS. target() registers a receiver for either a
 * mailto: SENDTO or a text/plain SEND. share() asks for a share of a location at 35.0, 135.75, and
 * link() builds the map URL the text should hold. Preferences are written between calls, so the
 * later asserts in a test rely on the earlier writes.
 */
package jp.peltevik.apps.gpsonetime.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowResolveInfo;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import jp.peltevik.apps.gpsonetime.R;
import jp.peltevik.apps.gpsonetime.TestSupport;
import jp.peltevik.apps.gpsonetime.model.SavedLocation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The share targets offered, their map link and attachment. */
@RunWith(RobolectricTestRunner.class)
public class ShareIntentsTest {

    /**
     * These are share()'s coordinates with six decimals: the query of every map link under default
     * settings, and the fallback when the address is empty.
     */
    private static final String LAT_LON = "35.000000,135.750000";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void skipsMailAndDirectTargetsKeepsFirstOfAnActivity() {
        target(true, "host.mail/host.Compose");
        // All five of these text targets must be left out. The initial-intents length of one
        // asserted below shows that none of them got in, and x.Chat, registered last, becomes the
        // main intent.
        for (String skipped : new String[]{"com.android.email/x.A", "com.google.android.gm/x.B",
                "jp.naver.line.android/x.Keep", "com.twitter.android/x.DMActivity", "host.other/host.Compose"}) {
            target(false, skipped);
        }
        target(false, "host.chat/x.Chat");
        Intent chooser = share(null, "", 1);
        assertEquals("x.Chat", main(chooser).getComponent().getClassName());
        assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);
        assertEquals("host.mail", first(chooser).getPackage());
    }

    @Test
    public void mapLinkFollowsMapTypeAndLinkedTextSetting() {
        // Nothing is registered yet in this test, so no chooser is built and null comes back.
        assertNull(share(null, "", 1));
        target(false, "host.chat/x.Chat");
        for (int type = 0; type <= 4; type++) { // no chooser
            // Map types 0 to 4 give the t letters m, m, k, p and h. With the default setting the
            // query stays the coordinates even though an address is given, so type 3 gives
            // q=35.000000,135.750000&z=15&t=p.
            assertEquals(link(LAT_LON, "mmkph".charAt(type)), share(null, "Kyoto St", type).getStringExtra(Intent.EXTRA_TEXT));
        }
        // Linked-text value "2" makes the query the URL-encoded address, so "Kyoto St" becomes
        // Kyoto%20St.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.settings_key_linked_text), "2").apply();
        assertEquals(link("Kyoto%20St", 'm'), share(null, "Kyoto St", 1).getStringExtra(Intent.EXTRA_TEXT));
        // Under that setting an empty address still falls back to the coordinates.
        assertEquals(link(LAT_LON, 'm'), share(null, "", 1).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void photoGoesToMailWithAttachmentSettingAndTwitterWithSnsSetting() throws Exception {
        File photo = new File(TestSupport.externalStorage(), "GpsOneTime/p.jpg");
        // Both calls must succeed, so neither the folder nor the file may exist beforehand.
        assertTrue(photo.getParentFile().mkdirs() && photo.createNewFile());
        target(true, "host.mail/x.Mail");
        target(false, "com.twitter.android/x.Composer");
        Intent chooser = share(photo.getPath(), "", 1);
        // Under default settings the photo goes only to the mail target, as a SEND with a content:
        // stream. Action and scheme are checked together as one joined string.
        Uri uri = first(chooser).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND + "content", first(chooser).getAction() + uri.getScheme());
        assertNull(main(chooser).getParcelableExtra(Intent.EXTRA_STREAM));
        // A path to a missing file leaves the mail target a plain SENDTO with no attachment.
        assertEquals(Intent.ACTION_SENDTO, first(share(photo.getPath() + ".gone", "", 1)).getAction());

        // Turning attachment off and photo-with-SNS on moves the stream from the mail target to
        // the main text target, and the same file yields an equal Uri.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.settings_key_photo_attachment), false)
                .putBoolean(app.getString(R.string.settings_key_sns_with_photo), true).apply();
        chooser = share(photo.getPath(), "", 1);
        assertEquals(Intent.ACTION_SENDTO, first(chooser).getAction());
        assertEquals(uri, main(chooser).getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private Intent share(String photoPath, String address, int mapType) {
        // 15 is the zoom, which appears as z=15 in link().
        return ShareIntents.createShareIntent(app, "Share", new SavedLocation(UUID.randomUUID(), 35.0, 135.75,
                address, "JP", 0, 5.0, new Date(), false, photoPath, 0, false), 15, mapType);
    }

    private static Intent main(Intent chooser) {
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static Intent first(Intent chooser) {
        return (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
    }

    private static String link(String q, char type) {
        return "https://maps.google.com/maps?q=" + q + "&z=15&t=" + type + "&hl=en";
    }

    /** A host activity "package/class" for mailto: or plain text. */
    private void target(boolean mail, String name) {
        String[] part = name.split("/");
        // Each call adds one more match for that intent, and the class name doubles as the label.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(mail ? new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:")) : new Intent(Intent.ACTION_SEND).setType("text/plain"),
                ShadowResolveInfo.newResolveInfo(part[1], part[0], part[1]));
    }
}
