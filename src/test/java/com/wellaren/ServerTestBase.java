/*
 * Gives each test a stub server on port 8765 fed from the properties file. It also offers helpers
 * that drive Robolectric's main looper until a condition holds and that read a fragment's current
 * load task. The server gets the same Properties object as data, so its writes are visible to
 * tests.
 */
package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Starts the stub server of stubs/server with its data file on the port the app's settings name.
 * A test may change data before the app asks for it.
 */
public abstract class ServerTestBase {
    protected Properties data;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        File file = new File("stubs/server/forum.properties");
        data = StubServer.load(file);
        // The port is fixed, so a server still bound from an earlier test would make this start
        // fail.
        server = StubServer.start(8765, data, file.getParentFile());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The load task a screen's fragment runs now. */
    public static Object loadTask(android.app.Fragment fragment) throws ReflectiveOperationException {
        // getDeclaredField looks only at the fragment's own class, never a superclass.
        java.lang.reflect.Field loadTask = fragment.getClass().getDeclaredField("loadTask");
        loadTask.setAccessible(true);
        return loadTask.get(fragment);
    }

    /** Runs the main looper until the condition holds, or fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Idling comes before each check, so waitFor(() -> true) runs the looper exactly once;
        // with 20 ms sleeps the loop tries roughly 500 times.
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out");
    }
}
