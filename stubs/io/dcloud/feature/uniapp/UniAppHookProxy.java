/*
 * Stand-in for the uni-app host SDK: the hook that the plug-in's registration file names; the host
 * calls it at app start.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);
}
