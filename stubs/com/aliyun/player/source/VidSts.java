/*
 * Stand-in for the Aliyun player SDK: a source given by vid and STS credentials.
 */
package com.aliyun.player.source;

public class VidSts extends VidSourceBase {
}
