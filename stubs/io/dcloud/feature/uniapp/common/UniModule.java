/*
 * Stand-in for the uni-app host SDK: the base of a JS-facing module. The host creates the module
 * and sets both instance fields.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public class UniModule {
    public AbsSDKInstance mUniSDKInstance;
    public AbsSDKInstance mWXSDKInstance;
}
