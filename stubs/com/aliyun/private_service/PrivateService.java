/*
 * Stand-in for the Aliyun SDK's private service: it logs the path of the key file that it was
 * started from. It checks and decodes nothing.
 */
package com.aliyun.private_service;

import android.content.Context;
import android.util.Log;

public class PrivateService {
    public static void initService(Context context, String keyFile) {
        Log.i("PrivateService", "started from " + keyFile);
    }
}
