package com.garretia.qdg_bulk;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.AppServer;

import static org.junit.Assert.fail;

/**
 * Starts the server replacement (stubs/server) with its starting data for each test, and waits for the
 * app's requests to come back on the main thread.
 */
public class ServerSupport extends ExternalResource {
    public AppServer server;

    @Override
    protected void before() throws Throwable {
        newProcess();
        server = AppServer.start();
    }

    /**
     * Each test is a new app process: the libraries' static state that Robolectric keeps between tests (the
     * EventBus with the screens and main thread of an earlier test, ButterKnife's click gate waiting on an
     * earlier main looper, FileProvider's roots in an earlier test's folders, the map engine's shared control
     * and image) starts afresh.
     */
    static void newProcess() throws Exception {
        staticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance").set(null, null);
        staticField(butterknife.internal.DebouncingOnClickListener.class, "enabled").set(null, true);
        ((java.util.Map<?, ?>) staticField(android.support.v4.content.FileProvider.class, "sCache").get(null)).clear();
        staticField(cn.braverex.gridgis.controls.MapControl.class, "instance").set(null, null);
        staticField(cn.braverex.gridgis.controls.MapControl.class, "image").set(null, null);
        staticField(cn.braverex.gridgis.controls.MapControl.class, "image2").set(null, null);
    }

    private static java.lang.reflect.Field staticField(Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Fails when a request so far carried the parameter in its URL, which the server's access log keeps. */
    public void assertNotInUrl(String param) {
        for (String line : server.accessLog()) {
            if (line.contains("?" + param + "=") || line.contains("&" + param + "=")) {
                fail(param + " in the URL: " + line);
            }
        }
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
