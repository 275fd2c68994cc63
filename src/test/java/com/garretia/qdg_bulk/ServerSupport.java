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
        server = AppServer.start();
    }

    @Override
    protected void after() {
        server.stop();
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
