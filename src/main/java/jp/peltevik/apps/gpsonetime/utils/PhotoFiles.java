/*
 * Picks where a new photo should be saved: a GpsOneTime folder inside the shared Pictures
 * directory, created on demand, with a timestamped JPEG name. It returns null instead of a path
 * when the folder cannot be used.
 */
package jp.peltevik.apps.gpsonetime.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PhotoFiles {

    public static File getPhotoFile() {
        File photoFile = null;
        File photoDirectory = getPhotoDirectory();

        if (photoDirectory != null) {
            final String photoFileName = createPhotoFileName();
            // Only the path is built and no file is created; two calls within the same second give
            // the same name.
            photoFile = new File(photoDirectory.getAbsolutePath() + File.separator + photoFileName);
        }

        return photoFile;
    }

    public static boolean fileExists(String photoImagePath) {
        return new File(photoImagePath).exists();
    }

    public static File getPhotoDirectory() {
        final File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File privateDirectory = new File(picturesDirectory, "GpsOneTime");

        // Pictures must already exist and be writable; the subfolder is created if missing and
        // must be writable too.
        if (picturesDirectory.exists() && picturesDirectory.canWrite()) {
            if ((privateDirectory.exists() || privateDirectory.mkdirs())
                    && privateDirectory.canWrite()) {
                return privateDirectory;
            }
        }

        return null;
    }

    private static String createPhotoFileName() {
        return "IMG_GPS_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()) + ".jpg";
    }
}
