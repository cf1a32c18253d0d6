/*
 * Stand-in for the Aliyun player SDK's downloader. The video service is the folder that the system
 * property vod.dir names: per vid a sub-folder of items named quality.format (e.g. v1/HD.0), in
 * file-name order. start copies the selected item into the save dir on a background thread; the
 * listeners hear on the main thread.
 */
package com.aliyun.downloader;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidSourceBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class AliMediaDownloader {

    public interface OnPreparedListener {
        void onPrepared(MediaInfo mediaInfo);
    }

    public interface OnProgressListener {
        void onDownloadingProgress(int percent);

        void onProcessingProgress(int percent);
    }

    public interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPreparedListener mPreparedListener;
    private OnProgressListener mProgressListener;
    private OnErrorListener mErrorListener;
    private OnCompletionListener mCompletionListener;
    private String mSaveDir;
    private VidSourceBase mSource;
    private String[] mItems;
    private int mIndex = -1;
    // The running download's token: stop and release clear it, and its copy and events end.
    private volatile Object mRun;
    private boolean mReleased;

    /** Where a download of these keys is saved; item is quality.format. */
    static File savedFile(String saveDir, String vid, String item) {
        return new File(saveDir, vid + "_" + item);
    }

    private static File vodDir(String vid) {
        return new File(System.getProperty("vod.dir", "."), String.valueOf(vid));
    }

    private String selected() {
        return mItems != null && mIndex >= 0 && mIndex < mItems.length ? mItems[mIndex] : null;
    }

    private void error(int code, String msg) {
        post(null, () -> mErrorListener.onError(new ErrorInfo(code, msg)));
    }

    public void setSaveDir(String saveDir) {
        mSaveDir = saveDir;
    }

    public void prepare(VidSourceBase source) {
        mSource = source;
        File[] files = vodDir(source.getVid()).listFiles(File::isFile);
        mItems = null;
        if (files == null || files.length == 0) {
            error(1, "no such vid: " + source.getVid());
            return;
        }
        Arrays.sort(files);
        MediaInfo info = new MediaInfo();
        info.vid = source.getVid();
        mItems = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            mItems[i] = files[i].getName();
            String[] keys = mItems[i].split("\\.", 2);
            info.trackInfos.add(new MediaInfo.TrackInfo(i, keys[0], keys.length > 1 ? keys[1] : "", files[i].length()));
        }
        post(null, () -> mPreparedListener.onPrepared(info));
    }

    public void updateSource(VidSourceBase source) {
        mSource = source;
    }

    public void selectItem(int index) {
        mIndex = index;
    }

    public void start() {
        String item = selected();
        if (item == null) {
            error(2, "no item selected");
            return;
        }
        File from = new File(vodDir(mSource.getVid()), item);
        File to = savedFile(mSaveDir, mSource.getVid(), item);
        File part = new File(to.getPath() + "." + System.nanoTime() + ".part");
        Object run = new Object();
        mRun = run;
        new Thread(() -> {
            String error = null;
            to.getParentFile().mkdirs();
            try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(part)) {
                long total = from.length(), done = 0;
                int n, last = -1;
                byte[] buffer = new byte[64 * 1024];
                while (mRun == run && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = (int) (done * 100 / total);
                    if (percent != last) {
                        last = percent;
                        post(run, () -> mProgressListener.onDownloadingProgress(percent));
                    }
                }
            } catch (IOException e) {
                error = String.valueOf(e.getMessage());
            }
            String failure = error;
            mHandler.post(() -> finish(run, part, to, failure));
        }).start();
    }

    // Processing is the move of the copied file to its name, on the main thread, so that a stop
    // before it leaves no file and no completion.
    private void finish(Object run, File part, File to, String error) {
        if (mReleased || mRun != run) {
            part.delete();
            return;
        }
        mRun = null;
        if (error == null && part.renameTo(to)) {
            mProgressListener.onProcessingProgress(100);
            mCompletionListener.onCompletion();
        } else {
            part.delete();
            error(3, error == null ? "cannot save " + to : error);
        }
    }

    // Sends an event on the main thread, unless released or, for one of a download, stopped.
    private void post(Object run, Runnable event) {
        mHandler.post(() -> {
            if (!mReleased && (run == null || mRun == run)) {
                event.run();
            }
        });
    }

    public void stop() {
        mRun = null;
    }

    public void release() {
        mRun = null;
        mReleased = true;
    }

    public void deleteFile() {
        String item = selected();
        if (item != null) {
            savedFile(mSaveDir, mSource.getVid(), item).delete();
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mProgressListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mCompletionListener = listener;
    }
}
