package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK: a source given by vid and STS credentials.
 */
public class VidSts extends VidSourceBase {
}
