/*
 * Stand-in for the Aliyun SDK's private service: it keeps the key file that it was started from
 * and logs its path. It checks and decodes nothing.
 */
package com.aliyun.private_service;

import android.content.Context;
import android.util.Log;

public class PrivateService {
    private static String sKeyFile;

    public static void initService(Context context, String keyFile) {
        sKeyFile = keyFile;
        Log.i("PrivateService", "started from " + keyFile);
    }
}
