/*
 * Stand-in for the Aliyun player SDK: what the sources have in common. Only the vid is used by the
 * video-service stand-in (see AliMediaDownloader); fastjson drops the other fields.
 */
package com.aliyun.player.source;

public class VidSourceBase {
    private String vid;

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
