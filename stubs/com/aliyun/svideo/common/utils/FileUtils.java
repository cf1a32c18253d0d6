/*
 * Stand-in for the Aliyun demo's file helper.
 */
package com.aliyun.svideo.common.utils;

import android.content.Context;

public class FileUtils {
    /** The app's own files folder, ending with a slash. */
    public static String getDir(Context context) {
        return context.getFilesDir().getPath() + "/";
    }
}
