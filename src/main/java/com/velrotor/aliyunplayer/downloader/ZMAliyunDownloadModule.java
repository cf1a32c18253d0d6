/*
 * Exposes the per-vid download manager to uni-app script. Each JS method forwards to the
 * ZMAliyunDownloadManager singleton and passes the vid, so the call reaches the matching
 * downloader. getSaveDir and getDownloadList return their values to script directly. initService
 * copies the encryption asset and starts PrivateService.
 */
package com.velrotor.aliyunplayer.downloader;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig;
import com.aliyun.player.alivcplayerexpand.util.Common;
import com.aliyun.private_service.PrivateService;
import com.aliyun.svideo.common.utils.FileUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ZMAliyunDownloadModule extends UniModule{


    /**
     * Starts PrivateService only after the encrypt asset copy succeeds, because the service needs
     * the copied encryptedApp.dat.
     */
    private void copyAssets(Context context) {
        String privateKeyPath = FileUtils.getDir(context) + GlobalPlayerConfig.ENCRYPT_DIR_PATH;
        Common.getInstance(context).copyAssetsToSD("encrypt", privateKeyPath)
                .setFileOperateCallback(new Common.FileOperateCallback() {
                    @Override
                    public void onSuccess() {
                        PrivateService.initService(context, privateKeyPath + "encryptedApp.dat");
                    }

                    @Override
                    public void onFailed(String errorMsg) {
                        Toast.makeText(context, "encrypt copy error : " + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @UniJSMethod
    public void initService(String privateKeyPath) {
        copyAssets(mUniSDKInstance.getContext());
    }
    /*
     设置下载事件回调
    */
    @UniJSMethod
    public void setDownLoadCallback(UniJSCallback callback){
        ZMAliyunDownloadManager.getInstance().setDownLoadCallback(callback);
    }
    /*
     获取下载保存路径。
    */
    @UniJSMethod(uiThread = false)
    public String getSaveDir(){
        return ZMAliyunDownloadManager.getInstance().getSaveDir();
    }
    /*
    获取所有下载列表。
   */
    @UniJSMethod(uiThread = false)
    public JSONArray getDownloadList(){
      return  ZMAliyunDownloadManager.getInstance().getDownloadList();
    }

    /**
    * 准备下载。
    * @param  vidSts 下载信息
    */
   @UniJSMethod
   public void prepare(JSONObject vidSts){
       // The context is handed to any new downloader the manager creates for this vid.
       ZMAliyunDownloadManager.getInstance().prepare(mWXSDKInstance.getContext(),vidSts);
   }

   /**
     * 选择下载项方法。
     * @param  index  要下载的项的序号。
     */
   @UniJSMethod
   public void selectItem(String vid, int index){
       ZMAliyunDownloadManager.getInstance().selectItem(vid ,index);
   }

   /**
     * 更新sts方法。
     */
   @UniJSMethod
   public void updateSource(JSONObject vidSts){
       // Calls the manager's prepare, which updates the source when the vid already has a
       // downloader and creates one otherwise, so the outcome matches the manager's updateSource.
       ZMAliyunDownloadManager.getInstance().prepare(mWXSDKInstance.getContext(),vidSts);
   }

   /**
     * 启动下载方法。
     */
   @UniJSMethod
   public void start(String vid){
       ZMAliyunDownloadManager.getInstance().start(vid);
   }

   /**
     * 停止下载方法。
     */
   @UniJSMethod
   public void stop(String vid){
       ZMAliyunDownloadManager.getInstance().stop(vid);
   }

   /**
     * 删除下载。
     */
   @UniJSMethod
   public void delete(String vid){
             ZMAliyunDownloadManager.getInstance().delete(vid);
   }

   /**
      * 删除文件方法。
      * @param vid 下载的视频id。
    */
    @UniJSMethod
    public void deleteFile(String vid,String quality,int format){
         // Uses the manager's fixed save directory, so only files under that path are found, and
         // no downloader for the vid is needed.
         AliDownloaderFactory.deleteFile( ZMAliyunDownloadManager.getInstance().getSaveDir(), vid, quality, format);
    }

}
