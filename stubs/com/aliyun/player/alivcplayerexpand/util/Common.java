/*
 * Stand-in for the Aliyun demo's Common helper: copies an asset folder into a folder on a
 * background thread, then tells the callback on the main thread.
 */
package com.aliyun.player.alivcplayerexpand.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * copyAssetsToSD returns the same object, so setFileOperateCallback can be chained after it. A
 * failure in listing, creating the folder or copying any asset reaches onFailed with its message.
 * Without a callback by then, nothing is reported.
 */
public class Common {

    public interface FileOperateCallback {
        void onSuccess();

        void onFailed(String errorMsg);
    }

    private final Context mContext;
    private FileOperateCallback mCallback;

    private Common(Context context) {
        mContext = context;
    }

    public static Common getInstance(Context context) {
        return new Common(context);
    }

    public Common copyAssetsToSD(String srcPath, String sdPath) {
        new Thread(() -> {
            String error = null;
            try {
                String[] names = mContext.getAssets().list(srcPath);
                File dir = new File(sdPath);
                if (names == null || names.length == 0) {
                    throw new IOException("no assets in " + srcPath);
                }
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + sdPath);
                }
                for (String name : names) {
                    try (InputStream in = mContext.getAssets().open(srcPath + "/" + name)) {
                        Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            } catch (IOException e) {
                error = e.getMessage();
            }
            String failure = error;
            // Read on the main thread, the callback may be set after this call.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mCallback == null) {
                    return;
                }
                if (failure == null) {
                    mCallback.onSuccess();
                } else {
                    mCallback.onFailed(failure);
                }
            });
        }).start();
        return this;
    }

    public void setFileOperateCallback(FileOperateCallback callback) {
        mCallback = callback;
    }
}
