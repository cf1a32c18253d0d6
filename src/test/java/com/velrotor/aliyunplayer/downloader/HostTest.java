/*
 * Base for the downloader module tests. JUnit runs this class's @Before ahead of a subclass's, so
 * modules is filled before their setUp reads it. events collects every callback payload in arrival
 * order. waitFor and pause are the only way to let posted events through, because they pump the
 * main looper.
 */
package com.velrotor.aliyunplayer.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.zaldarel.pigtitle.UniHostExample;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the plug-in as the host does, over a video folder of v1 (HD.0, SD.0) and v2 (HD.0).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Map<String, UniModule> modules;
    protected File vod;
    protected final List<JSONObject> events = new ArrayList<>();
    /**
     * Each payload is cast to JSONObject, so a callback given anything else throws
     * ClassCastException.
     */
    protected final UniJSCallback callback = data -> events.add((JSONObject) data);

    @Before
    public void startHost() throws Exception {
        vod = tmp.newFolder("vod");
        item("v1/HD.0", 300000);
        item("v1/SD.0", 1000);
        item("v2/HD.0", 2000);
        // Set before start so the downloader resolves vids against this test's folder; each test
        // overwrites it with its own path.
        System.setProperty("vod.dir", vod.getPath());
        modules = UniHostExample.start();
    }

    private void item(String name, int size) throws IOException {
        byte[] data = new byte[size];
        // Random contents make the byte comparison in assertSavedCopyOf prove which item was
        // copied.
        new Random().nextBytes(data);
        new File(vod, name).getParentFile().mkdirs();
        Files.write(new File(vod, name).toPath(), data);
    }

    protected static JSONObject source(String vid) {
        return new JSONObject().fluentPut("vid", vid);
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 5 s without failing; the assertion that follows reports the problem.
        UniHostExample.run(5000, done);
    }

    protected static void pause() throws InterruptedException {
        // Always idles the full 300 ms, for checks that something did not happen.
        UniHostExample.run(300, () -> false);
    }

    protected static List<String> types(List<JSONObject> received) {
        return received.stream().map(event -> event.getString("type")).collect(Collectors.toList());
    }

    // dir holds just one file, a copy of the item.
    protected void assertSavedCopyOf(String item, File dir) throws IOException {
        // A missing dir makes listFiles return null, which fails on the length check.
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(new File(vod, item).toPath()), Files.readAllBytes(saved[0].toPath()));
    }
}
