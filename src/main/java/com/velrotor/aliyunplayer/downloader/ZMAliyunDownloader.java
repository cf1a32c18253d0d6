/*
 * Wraps one AliMediaDownloader, registers itself as all four of its listeners, and turns each
 * callback into onEvent(type, {vid, payload}) for the listener it was built with. Alongside, it
 * keeps a live JSONObject status. prepare, start and stop write the state directly, while
 * prepared, error and completed states arrive through the events. The vid is recorded only by
 * prepare, so events before prepare carry a null vid.
 */
package com.velrotor.aliyunplayer.downloader;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.downloader.AliMediaDownloader;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidSts;

/**
 * The downloader of one vid, saving into ZMAliyunDownloadManager's save dir. Each event goes on
 * through onEvent with the vid in its value, and getDownloadInfo keeps what a download list shows.
 */
public class ZMAliyunDownloader implements AliMediaDownloader.OnPreparedListener, AliMediaDownloader.OnProgressListener, AliMediaDownloader.OnErrorListener, AliMediaDownloader.OnCompletionListener {

    public interface OnZMAliyunDownloadListener {
        void onEvent(String type, Object value);
    }

    private final AliMediaDownloader mAliDownloader;
    private final OnZMAliyunDownloadListener mListener;
    // vid, state, progress and, once prepared, mediaInfo.
    private final JSONObject mDownloadInfo = new JSONObject();

    public ZMAliyunDownloader(Context context, OnZMAliyunDownloadListener listener) {
        mListener = listener;
        mAliDownloader = AliDownloaderFactory.create(context);
        // The save dir is read once, at construction; a later change to the manager's dir doesn't
        // move this downloader.
        mAliDownloader.setSaveDir(ZMAliyunDownloadManager.getInstance().getSaveDir());
        mAliDownloader.setOnPreparedListener(this);
        mAliDownloader.setOnProgressListener(this);
        mAliDownloader.setOnErrorListener(this);
        mAliDownloader.setOnCompletionListener(this);
        // progress starts at 0 so a listed entry has a number before the first progress event; vid
        // and state stay absent until prepare.
        mDownloadInfo.put("progress", 0);
    }

    public void prepare(VidSts vidSts) {
        mDownloadInfo.put("vid", vidSts.getVid());
        // Marked preparing before the SDK call; a failed prepare later overwrites this with
        // "error" through onError.
        mDownloadInfo.put("state", "preparing");
        mAliDownloader.prepare(vidSts);
    }

    public void updateSource(VidSts vidSts) {
        // The status keeps the vid from prepare, so events after a source update still report the
        // old vid.
        mAliDownloader.updateSource(vidSts);
    }

    public void selectItem(int index) {
        mAliDownloader.selectItem(index);
    }

    public void start() {
        // Set regardless of whether the download can begin; for instance, an onError for a missing
        // selection turns it into "error".
        mDownloadInfo.put("state", "downloading");
        mAliDownloader.start();
    }

    public void stop() {
        mDownloadInfo.put("state", "stopped");
        mAliDownloader.stop();
    }

    public void release() {
        mAliDownloader.release();
    }

    /**
     * Returns the live object, not a copy: callers see later updates, and anything they change
     * lands in the status.
     */
    public JSONObject getDownloadInfo() {
        return mDownloadInfo;
    }

    // Passes an event on with the vid, and the payload under key when there is one.
    private void send(String type, String state, String key, Object payload) {
        // Progress events pass a null state and leave the current one as it is.
        if (state != null) {
            mDownloadInfo.put("state", state);
        }
        JSONObject value = new JSONObject();
        // The vid is read at send time, so every event carries the one last set by prepare.
        value.put("vid", mDownloadInfo.get("vid"));
        if (key != null) {
            value.put(key, payload);
        }
        mListener.onEvent(type, value);
    }

    @Override
    public void onPrepared(MediaInfo mediaInfo) {
        // fastjson converts MediaInfo to its JSON form; the same object is both stored and sent.
        Object info = JSON.toJSON(mediaInfo);
        mDownloadInfo.put("mediaInfo", info);
        send("onPrepared", "prepared", "mediaInfo", info);
    }

    @Override
    public void onDownloadingProgress(int percent) {
        // Only the downloading percent is stored, so a finished item shows progress 100;
        // processing percent is forwarded only.
        mDownloadInfo.put("progress", percent);
        send("onDownloadingProgress", null, "percent", percent);
    }

    @Override
    public void onProcessingProgress(int percent) {
        send("onProcessingProgress", null, "percent", percent);
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        send("onError", "error", "errorInfo", JSON.toJSON(errorInfo));
    }

    @Override
    public void onCompletion() {
        // Completion carries nothing but the vid.
        send("onCompletion", "completed", null, null);
    }
}
