/*
 * Keeps one shared Aliyun media downloader and relays its events to script. init creates the
 * downloader, points it at an AliyunDownloadDir folder on external storage and registers this
 * object as its prepared, progress, error and completion listener. Each callback then forwards an
 * event name and payload to the callback set through setDownLoadCallback. The module reads the
 * downloader through getAliDownloader and drops it with clearAliDownloader after release.
 */
package com.velrotor.aliyunplayer.downloader;

import android.content.Context;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.downloader.AliMediaDownloader;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.velrotor.aliyunplayer.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class AliDownloadManager implements AliMediaDownloader.OnPreparedListener , AliMediaDownloader.OnProgressListener, AliMediaDownloader.OnErrorListener, AliMediaDownloader.OnCompletionListener {

    /**
     * Null until init runs and again after clearAliDownloader, so every caller checks for null
     * before use.
     */
    private AliMediaDownloader mAliDownloader = null;
    /**
     * Replaced on each setDownLoadCallback call, so only the latest callback receives events.
     */
    private UniJSCallback mEventCallback = null;
    private Map<String,AliMediaDownloader> mDownloaderMap = new HashMap();

    private static AliDownloadManager instance = null;
    private AliDownloadManager (){}

    /**
     * Creates the single manager lazily, and checks again inside the class lock so two threads
     * that pass the first check still create only one instance.
     */
    public static AliDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AliDownloadManager.class) {
                if (instance == null) {
                    instance = new AliDownloadManager();
                }
            }
        }
        return instance;
    }

     /**
      * Must run before any module call does work, because the listeners are registered on the new
      * downloader so that its events reach this manager.
      */
     public void init(Context context){
         mAliDownloader = AliDownloaderFactory.create(context);
         mAliDownloader.setSaveDir(Environment.getExternalStorageDirectory() + "/AliyunDownloadDir");
         mAliDownloader.setOnPreparedListener(this);
         mAliDownloader.setOnProgressListener(this);
         mAliDownloader.setOnErrorListener(this);
         mAliDownloader.setOnCompletionListener(this);
     }

     public AliMediaDownloader getAliDownloader( ){
         return  mAliDownloader;
     }

     public void clearAliDownloader(){
         mAliDownloader = null;
     }

     public void setDownLoadCallback(UniJSCallback callback){
        mEventCallback = callback;
     }
    @Override
    public  void onPrepared(MediaInfo mediaInfo){
        // fastjson converts MediaInfo to a JSON tree, so script receives plain fields.
        CallbackUtil.onKeepAliveCallback("onPrepared",JSON.toJSON(mediaInfo),mEventCallback);
    }
    @Override
    public  void onDownloadingProgress(int percent) {
            CallbackUtil.onKeepAliveCallback("onDownloadingProgress",percent,mEventCallback);
    }
    @Override
    public  void onProcessingProgress(int percent){
            CallbackUtil.onKeepAliveCallback("onProcessingProgress",percent,mEventCallback);
    }
    @Override
    public  void onError(ErrorInfo errorInfo){
        CallbackUtil.onKeepAliveCallback("onError",JSON.toJSON(errorInfo),mEventCallback);
    }
    @Override
    public  void onCompletion(){
        // Completion carries no payload, so null is sent as the value.
        CallbackUtil.onKeepAliveCallback("onCompletion",null,mEventCallback);
    }
}
