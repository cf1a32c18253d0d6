/*
 * Stand-in for the uni-app host SDK: a JS callback that the host hands to a module method.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Sends data to JS and keeps the callback alive for later calls. */
    void invokeAndKeepAlive(Object data);
}
