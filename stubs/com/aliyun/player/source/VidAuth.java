/*
 * Stand-in for the Aliyun player SDK: a source given by vid and play auth.
 */
package com.aliyun.player.source;

public class VidAuth extends VidSourceBase {
}
