/*
 * Tracks one ZMAliyunDownloader per video id so that several downloads can run side by side, and
 * forwards all their events to one script callback. prepare and updateSource both parse a VidSts
 * from JSON: they create and prepare a downloader when the vid is new, and otherwise update the
 * existing downloader's source. start, stop and selectItem look the downloader up by vid and do
 * nothing for unknown ids, while delete stops, releases and forgets it. Each downloader reports
 * through onEvent, which passes the event type and value on unchanged.
 */
package com.velrotor.aliyunplayer.downloader;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.source.VidSts;
import com.velrotor.aliyunplayer.util.CallbackUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class ZMAliyunDownloadManager  implements ZMAliyunDownloader.OnZMAliyunDownloadListener {

    /**
     * Keyed by vid. An entry is added only by prepare or updateSource and removed only by delete.
     */
    private Map<String,ZMAliyunDownloader> mDownloaderMap = new HashMap();
    private UniJSCallback mEventCallback = null;

    private static ZMAliyunDownloadManager  instance = null;
    private ZMAliyunDownloadManager (){}

    public static ZMAliyunDownloadManager getInstance() {
        if (instance == null) {
            synchronized (ZMAliyunDownloadManager.class) {
                if (instance == null) {
                    instance = new ZMAliyunDownloadManager();
                }
            }
        }
        return instance;
    }

     public String getSaveDir(){
         // Computed on each call rather than stored; the module's deleteFile uses this same path.
         return Environment.getExternalStorageDirectory() + "/AliyunDownloadDir";
     }

     public void setDownLoadCallback(UniJSCallback callback){
        mEventCallback = callback;
     }

     /**
      * The order follows HashMap iteration, not the order in which downloads were added.
      */
     public JSONArray getDownloadList(){
          JSONArray result = new JSONArray();
          for(String key: mDownloaderMap.keySet()){
               ZMAliyunDownloader  downloader = mDownloaderMap.get(key);
               if(downloader != null){
                   result.add( downloader.getDownloadInfo());
               }
          }
          return result;
     }

     /*
      准备下载；该vid已有下载器时更新其源。
    */
    public void prepare (Context context , JSONObject vidSts ){
          VidSts vidStsObj = JSON.toJavaObject(vidSts, VidSts.class);
          // Null JSON or an empty vid leaves the map unchanged.
          if(vidStsObj != null && !TextUtils.isEmpty(vidStsObj.getVid())) {
              ZMAliyunDownloader  downloader =  mDownloaderMap.get(vidStsObj.getVid());
              if( downloader == null){
                  // The manager passes itself as the listener, so this downloader's events reach
                  // onEvent.
                  downloader = new ZMAliyunDownloader( context,this);
                  mDownloaderMap.put( vidStsObj.getVid(),downloader);
                  downloader.prepare(vidStsObj);
              } else{
                 downloader.updateSource(vidStsObj);
              }
           }
     }

     /*
      选择下载项方法。
    */
    public void selectItem(String vid, int index) {
        ZMAliyunDownloader  downloader =  mDownloaderMap.get( vid);
        if( downloader != null){
            downloader.selectItem(index);
        }
    }

    /*
      更新sts方法；该vid没有下载器时新建并准备。
    */
    public  void updateSource(Context context , JSONObject vidSts ){
         VidSts vidStsObj = JSON.toJavaObject(vidSts, VidSts.class);
         if(vidStsObj != null && !TextUtils.isEmpty(vidStsObj.getVid())) {
              ZMAliyunDownloader  downloader = mDownloaderMap.get(vidStsObj.getVid());
              if( downloader != null){
                   downloader.updateSource(vidStsObj);
              } else{
                  downloader = new ZMAliyunDownloader( context,this);
                  mDownloaderMap.put(vidStsObj.getVid(),downloader);
                  downloader.prepare(vidStsObj);
              }
         }
    }

   /*
     启动下载方法。
    */
   public void start(String vid) {
         ZMAliyunDownloader  downloader = mDownloaderMap.get(vid);
         if(downloader != null){
               downloader.start();
         }
    }

   /*
     停止下载方法。
    */
   public void stop(String vid) {
        ZMAliyunDownloader  downloader = mDownloaderMap.get(vid);
        if(downloader != null){
               downloader.stop();
        }
   }

   /*
   删除下载
    */
   public void delete(String vid) {
        ZMAliyunDownloader  downloader = mDownloaderMap.get(vid);
        if(downloader != null) {
               // Stopping before release ends an active transfer first. Removing the entry
               // afterwards lets a later prepare for the same vid start over with a new
               // downloader.
               downloader.stop();
               downloader.release();
               mDownloaderMap.remove(vid);
        }
   }

    @Override
    public  void onEvent (String type, Object value){
        CallbackUtil.onKeepAliveCallback(type,value,mEventCallback);
    }

}
