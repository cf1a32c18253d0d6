/*
 * Tests AliDownloaderModule as the host builds it. Each test takes the module from HostTest's map,
 * points its download callback at the shared events list and its save dir at a fresh temp folder.
 * The cases cover the key copy in initService, the prepare, selectItem and start path, stop,
 * updateSource, release, per-event listeners and calls made before the manager is initialised.
 * Events are posted to the main looper, so every check follows waitFor or pause.
 */
package com.velrotor.aliyunplayer.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.alivcplayerexpand.constants.GlobalPlayerConfig;
import com.aliyun.svideo.common.utils.FileUtils;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.zaldarel.pigtitle.UniHostExample;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AliDownloaderModuleTest extends HostTest {
    private AliDownloaderModule module;
    private File saveDir;

    @Before
    public void setUp() throws Exception {
        module = (AliDownloaderModule) modules.get("AliDownloaderModule");
        saveDir = tmp.newFolder("save");
        // The callback is set before any call, so every event from this test reaches events.
        module.setDownLoadCallback(callback);
        module.setSaveDir(saveDir.getPath());
    }

    /**
     * Waits up to 5 s for onPrepared before selecting, so the prepared event is already recorded
     * when the download starts.
     */
    private void prepare(String vid, int index) throws InterruptedException {
        module.prepare(source(vid));
        waitFor(() -> types(events).contains("onPrepared"));
        module.selectItem(index);
    }

    @Test
    public void hostStartsTheHookAndCreatesBothModules() {
        // The hook run by UniHostExample.start gave the shared manager a downloader.
        assertNotNull(AliDownloadManager.getInstance().getAliDownloader());
        assertNotNull(((ZMAliyunDownloadModule) modules.get("ZMAliyunDownloadModule")).mWXSDKInstance.getContext());
    }

    @Test
    public void initServiceCopiesTheKeyAndStartsPrivateService() throws Exception {
        // The key is expected at FileUtils.getDir plus "encrypt/" and then encryptedApp.dat.
        File key = new File(FileUtils.getDir(RuntimeEnvironment.getApplication()) + GlobalPlayerConfig.ENCRYPT_DIR_PATH, "encryptedApp.dat");
        module.initService(null);
        waitFor(() -> !ShadowLog.getLogsForTag("PrivateService").isEmpty());
        assertTrue(key.isFile());
        assertEquals("started from " + key, ShadowLog.getLogsForTag("PrivateService").get(0).msg);
    }

    @Test
    public void initServiceShowsAToastWhenTheCopyFails() throws Exception {
        // A file where the key's folder goes.
        assertTrue(new File(FileUtils.getDir(RuntimeEnvironment.getApplication()), "encrypt").createNewFile());
        module.initService(null);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("encrypt copy error : "));
        assertTrue(ShadowLog.getLogsForTag("PrivateService").isEmpty());
    }

    @Test
    public void downloadsTheSelectedItemIntoTheSaveDirThenDeletesIt() throws Exception {
        prepare("v1", 1);
        // Items are listed in file-name order, HD.0 then SD.0, so track 1 is SD; the first event's
        // value holds the media info.
        assertEquals("SD", events.get(0).getJSONObject("value").getJSONArray("trackInfos").getJSONObject(1).getString("quality"));
        module.start();
        waitFor(() -> types(events).contains("onCompletion"));
        List<String> types = types(events);
        // Earlier events are the prepare and any intermediate progress, so only the last three are
        // checked.
        assertEquals(Arrays.asList("onDownloadingProgress", "onProcessingProgress", "onCompletion"), types.subList(types.size() - 3, types.size()));
        // Progress events carry the percent itself as value; the final one is 100.
        assertEquals(100, events.get(types.size() - 3).getIntValue("value"));
        // The save dir ends up with one file, v1_SD.0, byte-equal to the source item.
        assertSavedCopyOf("v1/SD.0", saveDir);
        module.deleteFile();
        assertEquals(0, saveDir.list().length);
    }

    @Test
    public void dropsANullSourceAndEndsAnUnknownVidInOnError() throws Exception {
        // A null source is dropped without any event, so the unknown vid gives the only one,
        // onError.
        module.prepare(null);
        module.prepareWithVidAuth(source("nope"));
        pause();
        assertEquals(Arrays.asList("onError"), types(events));
    }

    @Test
    public void stopEndsTheDownloadWithoutCompletion() throws Exception {
        prepare("v1", 0);
        module.start();
        // The stop comes before the copy thread's finish runs on the main looper, so the partial
        // file is deleted and no completion is sent.
        module.stop();
        pause();
        assertFalse(types(events).contains("onCompletion"));
        assertEquals(0, saveDir.list().length);
    }

    @Test
    public void updateSourceDownloadsFromTheNewSourceAndDeleteFile2RemovesItByItsKeys() throws Exception {
        prepare("v1", 0);
        // The selected index 0 still names HD.0 from v1's item list, but the file is read from
        // v2's folder, so v2/HD.0 is what gets saved.
        module.updateSource(source("v2"));
        module.start();
        waitFor(() -> types(events).contains("onCompletion"));
        assertSavedCopyOf("v2/HD.0", saveDir);
        // The keys saveDir, v2, HD and 0 name the file v2_HD.0.
        module.deleteFile2(saveDir.getPath(), "v2", "HD", 0);
        assertEquals(0, saveDir.list().length);
    }

    @Test
    public void releaseEndsTheDownloadAndLaterCalls() throws Exception {
        prepare("v1", 0);
        module.start();
        module.release();
        // Release also clears the manager's downloader.
        assertNull(AliDownloadManager.getInstance().getAliDownloader());
        module.prepare(source("v2"));
        pause();
        // Only the first prepare's event arrives; the started copy and the later prepare produce
        // nothing.
        assertEquals(Arrays.asList("onPrepared"), types(events));
        assertEquals(0, saveDir.list().length);
    }

    @Test
    public void perEventListenersTakeTheirEventsFromTheDownloadCallback() throws Exception {
        // Per-event listeners take over: the shared download callback should receive nothing at
        // all.
        List<JSONObject> own = new ArrayList<>();
        UniJSCallback ownCallback = data -> own.add((JSONObject) data);
        module.setOnPreparedListener(ownCallback);
        module.setOnProgressListener(ownCallback);
        module.setOnErrorListener(ownCallback);
        module.setOnCompletionListener(ownCallback);
        // The unknown vid gives an onError before v1 is prepared.
        module.prepare(source("nope"));
        module.prepare(source("v1"));
        waitFor(() -> types(own).contains("onPrepared"));
        module.selectItem(1);
        module.start();
        waitFor(() -> types(own).contains("onCompletion"));
        // Compared as a set because progress events can repeat.
        assertEquals(new HashSet<>(Arrays.asList("onError", "onPrepared", "onDownloadingProgress", "onProcessingProgress", "onCompletion")), new HashSet<>(types(own)));
        assertTrue(events.isEmpty());
    }

    @Test
    public void callsDoNothingBeforeInitAndEventsSkipANullCallback() throws Exception {
        // Nulling the singleton through reflection leaves the manager uninitialised, so these
        // calls must not save anything.
        Field instance = AliDownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        module.setSaveDir(saveDir.getPath());
        module.prepare(source("v1"));
        module.selectItem(0);
        module.start();
        // Init, with no callback set: the events go nowhere.
        UniHostExample.start();
        module.prepare(source("v1"));
        pause();
        // The start made before init was dropped, so no file exists.
        assertEquals(0, saveDir.list().length);
    }
}
