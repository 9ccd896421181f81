/*
 * Finds an image file for demo mode in a fixed folder under external storage and decodes it into a
 * Bitmap. getImageDir builds the folder path, getSimulativeImageFile scans it, and both
 * isSimulativeImagePresent and getSimulativeImageBitmap rescan the folder on every call.
 */
package com.fenvara.GroundStation.data.demo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

import timber.log.Timber;

public class SimulativeImageLoader {

    /**
     * Matching checks whether the lower-cased file name ends with one of these suffixes, with no
     * dot required, so "photo.JPG" matches "jpg".
     */
    private static final String[] IMAGE_EXTENSIONS = new String[] {
            "jpg",
            "png",
            "gif",
            "jpeg"
    };

    public static final String IMAGE_DIR = "Fenvara/Cockpit/Demo/SimPicture/";

    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private SimulativeImageLoader() {

    }

    public static boolean isSimulativeImagePresent() {
        return getSimulativeImageFile() != null;
    }

    /**
     * Returns null when no file matches; BitmapFactory.decodeFile also returns null when the file
     * cannot be decoded.
     */
    public static Bitmap getSimulativeImageBitmap() {
        File imageFile = getSimulativeImageFile();
        if(imageFile != null) {
            return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * Returns the first matching entry in listFiles order, which is not sorted, or null when the
     * folder is missing or nothing matches.
     */
    public static File getSimulativeImageFile() {
        File mediaStorageDir = getImageDir();
        if(mediaStorageDir.exists()){
            File [] files = mediaStorageDir.listFiles();
            Timber.tag("FileStorage").d("Demo image directory found");
            // listFiles yields null if the path is not a readable directory.
            if(files != null) {
                for (int i = 0; i < files.length; i++) {
                    Timber.tag("FileStorage").v("File: " + files[i].getName());
                    String fileName = files[i].getName();
                    for (String extension : IMAGE_EXTENSIONS) {
                        if (fileName.toLowerCase().endsWith(extension)) {
                            return files[i];
                        }

                    }
                }
            }
        } else {
            Timber.tag("FileStorage").d("Demo image directory not existing");
        }
        return null;
    }

    public static File getImageDir() {
        return new File(Environment.getExternalStorageDirectory(), IMAGE_DIR);
    }
}
