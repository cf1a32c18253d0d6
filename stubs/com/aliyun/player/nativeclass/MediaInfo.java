/*
 * Stand-in for the Aliyun player SDK: the items of a vid that can be downloaded, by index.
 */
package com.aliyun.player.nativeclass;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
    public String vid;
    public List<TrackInfo> trackInfos = new ArrayList<>();

    public static class TrackInfo {
        public int index;
        public String quality;
        public String format;
        public long size;

        public TrackInfo(int index, String quality, String format, long size) {
            this.index = index;
            this.quality = quality;
            this.format = format;
            this.size = size;
        }
    }
}
