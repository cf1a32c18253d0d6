/*
 * Tests ZMAliyunDownloadModule, which keeps one downloader per vid and tags each event with its
 * vid. Every test prepares, starts, stops and deletes by vid, then checks both the events and
 * getDownloadList. The downloader manager survives between tests, so deleteAll removes every vid
 * these tests use to keep one test's entries out of the next.
 */
package com.velrotor.aliyunplayer.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ZMAliyunDownloadModuleTest extends HostTest {
    private ZMAliyunDownloadModule module;

    @Before
    public void setUp() {
        module = (ZMAliyunDownloadModule) modules.get("ZMAliyunDownloadModule");
        module.setDownLoadCallback(callback);
    }

    // The manager outlives a test.
    @After
    public void deleteAll() {
        module.delete("v1");
        module.delete("v2");
        module.delete("nope");
    }

    /**
     * Linear search of the download list by vid; gives null when the vid is not listed.
     */
    private JSONObject entry(String vid) {
        JSONArray list = module.getDownloadList();
        for (int i = 0; i < list.size(); i++) {
            if (vid.equals(list.getJSONObject(i).getString("vid"))) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void downloadsEachVidIntoTheSaveDirAndListsThem() throws Exception {
        module.prepare(source("v1"));
        module.prepare(source("v2"));
        // Two onPrepared events, in call order, so the second carries v2.
        waitFor(() -> events.size() == 2);
        assertEquals("v2", events.get(1).getJSONObject("value").getString("vid"));
        // Index 1 is SD.0, since items sort as HD.0, SD.0.
        module.selectItem("v1", 1);
        module.start("v1");
        waitFor(() -> types(events).contains("onCompletion"));
        assertEquals("v1", events.get(events.size() - 1).getJSONObject("value").getString("vid"));
        File saveDir = new File(module.getSaveDir());
        assertSavedCopyOf("v1/SD.0", saveDir);
        // Both vids are listed even though only v1 was downloaded.
        assertEquals(2, module.getDownloadList().size());
        assertEquals("completed", entry("v1").getString("state"));
        assertEquals(100, entry("v1").getIntValue("progress"));
        // v1 has two tracks, HD.0 and SD.0.
        assertEquals(2, entry("v1").getJSONObject("mediaInfo").getJSONArray("trackInfos").size());
        // v2 was never started, so its state stays at prepared.
        assertEquals("prepared", entry("v2").getString("state"));
        module.deleteFile("v1", "SD", 0);
        assertEquals(0, saveDir.list().length);
    }

    @Test
    public void preparesANewVidOnceDropsSourcesWithoutVidAndEndsAnUnknownOneInOnError() throws Exception {
        // A source without vid, a null source, an update for an unprepared vid and calls for an
        // unprepared vid all give no event. Only preparing v1, then nope, gives onPrepared and
        // then onError.
        module.prepare(new JSONObject());
        module.prepare(null);
        module.updateSource(source("v1"));
        module.prepare(source("v1"));
        module.selectItem("nope", 0);
        module.start("nope");
        module.stop("nope");
        module.prepare(source("nope"));
        pause();
        assertEquals(Arrays.asList("onPrepared", "onError"), types(events));
        assertEquals("nope", events.get(1).getJSONObject("value").getString("vid"));
        // The failed vid nope still keeps its list entry, next to v1.
        assertEquals(2, module.getDownloadList().size());
    }

    @Test
    public void stopAndDeleteEndTheVidsDownload() throws Exception {
        module.prepare(source("v1"));
        waitFor(() -> !events.isEmpty());
        module.selectItem("v1", 0);
        module.start("v1");
        module.stop("v1");
        pause();
        // stop sets the state directly, without an event.
        assertEquals("stopped", entry("v1").getString("state"));
        module.start("v1");
        // Deleting during a download ends it with no completion and removes the entry.
        module.delete("v1");
        pause();
        assertFalse(types(events).contains("onCompletion"));
        assertEquals(Collections.emptyList(), module.getDownloadList());
        // After the delete, preparing v1 again builds a fresh downloader, which sends a second
        // onPrepared.
        module.prepare(source("v1"));
        waitFor(() -> events.size() == 2);
        assertEquals(Arrays.asList("onPrepared", "onPrepared"), types(events));
    }
}
