/*
 * Reads Apache Commons CLI options, optionally adds a file log handler to the root logger, then
 * starts one of three modes. Client mode connects a single LufClient, demo mode runs a GameServer
 * on port 5555 with four local LufClient instances, and server mode configures a GameServer from
 * the options and a board builder. Whenever parsing fails or a required option is missing, the
 * code prints usage and exits the JVM with status -1. The options field must be filled by
 * initializeOptions before parsing or printing help.
 */
package core;

import client.LufClient;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

import setup.BoardBuilder;
import setup.FileBoardBuilder;
import setup.ProceduralBoardBuilder;
import setup.RandomBoardBuilder;

public class Main {

    /**
     * Shared by main and printHelpAndQuit, which prints help text built from it; it is null until
     * initializeOptions runs.
     */
    private static Options options;

    private static void log(Object msg) {
        Logger logger = Logger.getLogger("Main");
        // The message object's toString is called, so a null msg throws NullPointerException.
        logger.log(Level.INFO, "Main: {0}", msg.toString());
    }

    private static void initializeOptions() {
        options = new Options();
        options.addOption(new Option("p", "knockPort", true, "Port for KnockServer to listen on"));
        options.addOption(new Option("n", "players", true, "Number of Players to wait for"));
        options.addOption(new Option("t", "timeout", true, "Timeout for each turn in msecs (server only)"));
        options.addOption(new Option("s", "boardSize", true, "Size of the board in format width*height, eg. 10*10 " +
                                                             "(server only)"));
        options.addOption(new Option("m", "map", true, "Load supplied labyrinth map file"));
        options.addOption(new Option("d", "delay", true, "Delay between each turn (server only)"));
        options.addOption(new Option("k", "noKick", false, "Do not kick players for timeouts (server only)"));
        options.addOption(new Option("l", "logFile", true, "File to write logs to (server only)"));
        options.addOption(new Option("g", "gameLogFile", true, "File to write game logs to (server only)"));
        options.addOption(new Option("c", "client", false, "Start in client mode, not server"));
        options.addOption(new Option("a", "name", true, "Client Player Name (client only)"));
        options.addOption(new Option("D", "demo", false, "Start in demo mode, not server"));
    }

