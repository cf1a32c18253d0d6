/*
 * Stand-in for the Aliyun demo's player settings: the folder, under FileUtils.getDir, that the
 * encrypt assets are copied into.
 */
package com.aliyun.player.alivcplayerexpand.constants;

public class GlobalPlayerConfig {
    public static final String ENCRYPT_DIR_PATH = "encrypt/";
}
