package com.velrotor.aliyunplayer;

import android.app.Application;

import com.velrotor.aliyunplayer.downloader.AliDownloadManager;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * The hook that dcloud_uniplugins.json names: at app start it sets up the shared downloader that
 * AliDownloaderModule uses.
 */
public class AliyunDownloadAppProxy implements UniAppHookProxy {

    @Override
    public void onCreate(Application application) {
        AliDownloadManager.getInstance().init(application);
    }
}
