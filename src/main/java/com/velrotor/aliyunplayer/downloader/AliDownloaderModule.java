/*
 * Exposes the shared Aliyun downloader to uni-app script as JS methods. Every downloader call
 * first fetches the manager's downloader and does nothing when it is null, that is before init or
 * after release. Calls whose JSON argument is null are skipped as well. fastjson maps the JSON
 * objects from script onto VidSts or VidAuth sources. The setOn*Listener methods attach per-event
 * callbacks directly, while setDownLoadCallback routes all events through the manager.
 */
package com.velrotor.aliyunplayer.downloader;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.downloader.AliMediaDownloader;
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig;
import com.aliyun.player.alivcplayerexpand.util.Common;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidSts;
import com.aliyun.private_service.PrivateService;
import com.aliyun.svideo.common.utils.FileUtils;
import com.velrotor.aliyunplayer.util.CallbackUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class AliDownloaderModule extends UniModule{


    /**
     * Copies the encrypt asset folder into the app directory plus the encrypt subpath.
     * PrivateService is started with the copied encryptedApp.dat only in the success callback,
     * because that file has to exist first.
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
                        // On failure the user sees a short toast, and PrivateService is not
                        // initialised.
                        Toast.makeText(context, "encrypt copy error : " + errorMsg, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @UniJSMethod
    public void initService(String privateKeyPath) {
        copyAssets(mUniSDKInstance.getContext());
    }
    /**
     * 设置下载事件回调
     * */
    @UniJSMethod
    public void setDownLoadCallback(UniJSCallback callback){
        // Stores the callback on the manager, whose own listeners use it for every event type.
        AliDownloadManager.getInstance().setDownLoadCallback(callback);
    }
    /**
     * 设置保存路径。
     * @param saveDir 下载的文件保存路径。
     */
   @UniJSMethod
   public void setSaveDir(String saveDir){
        // Changes the directory only for the current downloader; a later init sets the
        // external-storage default again.
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null){
            aliDownloader.setSaveDir(saveDir);
        }
   }

    /**
     * 准备操作，使用sts方式时调用。
     * @param  vidSts 下载信息
     */
   @UniJSMethod
   public void prepare(JSONObject vidSts){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null && vidSts != null){
            // fastjson maps the matching JSON keys onto a VidSts; the result of prepare arrives
            // through the prepared listener.
            aliDownloader.prepare(JSON.toJavaObject(vidSts, VidSts.class));
        }
   }
   /**
     * 准备操作，使用vidauth方式时调用。
     * @param vidAuth 下载信息
     */
   @UniJSMethod
   public void prepareWithVidAuth(JSONObject vidAuth){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null && vidAuth != null){
            aliDownloader.prepare(JSON.toJavaObject(vidAuth, VidAuth.class));
        }
   }
   /**
     * 选择下载项方法。
     * @param  index  要下载的项的序号。
     */
   @UniJSMethod
   public void selectItem(int index){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null){
            // index picks one of the items in the prepared media info, so this call belongs
            // between the prepared event and start.
            aliDownloader.selectItem(index);
        }
   }
   /**
     * 更新sts方法。
     */
   @UniJSMethod
   public void updateSource(JSONObject vidSts){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null && vidSts != null){
            // Maps the JSON onto VidSts the same way prepare does.
            aliDownloader.updateSource(JSON.toJavaObject(vidSts, VidSts.class));
        }
   }
   /**
     * 更新vidauth方法。
     */
   @UniJSMethod
   public void updateSourceWithVidAuth(JSONObject vidAuth){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null && vidAuth != null){
            // Same as updateSource, but the JSON is mapped onto VidAuth.
            aliDownloader.updateSource(JSON.toJavaObject(vidAuth, VidAuth.class));
        }
   }
   /**
     * 启动下载方法。
     */
   @UniJSMethod
   public void start(){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null){
            aliDownloader.start();
        }
   }

   /**
     * 停止下载方法。
     */
   @UniJSMethod
   public void stop(){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null){
            aliDownloader.stop();
        }
   }

   /**
     * 释放方法。
     */
   @UniJSMethod
   public void release(){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null){
            // The manager then drops it, so later calls do nothing until init makes a new one.
            aliDownloader.release();
            AliDownloadManager.getInstance().clearAliDownloader();
        }
   }

   /**
     * 删除文件方法。
     */
   @UniJSMethod
   public void deleteFile(){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null){
            aliDownloader.deleteFile();
        }
   }
   /**
      * 删除文件方法。
      * @param saveDir 下载的保存路径。
      * @param vid 下载的视频id。
    */
    @UniJSMethod
    public void deleteFile2(String saveDir,String vid,String quality,int format){
         // Works through the factory's static method, so it needs no downloader and still works
         // after release. The file is located from the directory, vid, quality and format that are
         // given.
         AliDownloaderFactory.deleteFile(saveDir, vid, quality, format);
    }
    /**
     * 准备完成回调设置。回调参数：MediaInfo 信息。
     */
    @UniJSMethod
    public void setOnPreparedListener(UniJSCallback uniJSCallback){
         AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
         if(aliDownloader != null){
              // Registers a new listener in place of the manager, so prepared events from now on
              // go to this callback and not to the one set by setDownLoadCallback. A later init
              // makes the manager the listener again.
              aliDownloader.setOnPreparedListener(new AliMediaDownloader.OnPreparedListener(){
                  @Override
                  public void onPrepared(MediaInfo mediaInfo) {
                        CallbackUtil.onKeepAliveCallback("onPrepared",JSON.toJSON(mediaInfo),uniJSCallback);
                  }
              });
         }
    }
    /**
       * 下载进度变化回调设置。
       * @param uniJSCallback 回调
    */
    @UniJSMethod
    public void setOnProgressListener(UniJSCallback uniJSCallback){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null){
                 // One listener handles both the download progress and the later processing
                 // progress, and sends each as its own event carrying the percent.
                 aliDownloader.setOnProgressListener(new AliMediaDownloader.OnProgressListener(){
                   @Override
                   public void onDownloadingProgress(int percent) {
                       CallbackUtil.onKeepAliveCallback("onDownloadingProgress",percent,uniJSCallback);
                   }
                   @Override
                   public void	onProcessingProgress(int percent){
                        CallbackUtil.onKeepAliveCallback("onProcessingProgress",percent,uniJSCallback);
                   }
             });
        }
    }
    /**
         * 异常回调设置。回调参数：ErrorInfo 信息。
         * @param uniJSCallback 回调
    */
    @UniJSMethod
    public void setOnErrorListener(UniJSCallback uniJSCallback){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null){
                 // Takes over error reporting from the manager in the same way, sending ErrorInfo
                 // converted to JSON.
                 aliDownloader.setOnErrorListener(new AliMediaDownloader.OnErrorListener(){
                   @Override
                   public void onError(ErrorInfo errorInfo) {
                       CallbackUtil.onKeepAliveCallback("onError",JSON.toJSON(errorInfo),uniJSCallback);
                   }
             });
        }
    }
    /**
         * 下载完成回调设置。
         * @param uniJSCallback 回调
    */
    @UniJSMethod
    public void setOnCompletionListener(UniJSCallback uniJSCallback){
        AliMediaDownloader aliDownloader = AliDownloadManager.getInstance().getAliDownloader();
        if(aliDownloader != null){
             // Takes over completion from the manager; the event is sent with a null value.
             aliDownloader.setOnCompletionListener(new AliMediaDownloader.OnCompletionListener(){
                   @Override
                   public void onCompletion() {
                        CallbackUtil.onKeepAliveCallback("onCompletion",null,uniJSCallback);
                   }
             });
        }
    }


}
