package com.pelnelix.ventures;

import android.os.Looper;

import com.pelnelix.ventures.config.TMServerConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import standin.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Waits for work that ends on the main looper (HTTP callbacks, SDK threads).
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the server stand-in and points BASE_URL at it (shut it down in @After). */
    public static AppServer startServer() {
        try {
            AppServer server = AppServer.start();
            TMServerConfig.BASE_URL = server.url();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
