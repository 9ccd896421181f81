/*
 * Stand-in for the com.github.atzcx appverupdater library, which no package registry serves.
 * Own code written from this project's callers (PilotingPresenter, DialogBuilderFactory).
 */
package com.github.atzcx.appverupdater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.github.atzcx.appverupdater.enums.UpdateErrors;
import com.github.atzcx.appverupdater.interfaces.CustomUpdateDialogBuilder;
import com.github.atzcx.appverupdater.interfaces.CustomUpdateProgressDialogBuilder;
import com.github.atzcx.appverupdater.interfaces.DialogListener;
import com.github.atzcx.appverupdater.models.Update;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Comparator;

/**
 * Reads the update file at the given URL on a background thread, compares its version with the
 * installed one, and offers a newer one in the custom dialog; accepting downloads the package with
 * the progress dialog and hands it to the installer.
 */
public class AppVerUpdater {
    private final Context mContext;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private String mUrl;
    private Comparator<String> mComparator;
    private CustomUpdateDialogBuilder mDialogBuilder;
    private CustomUpdateProgressDialogBuilder mProgressBuilder;
    private Callback mCallback;

    public AppVerUpdater(Context context) {
        mContext = context;
    }

    public AppVerUpdater setUpdateJSONUrl(String url) {
        mUrl = url;
        return this;
    }

    /** Only a newer version is ever shown. */
    public AppVerUpdater setShowNotUpdated(boolean showNotUpdated) {
        return this;
    }

    /** The custom dialog always shows the notes. */
    public AppVerUpdater setViewNotes(boolean viewNotes) {
        return this;
    }

    public AppVerUpdater setComparator(Comparator<String> comparator) {
        mComparator = comparator;
        return this;
    }

    public AppVerUpdater setCustomUpdateAvailableDialogBuilder(CustomUpdateDialogBuilder builder) {
        mDialogBuilder = builder;
        return this;
    }

    public AppVerUpdater setCustomProgressDialogBuilder(CustomUpdateProgressDialogBuilder builder) {
        mProgressBuilder = builder;
        return this;
    }

    public AppVerUpdater setCallback(Callback callback) {
        mCallback = callback;
        return this;
    }

    public void build() {
        new Thread(() -> {
            Update update;
            try (InputStream in = new URL(mUrl).openStream()) {
                update = new Gson().fromJson(new InputStreamReader(in, "UTF-8"), Update.class);
            } catch (Exception e) {
                mMain.post(() -> mCallback.onFailure(UpdateErrors.NETWORK_NOT_AVAILABLE));
                return;
            }
            mMain.post(() -> offer(update));
        }).start();
    }

    private void offer(Update update) {
        if (update == null || update.getVersion() == null) {
            mCallback.onFailure(UpdateErrors.JSON_FILE_IS_MISSING);
            return;
        }
        String installed;
        try {
            installed = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
            installed = null;
        }
        if (mComparator.compare(update.getVersion(), installed) <= 0) {
            mCallback.onDialogNotShown();
            return;
        }
        mDialogBuilder.showDialog(mContext, update, null, null, null, null, new DialogListener() {
            @Override
            public void onDone() {
                download(update);
            }

            @Override
            public void onDismissed() {
                mCallback.onDialogDismiss();
            }
        }).show();
    }

    private void download(Update update) {
        CustomUpdateProgressDialog progress = mProgressBuilder.showProgressDialog();
        progress.show();
        File apk = new File(mContext.getExternalCacheDir(), "update.apk");
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(update.getUrl()).openConnection();
                int length = connection.getContentLength();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        int percent = length > 0 ? (int) (done * 100 / length) : 0;
                        mMain.post(() -> progress.setProgress(percent));
                    }
                }
                mMain.post(() -> {
                    progress.dismiss();
                    Intent install = new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(install);
                    mCallback.onComplete();
                });
            } catch (Exception e) {
                mMain.post(() -> {
                    progress.dismiss();
                    mCallback.onFailure(UpdateErrors.DOWNLOAD_FAILED);
                });
            }
        }).start();
    }
}