    public static void main(String[] args) throws IOException {
        initializeOptions();
        // Unknown options or a missing option argument make parse throw ParseException, handled by
        // the catch at the end of main.
        CommandLineParser clp = new GnuParser();

        try {
            CommandLine line = clp.parse(options, args);

            // Logging is set up before the mode is chosen, so a log file also applies in client
            // and demo mode.
            String logFile = parseStringOption(true, "logFile", line, null);
            // setup logging
            if(logFile != null) {
                FileHandler handler = new FileHandler(logFile);
                handler.setFormatter(new SimpleFormatter());
                // The empty name gets the root logger, so records from loggers that pass records
                // up to the root also reach the file. A FileHandler that cannot open the file
                // throws IOException, which leaves main.
                Logger.getLogger("").addHandler(handler);
            }

            // Client is checked before demo, so when both flags are given, client mode wins.
            if(line.hasOption("client")) {
                log("Starting in Client Mode.");

                // Both values are required here; if either is missing, the program exits before
                // the -1 or null default is used.
                int knockPort = parseIntOption(false, "knockPort", line, -1);
                String name = parseStringOption(false, "name", line, null);

                new LufClient(name, knockPort).start();

            } else if(line.hasOption("demo")) {
                // Demo mode uses fixed values and ignores knockPort, players, timeout, delay,
                // noKick, map and boardSize; only gameLogFile is read.
                int port = 5555;
                int numClients = 4;

                GameServer server = new GameServer();
                ProceduralBoardBuilder builder = new RandomBoardBuilder().setWidth(8).setHeight(8);
                String gameLogFile = parseStringOption(true, "gameLogFile", line, null);
                if(gameLogFile != null) {
                    server.setLogfile(gameLogFile);
                }
                server.setBoardFactory(builder)
                      .setPort(port)
                      .setNumPlayers(numClients)
                      .setTimeout(1000)
                      .start();

                // The four clients match numClients, so the server gets the player count it waits
                // for.
                new LufClient("Olive", port).start();
                new LufClient("Magenta", port).start();
                new LufClient("Teal", port).start();
                new LufClient("Raspberry", port).start();
            } else {
                log("Starting in Server Mode.");

                // These initial values are defaults. Width and height stay at 10 unless boardSize
                // parses, and the others are overwritten by the option reads below.
                int boardHeight = 10;
                int boardWidth = 10;
                int timeout = 1000;
                int delay = -1;
                boolean noKick = false;
                String gameLogFile = null;

                int knockPort = parseIntOption(false, "knockPort", line, -1);
                int numPlayers = parseIntOption(false, "players", line, -1);
                // Timeout defaults to 1000 ms and delay to -1 when the options are absent; noKick
                // is true only when its flag is present.
                timeout = parseIntOption(true, "timeout", line, 1000);
                delay = parseIntOption(true, "delay", line, -1);
                noKick = line.hasOption("noKick");
                gameLogFile = parseStringOption(true, "gameLogFile", line, null);

                BoardBuilder builder = null;
                // A map file takes precedence: when map is given, boardSize is never read.
                if(line.hasOption("map")) {
                    String file = parseStringOption(false, "map", line, null);
                    builder = new FileBoardBuilder(file);
                } else {
                    if(line.hasOption("boardSize")) {
                        String boardSize = line.getOptionValue("boardSize");
                        // The first '*' splits the string: "25*35" gives p = 2, width "25" and
                        // height "35". Input "25*" leaves an empty height and "2*3*4" leaves
                        // "3*4", so both fail parseInt and end in printHelpAndQuit.
                        int p = boardSize.indexOf("*");
                        if(p != -1) {
                            String swidth = boardSize.substring(0, p);
                            String sheight = boardSize.substring(p + 1);

                            try {
                                boardWidth = Integer.parseInt(swidth);
                                boardHeight = Integer.parseInt(sheight);
                            } catch(NumberFormatException exp) {
                                System.out.println("Incorrect parameter string for boardSize: Must be in format " +
                                                   "width*height");
                                printHelpAndQuit();
                            }
                        } else {
                            log("Incorrect parameter string for boardSize: Must be in format width*height");
                            printHelpAndQuit();
                        }
                    }

                    builder = new RandomBoardBuilder().setWidth(boardWidth).setHeight(boardHeight);
                }

                GameServer server = new GameServer();
                if(gameLogFile != null) server.setLogfile(gameLogFile);
                // Port and player count come from required options, so they are never the -1
                // defaults when this runs.
                server.setBoardFactory(builder)
                      .setPort(knockPort)
                      .setNumPlayers(numPlayers)
                      .setTimeout(timeout)
                      .setDelay(delay)
                      .setNoKick(noKick).start();
            }

        } catch(ParseException exp) {
            // Every failure path ends in printHelpAndQuit, which exits, so main does not start
            // anything after a bad argument.
            log("Parsing arguments failed: " + exp.getMessage());
            printHelpAndQuit();
        } catch(NumberFormatException ex) {
            log("Parsing arguments failed (not a number): " + ex.getMessage());
            printHelpAndQuit();
        }

    }

    /**
     * Returns defaultValue only when the option is absent and isOptional is true. A value that is
     * not a number, or a missing required option, exits the JVM instead of returning.
     */
    private static int parseIntOption(boolean isOptional, String name, CommandLine line, int defaultValue) {
        int result = defaultValue;
        if(line.hasOption(name)) {
            try {
                result = Integer.parseInt(line.getOptionValue(name));
            } catch(NumberFormatException exp) {
                log("Parameter " + name + " was not a number!");
                printHelpAndQuit();
            }
        } else if(!isOptional) {
            log("Required parameter " + name + " was missing.");
            printHelpAndQuit();
        }
        return result;
    }

    /**
     * Same rules as parseIntOption without a number check. The value is returned as given, so an
     * option given with an empty value yields an empty string rather than the default.
     */
    private static String parseStringOption(boolean isOptional, String name, CommandLine line, String defaultValue) {
        String result = defaultValue;
        if(line.hasOption(name)) {
            result = line.getOptionValue(name);
        } else if(!isOptional) {
            log("Required parameter " + name + " was missing.");
            printHelpAndQuit();
        }
        return result;
    }

    private static void printHelpAndQuit() {
        System.out.println("Game server & test client v1.5. Usage: ");
        HelpFormatter helpFormatter = new HelpFormatter();
        helpFormatter.printHelp("java -jar labyrinth.jar", options);
        System.out.println("Server example cmd:");
        System.out.println(" --knockPort=1234 -n=2 --boardSize=25*35 --timeout=5000");
        System.out.println("Client example cmd:");
        System.out.println(" --client --knockPort=1234 --name=blub");
        System.out.println("Demo example cmd:");
        System.out.println(" --gameLogFile=file.ext");
        System.out.println("Terminating. Goodbye...");
        // Exits with status -1 whenever it is called, so callers never continue past it.
        System.exit(-1);
    }

}
