/*
 * Runs the uni-app plug-in inside Robolectric the way a host app would. start() reads the plug-in
 * registration asset, runs each hooks class's onCreate with the application, then builds every
 * listed module and gives it an AbsSDKInstance. run(ms, done) is the pump: background work only
 * reaches listeners through main-looper posts, so nothing arrives until it idles the looper. The
 * test method reads a JSON array of calls from the file named by the calls property. Each entry
 * either waits or invokes one UniJSMethod, printing what comes back.
 */
package io.zaldarel.pigtitle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the uni-app host under Robolectric: starts the plug-in as its registration file says, then
 * runs the calls file that -Dcalls names:
 * mvn -q test -Dtest=UniHostExample -Dcalls=FILE -Dvod.dir=DIR [-Dsdcard=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class UniHostExample {

    /** Starts the plug-in as dcloud_uniplugins.json says; returns the modules by JS name. */
    public static Map<String, UniModule> start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, UniModule> modules = new HashMap<>();
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject config = JSON.parseObject(in, JSONObject.class);
            // For each plug-in, the hook's onCreate runs before any of its modules is created, so
            // modules find whatever the hook set up. For example, the downloader hook initialises
            // AliDownloadManager.
            for (Object plugin : config.getJSONArray("nativePlugins")) {
                JSONObject entry = (JSONObject) plugin;
                ((UniAppHookProxy) Class.forName(entry.getString("hooksClass")).newInstance()).onCreate(app);
                for (Object item : entry.getJSONArray("plugins")) {
                    JSONObject module = (JSONObject) item;
                    UniModule instance = (UniModule) Class.forName(module.getString("class")).newInstance();
                    // Both SDK-instance fields point at the same object, so module code reading
                    // either one gets the same context.
                    instance.mUniSDKInstance = new AbsSDKInstance(app);
                    instance.mWXSDKInstance = instance.mUniSDKInstance;
                    // Modules are keyed by their JS name; a later entry with the same name
                    // replaces an earlier one.
                    modules.put(module.getString("name"), instance);
                }
            }
        }
        return modules;
    }

    /** Lets the main looper and the downloads run until done or for ms, printing toasts. */
    public static void run(long ms, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Takes a baseline count so that only toasts shown during this run get printed.
        int toasts = ShadowToast.shownToastCount();
        // done is checked before each pass, so if it is already true nothing is idled. On timeout
        // the loop just returns without failing, and callers assert afterwards.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs every task posted to the main looper so far, which is where listener callbacks
            // from download threads actually fire.
            shadowOf(Looper.getMainLooper()).idle();
            // If several toasts appear within one 10 ms pass, the count jumps and only the latest
            // text is printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        // External storage, with ZMAliyunDownloadModule's save dir, outlives the run.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard", "target/sdcard")).toAbsolutePath());
        // Sends android.util.Log output to stdout so plug-in logs show up beside the printed
        // results.
        ShadowLog.stream = System.out;
        Map<String, UniModule> modules = start();
        // The calls property is required: with it unset, getProperty gives null and Paths.get
        // throws a NullPointerException.
        JSONArray calls = JSON.parseArray(Files.readString(Paths.get(System.getProperty("calls"))));
        for (Object item : calls) {
            JSONObject call = (JSONObject) item;
            // An entry such as {"wait": 500} idles for the full 500 ms, since its done check is
            // always false.
            if (call.containsKey("wait")) {
                run(call.getLongValue("wait"), () -> false);
                continue;
            }
            String name = call.getString("module") + "." + call.getString("method");
            // An unknown module name gives null here, and the getClass call below then throws.
            UniModule module = modules.get(call.getString("module"));
            JSONArray args = call.containsKey("args") ? call.getJSONArray("args") : new JSONArray();
            // Picks the first public @UniJSMethod with this name and exactly as many parameters as
            // args. If none matches, get() throws NoSuchElementException.
            Method method = Arrays.stream(module.getClass().getMethods()).filter(m -> m.getName().equals(call.getString("method"))
                    && m.isAnnotationPresent(UniJSMethod.class) && m.getParameterCount() == args.size()).findFirst().get();
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                // The literal string "callback" becomes a callback that prints "Module.method
                // callback: " plus the data as JSON. Any other arg is converted by fastjson to the
                // declared parameter type. For example,
                // {"module":"ZMAliyunDownloadModule","method":"start","args":["v1"]} passes the
                // String "v1".
                values[i] = "callback".equals(args.get(i))
                        ? (UniJSCallback) data -> System.out.println(name + " callback: " + JSON.toJSONString(data))
                        : args.getObject(i, method.getParameterTypes()[i]);
            }
            Object result = method.invoke(module, values);
            // Only non-void methods print a "name -> result" line.
            if (method.getReturnType() != void.class) {
                System.out.println(name + " -> " + JSON.toJSONString(result));
            }
        }
    }
}
