/*
 * Starts the program's main class in a separate JVM and checks what it prints. obvezo() builds the
 * java command from the running JVM's home and class path and merges stderr into stdout.
 * readUntil() then reads that merged stream line by line until a wanted line appears.
 */
package obvezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Runs ObveZo.jar's main class as its users do, in a JVM of its own, under a display (Xvfb).
 */
public class MainTest {

    private static Process obvezo(String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Djava.library.path=/usr/lib/jni",
                "-cp", System.getProperty("java.class.path"), "obvezo.Main"));
        command.addAll(Arrays.asList(args));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    /**
     * @return the output up to the first line that starts with start
     */
    private static String readUntil(Process process, String start) throws IOException {
        StringBuilder res = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            res.append(line).append('\n');
            if (line.startsWith(start)) {
                return res.toString();
            }
        }
        // The stream ended without that line, so the process quit or closed its output; the error
        // shows everything that was read.
        throw new AssertionError("no line " + start + " in\n" + res);
    }

    @Test(timeout = 120000)
    public void theDemoWatchesItsOwnServerAndClients() throws Exception {
        // -ai runs testAI(), which is empty, and then the demo
        for (String mode : new String[]{"-d", "-ai"}) {
            Process process = obvezo(mode);
            try {
                String output = readUntil(process, "View: processing next move");
                assertTrue(output, output.contains("View: added player Kobberts-Erben"));
                assertTrue(output, output.contains("View: NewBoard{width=6, height=6}"));
            } finally {
                // The demo keeps running after the checked line, so it is killed and awaited in
                // finally, also when an assert fails.
                process.destroyForcibly().waitFor();
            }
        }
    }

    @Test(timeout = 30000)
    public void withoutAPortItPrintsTheHelpAndEnds() throws Exception {
        Process process = obvezo();
        String output = readUntil(process, "Terminating.");
        assertTrue(output, output.contains("usage: java -jar ObveZo.jar"));
        // readUntil stopped at the last line expected, so waitFor collects the status of a process
        // that ends on its own.
        assertEquals(255, process.waitFor());
    }
}
