package com.fenvara.GroundStation.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import timber.log.Timber;

/**
 * Keeps the user guide bundled in the assets in step with its copy in external storage, and opens
 * a PDF in the viewer app.
 */
public class PdfHandler {

    private static final String TAG = "PdfHandler";

    /**
     * Where the guide is copied, the folder the About pane opens it from.
     */
    private static final String STORAGE_FOLDER = "/Fenvara/Cockpit/UserGuide";

    private Context mContext;

    public PdfHandler(Context context) {
        mContext = context;
    }

    /**
     * Hex MD5 of an asset, or null when it cannot be read.
     */
    public String fileFromAssetsToMD5(String assetPath) {
        try (InputStream in = mContext.getAssets().open(assetPath)) {
            return md5(in);
        } catch (IOException | NoSuchAlgorithmException e) {
            Timber.tag(TAG).e("fileFromAssetsToMD5() " + e.getMessage());
            return null;
        }
    }

    /**
     * Hex MD5 of a file, or null when it cannot be read.
     */
    public String fileFromStorageToMD5(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            return md5(in);
        } catch (IOException | NoSuchAlgorithmException e) {
            Timber.tag(TAG).e("fileFromStorageToMD5() " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies the asset under its own file name into STORAGE_FOLDER, replacing an older copy.
     */
    public void copyPdfFromAssetsToStorage(String assetPath) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory() + STORAGE_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        File target = new File(folder, new File(assetPath).getName());
        try (InputStream in = mContext.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * Opens the file in a PDF viewer through the app's file provider. A missing file or viewer is
     * only logged.
     */
    public void startPdfIntent(Context context, File file) {
        if (!file.exists()) {
            Timber.tag(TAG).e("startPdfIntent() no file " + file);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Timber.tag(TAG).e("startPdfIntent() " + e.getMessage());
        }
    }

    private static String md5(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            digest.update(buffer, 0, read);
        }
        return DisplayUtils.bytesToHex(digest.digest());
    }
}
