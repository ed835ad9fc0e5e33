package com.seltania.android.free.activities;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Runs stubs/server/StubServer.java (the stand-in for config.example, data.example,
 * charts.example and alerts.example) as a separate process for the tests of this JVM.
 * Not a test itself.
 */
public final class StubServers {

    /**
     * Shared by every test class in the JVM; all access goes through the synchronized methods.
     */
    private static Process process;
    private static boolean hooked;

    private StubServers() {
    }

    /** Starts the server once per JVM; later calls return at once while it runs. */
    public static synchronized void ensureStarted() {
        // Also restarts a server whose process has died.
        if (process == null || !process.isAlive()) {
            start();
        }
    }

    /** Starts the server with extra options, e.g. "--update=2" or "--popup=Hello". */
    public static synchronized void start(String... options) {
        // Any running server is stopped first, so the new options take effect.
        stop();
        // Something else already listening would take the connections meant for this server.
        if (accepts()) {
            throw new IllegalStateException("port 443 is already in use (another stub server?)");
        }
        // Runs the server's source file directly with this JVM's java launcher; the output
        // directory comes next, then the options.
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        String[] cmd = new String[3 + options.length];
        cmd[0] = java;
        cmd[1] = "stubs/server/StubServer.java";
        cmd[2] = "target/stub-server";
        System.arraycopy(options, 0, cmd, 3, options.length);
        try {
            // The server's output goes to the tests' console.
            process = new ProcessBuilder(cmd).inheritIO().start();
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the stub server", e);
        }
        if (!hooked) {
            hooked = true;
            // Added only once, so a server still running at exit is stopped.
            Runtime.getRuntime().addShutdownHook(new Thread(StubServers::stop));
        }
        // The server makes target/stub-server/truststore.p12 before it listens on 443.
        long end = System.currentTimeMillis() + 60000;
        while (!accepts()) {
            // Fails early if the server exits, otherwise after 60 s.
            if (!process.isAlive() || System.currentTimeMillis() > end) {
                throw new IllegalStateException("the stub server did not start");
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Returns with the server possibly not listening yet.
                return;
            }
        }
    }

    /** Stops the server and waits until port 443 is closed. */
    public static synchronized void stop() {
        if (process == null) {
            return;
        }
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // A later ensureStarted then starts a new process.
        process = null;
    }

    private static boolean accepts() {
        try (Socket socket = new Socket()) {
            // Any failure, including a name that does not resolve, counts as not listening; 500 ms
            // bounds each try.
            socket.connect(new InetSocketAddress(InetAddress.getByName("data.example"), 443), 500);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
