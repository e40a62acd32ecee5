/*
 * Starts the program's main class in separate JVMs as a server, clients or a demo, sends each
 * process's output to a temporary file, and checks the outcome from those files and from a game
 * log of serialized messages. Every started process is recorded so that stop can kill it after
 * each test, even one that failed or timed out. Tests that wait for a file to fill poll it with
 * short sleeps and rely on the test timeout to stop a game that never ends.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import network.Message;
import network.MessageGameEnd;
import network.MessageGameStart;
import network.MessagePlayerInfo;

import org.junit.After;
import org.junit.Test;

/**
 * Runs labyrinth.jar's main class as its users do, each in a JVM of its own.
 */
public class MainTest {

    private final List<Process> processes = new ArrayList<>();

    /**
     * Uses the java binary and class path of the running JVM, so the child sees the same classes;
     * standard error is merged into standard output and both go to the given file.
     */
    private Process labyrinth(File output, String... args) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "core.Main"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start();
        processes.add(process);
        return process;
    }

    /**
     * The file is deleted when the test JVM exits.
     */
    private static File temp(String name) throws IOException {
        File file = File.createTempFile(name, ".txt");
        file.deleteOnExit();
        return file;
    }

    @After
    public void stop() {
        for (Process process : processes) {
            // destroyForcibly ends even a server still waiting for players.
            process.destroyForcibly();
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * @return the messages of the game log, once it holds the game end
     */
    static List<Message> readGameLog(File file) throws Exception {
        // The server may still be writing the log, so each pass reopens it and reads from the
        // start until EOFException; on an empty file the ObjectInputStream constructor throws it,
        // which leaves res empty and leads to another pass.
        while (true) {
            List<Message> res = new ArrayList<>();
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                while (true) {
                    res.add((Message) in.readObject());
                }
            } catch (EOFException end) {
            }
            // Only a log whose last message ends the game counts as complete; otherwise wait 200
            // ms and read again.
            if (!res.isEmpty() && res.get(res.size() - 1) instanceof MessageGameEnd) {
                return res;
            }
            Thread.sleep(200);
        }
    }

    @Test(timeout = 90000)
    public void aServerAndTwoClientsPlayAGameToItsWinner() throws Exception {
        String port = "--knockPort=" + GameServerTest.freePort();
        File log = temp("server-log");
        // The server takes its port from GameServerTest.freePort, waits for two players on a 5*4
        // board and writes its text log to log.
        labyrinth(temp("server"), port, "--players=2", "--boardSize=5*4", "--timeout=3000", "--delay=1",
                  "--logFile=" + log);
        File ann = temp("ann");
        File bob = temp("bob");
        Process[] clients = {labyrinth(ann, "--client", port, "--name=Ann"),
                             labyrinth(bob, "--client", port, "--name=Bob")};
        // Each client must exit on its own within 80 seconds, inside the 90-second test timeout.
        for (Process client : clients) {
            assertTrue(client.waitFor(80, TimeUnit.SECONDS));
        }
        String results = read(ann) + read(bob);
        // The outputs are joined because either client may be the winner.
        assertTrue(results, results.contains("Game ended. I won."));
        // The server may write its end line after the clients exit, so the test waits for it.
        while (!read(log).contains("Game ended.")) {
            Thread.sleep(100);
        }
    }

    @Test(timeout = 90000)
    public void theServerPlaysOnAMapFile() throws Exception {
        String port = "--knockPort=" + GameServerTest.freePort();
        File gameLog = temp("game-log");
        labyrinth(temp("server"), port, "--players=2", "--map=maps/example.map", "--gameLogFile=" + gameLog);
        labyrinth(temp("ann"), "--client", port, "--name=Ann");
        labyrinth(temp("bob"), "--client", port, "--name=Bob");

        // The first message carries the player names, in no fixed order, and the second starts the
        // game; width 5 and six objectives agree with what BoardBuildersTest reads from the same
        // map.
        List<Message> messages = readGameLog(gameLog);
        assertEquals(Set.of("Ann", "Bob"), Set.of(((MessagePlayerInfo) messages.get(0)).getNames()));
        MessageGameStart start = (MessageGameStart) messages.get(1);
        assertEquals(5, start.getWidth());
        assertEquals(9, start.getUnmoveable().length);
        assertEquals(6, start.getObjectives().length);
    }

    @Test(timeout = 120000)
    public void theDemoPlaysFourClientsToTheEnd() throws Exception {
        File gameLog = temp("demo-log");
        labyrinth(temp("demo"), "--demo", "--gameLogFile=" + gameLog);
        List<Message> messages = readGameLog(gameLog);
        assertEquals(4, ((MessagePlayerInfo) messages.get(0)).getNames().length);
        assertEquals(8, ((MessageGameStart) messages.get(1)).getWidth());
    }

    @Test(timeout = 30000)
    public void wrongArgumentsPrintTheHelpAndEnd() throws Exception {
        for (String[] args : new String[][]{{"--players=2"}, {"--knockPort=4444", "--players=two"}, {"--client"}}) {
            File output = temp("help");
            // Each argument set must make the program print its usage and exit with status 255.
            assertEquals(255, labyrinth(output, args).waitFor());
            assertTrue(read(output), read(output).contains("usage: java -jar labyrinth.jar"));
        }
    }
}
