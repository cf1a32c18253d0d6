package com.aliyun.player.source;

/**
 * Stand-in for the Aliyun player SDK: a source given by vid and play auth.
 */
public class VidAuth extends VidSourceBase {
}
