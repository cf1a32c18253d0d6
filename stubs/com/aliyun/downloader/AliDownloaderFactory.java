/*
 * Stand-in for the Aliyun player SDK's downloader factory (see AliMediaDownloader).
 */
package com.aliyun.downloader;

import android.content.Context;

public class AliDownloaderFactory {

    public static AliMediaDownloader create(Context context) {
        return new AliMediaDownloader();
    }

    /** Removes the file that a download of these keys saved in saveDir. */
    public static void deleteFile(String saveDir, String vid, String quality, int format) {
        AliMediaDownloader.savedFile(saveDir, vid, quality + "." + format).delete();
    }
}
