/*
 * Parses command-line options with Commons CLI and opens a Slick window running LabyrinthGame. The
 * knock-server port is stored in the static KNOCK_PORT, which the game states read later. In demo
 * mode it also starts two clients and a local game server on that port before opening the window.
 * WIDTH and HEIGHT set both the window size and the scale LabyrinthStage uses to fit the board.
 */
package obvezo;

import client.LufClient;

import core.GameServer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.newdawn.slick.AppGameContainer;
import org.newdawn.slick.SlickException;

import setup.BoardBuilder;
import setup.RandomBoardBuilder;

public class Main
{
    /**
     * LabyrinthStage divides these by the board size to pick its scale.
     */
    public static final int WIDTH = 1024, HEIGHT = 786;
    /**
     * Replaced by the parsed -p value before the window opens on the normal path.
     */
    public static int KNOCK_PORT = 6666;
    /**
     * Size of the random board the demo server builds.
     */
    public static final int BOARD_WIDTH = 6, BOARD_HEIGHT = 6;

    private static Options options;
    private static void initializeOptions()
    {
        options = new Options();
        options.addOption(new Option("p", "knockPort", true, "Knock server port to connect to."));
        options.addOption(new Option("d", "demo", false, "Demo mode for testing."));
        // This option has no long name, so it is queried as "ai".
        options.addOption(new Option("ai", false, "Tests our ai."));
    }

    public static void main(String[] args) throws IOException
    {
        initializeOptions();
        CommandLineParser clp = new GnuParser();
        try
        {
            CommandLine line = clp.parse(options, args);
            if (line.hasOption("demo"))
            {
                testServer();
            }
            if (line.hasOption("ai"))
            {
                testAI();
            }
            else
            {
                // The port is required here: a missing or non-numeric value prints help and exits,
                // so the default -1 is never kept.
                KNOCK_PORT = parseIntOption(false, "knockPort", line, -1);

                try
                {
                    AppGameContainer container = new AppGameContainer(new LabyrinthGame());
                    container.setDisplayMode(WIDTH, HEIGHT, false);
                    container.start();
                }
                catch (SlickException ex)
                {
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        catch (ParseException exp)
        {
            System.out.println("Parsing arguments failed: " + exp.getMessage());
            printHelpAndQuit();
        }
        catch (NumberFormatException ex)
        {
            System.out.println("Parsing arguments failed (not a number): " + ex.getMessage());
            printHelpAndQuit();
        }
        testServer();
    }

    /**
     * Exits the JVM with status -1, so callers never get control back.
     */
    private static void printHelpAndQuit()
    {
        System.out.println("Game server & test client v1.1. Usage: ");
        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.printHelp("java -jar ObveZo.jar", options);
        System.out.println("Terminating. Goodbye...");
        System.exit(-1);
    }

    /**
     * Returns the default only when the option is absent and optional; a missing required option
     * or a non-number prints help and exits.
     */
    private static int parseIntOption(boolean isOptional, String name, CommandLine line, int defaultValue)
    {
        int result = defaultValue;
        if (line.hasOption(name))
        {
            try
            {
                result = Integer.parseInt(line.getOptionValue(name));
            }
            catch (NumberFormatException exp)
            {
                System.out.println("Parameter " + name + " was not a number!");
                printHelpAndQuit();
            }
        }
        else if (!isOptional)
        {
            System.out.println("Required parameter " + name + " was missing.");
            printHelpAndQuit();
        }
        return result;
    }

    private static String parseStringOption(boolean isOptional, String name, CommandLine line, String defaultValue)
    {
        String result = defaultValue;
        if (line.hasOption(name))
        {
            result = line.getOptionValue(name);
        }
        else if (!isOptional)
        {
            System.out.println("Required parameter " + name + " was missing.");
            printHelpAndQuit();
        }
        return result;
    }

    /**
     * Starts two clients on KNOCK_PORT, then a server for two players with a random board of
     * BOARD_WIDTH by BOARD_HEIGHT, then opens the game window.
     */
    public static void testServer() throws IOException
    {
        LufClient c1 = new LufClient("Kobberts-Erben", Main.KNOCK_PORT);
        c1.start();

        LufClient c2 = new LufClient("Pantoffeltierchen", Main.KNOCK_PORT);
        c2.start();

        GameServer server = new GameServer();
        BoardBuilder builder = new RandomBoardBuilder().setWidth(BOARD_WIDTH).setHeight(BOARD_HEIGHT);
        // Timeout and delay are passed as 1500 and 1000, in units this code does not state.
        server.setBoardFactory(builder).setPort(KNOCK_PORT).setNumPlayers(2).setTimeout(1500).setDelay(1000).start();

        try
        {
            AppGameContainer container = new AppGameContainer(new LabyrinthGame());
            container.setDisplayMode(WIDTH, HEIGHT, false);
            container.start();
        }
        catch (SlickException ex)
        {
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public static void testAI() throws IOException
    {
    }
}
