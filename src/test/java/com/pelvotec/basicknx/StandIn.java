/*
 * Runs a stub file from stubs/ with this JVM's java launcher, which runs a single .java source
 * file directly. stderr is merged into stdout. A daemon thread copies each output line to the
 * console and into a CopyOnWriteArrayList, so count and lines can read while lines are still being
 * added. The constructor blocks until a line containing the ready text appears, so callers can
 * talk to the process at once. close destroys the process and waits for it to exit.
 */
package com.pelvotec.basicknx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one of the stand-ins in stubs/ as a process in this JVM's private network and keeps the
 * lines it prints.
 */
final class StandIn implements AutoCloseable {
    private final Process process;
    private final List<String> lines = new CopyOnWriteArrayList<>();

    /** The KNX IP gateway: multicast group, device name, manufacturer id, channels. */
    static StandIn gateway(String... args) throws Exception {
        return new StandIn("KnxGateway.java", "gateway listening", args);
    }

    static StandIn backend() throws Exception {
        return new StandIn("Backend.java", "backend listening");
    }

    private StandIn(String file, String ready, String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "stubs/" + file));
        command.addAll(List.of(args));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    System.out.println("[" + file + "] " + line);
                    lines.add(line);
                }
            } catch (IOException e) {
                // the process ended
            }
        });
        // Daemon, so a reader blocked on a stream that never closes cannot keep the JVM running.
        reader.setDaemon(true);
        reader.start();
        long deadline = System.currentTimeMillis() + 30_000;
        while (count(ready) == 0) {
            // Fails early if the process exits before it is ready, and puts everything it printed
            // into the message.
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException(file + " did not start: " + lines);
            }
            Thread.sleep(20);
        }
    }

    long count(String text) {
        // Matches substrings, so a short key counts every line that contains it.
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    List<String> lines() {
        return lines;
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
