package setup;

import core.LufBoard;
import core.Position;
import core.TileType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import tools.TileTools;

/**
 * This builder reads a board configuration from a file.
 *
 * The file contains one entry per line, in this order:
 *
 *   width of the board
 *   height of the board
 *   number of players
 *   player starting positions as comma separated pairs x0,y0,x1,y1,...
 *   one line of objective positions per player, in the same format
 *   a line of tiles whose first tile is the free tile
 *   height lines of exactly width tile characters each, read from left to right, top to bottom
 *
 * Everything after a "#" is a comment, empty lines are skipped.
 */
public class FileBoardBuilder extends BoardBuilder {
    private final String file;

    /**
     * Create which reads a LufBoard from this file.
     * @param file path of the board file
     */
    public FileBoardBuilder(String file) {
        this.file = file;
    }

    @Override
    public LufBoard build() {
        LufBoard res = null;
        // try-with-resources closes the reader on every exit, including abort.
        try (BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8))) {

            int width = readInt(reader);
            int height = readInt(reader);
            // abort throws a plain RuntimeException, which none of the catch clauses below handle,
            // so its message reaches the caller unchanged.
            if (width <= 0 || height <= 0)
                abort("Illegal board dimension: " + width + " x " + height);

            res = new LufBoard(width, height);
            super.addVisitorsToBoard(res);

            // Indexed [row][column] as the file lists rows. It is transposed below to get [x][y].
            TileTools.ExtendedTileType[][] transTiles = new TileTools.ExtendedTileType[height][width];


            int numPlayers = readInt(reader);
            // -1 accepts any player count from the file.
            if (this.numPlayers != -1 && this.numPlayers != numPlayers)
                abort("Server expected differnet number of players then specified in the map file.");


            // now for the players
            // Players[0] is the first player etc.
            Position[] playerPos = readPosArray(reader);
            if (playerPos.length != numPlayers)
                abort("Number of player positios does not match number of players.");

            ArrayList<Position> objectivePositions = new ArrayList<>();
            // Each player's objectives get consecutive indices into objectivePositions,
            // hence the offset and the call to addAll at the end of the loop.
            ArrayList<ArrayList<Integer>> playerObjectives = new ArrayList<>();
            for (int i = 0; i < numPlayers; i++) {
                Position[] objectives = readPosArray(reader);

                // Indices continue across players. If player 0 has 3 objectives (0,1,2), player
                // 1's next 2 become 3 and 4.
                int offset = objectivePositions.size();
                ArrayList<Integer> objectiveIndices = new ArrayList<>();
                for (int j = 0; j < objectives.length; j++) {
                    objectiveIndices.add(j + offset);
                }

                playerObjectives.add(objectiveIndices);
                objectivePositions.addAll(Arrays.asList(objectives));
            }

            // Only the first tile of this line is used as the free tile.
            TileType freeTile = readTiles(reader)[0].type;

            // fills the jagged 2D transTiles array
            for (int y = 0; y < height; y++){
                TileTools.ExtendedTileType[] row = readTiles(reader);
                // Every tile row must have exactly width characters after trimming and removing
                // comments.
                if (row.length != width)
                    abort("Row " + y + " has wrong width.");
                transTiles[y] = row;
            }
            // Transposition for representing (x, y) as matrix[x][y].
            TileTools.ExtendedTileType[][] tiles = TileTools.transpose(transTiles);

            // tiles[0] exists because width and height were checked to be positive.
            assert (tiles.length == width && tiles[0].length == height);

            res.setBoard(TileTools.downcast(tiles), freeTile, objectivePositions.toArray(new Position[0]),
                         playerPos, TileTools.extractUnmoveable(tiles));

            for (int i = 0; i < numPlayers; i++)
                res.setPlayerObjectives(i, playerObjectives.get(i));

            return res;
        } catch (FileNotFoundException ex) {
            // Must come before the IOException clause, since FileNotFoundException is a subclass.
            // The compiler rejects the reverse order as unreachable.
            throw new RuntimeException("Board file does not exist or is not readable: " + file);
        } catch (IOException ex) {
            throw new RuntimeException("Board file not readable or malformed: " + file);
        } catch (NumberFormatException ex) {
            throw new RuntimeException("Board file malformed: " + file);
        }
    }

    /**
     * Gives the next line with comments removed, skipping empty lines.
     * So, the user does not need to handle these when reading the file.
     * @param reader still open stream, will be returned to at the next request.
     * @return the next non empty line
     * @throws IOException if the file ends before a non empty line is found
     */
    private String nextLine(BufferedReader reader) throws IOException {
        String line = "";
        // Lines that are blank or comment only become "" and are skipped, e.g. "  5 # width"
        // yields "5".
        while (line.length() == 0) {
            line = reader.readLine();
            if (line == null)
                throw new IOException("Unexpected end of board file");
            line = line.trim();
            int pos = line.indexOf("#");
            if (pos != -1)
                line = line.substring(0, pos).trim();
        }
        return line;
    }

    /**
     * Reads a line as integer
     * @throws NumberFormatException if it is not a number
     */
    private int readInt(BufferedReader reader) throws IOException {
        String line = nextLine(reader);
        // nextLine has already trimmed the line, so surrounding spaces do not break parseInt.
        return Integer.parseInt(line);
    }

    /**
     * Reads a line as integer array of values separated by comma.
     * @throws IOException
     */
    private int[] readIntArray(BufferedReader reader) throws IOException {
        String line = nextLine(reader);
        // split drops trailing empty tokens, so "1,2," reads as [1,2]. "1,,2" has an empty token
        // and throws NumberFormatException.
        String[] tokens = line.split(",");
        int[] res = new int[tokens.length];
        for (int i = 0; i < res.length; i++)
            res[i] = Integer.parseInt(tokens[i].trim()); // throws NumberFormatException for non numeric tokens
        return res;
    }

    /**
     * Reads a line as position array of values separated by comma.
     * @throws IOException
     */
    private Position[] readPosArray(BufferedReader reader) throws IOException {
        int[] raw = readIntArray(reader);
        // Values are taken as x,y pairs, e.g. "0,0,6,6" gives (0,0) and (6,6).
        if (raw.length % 2 != 0)
            abort("Tried to read position array, but length is odd.");
        Position[] res = new Position[raw.length / 2];
        for (int i = 0; i < res.length; i++)
            res[i] = new Position(raw[2 * i], raw[2 * i + 1]);
        return res;
    }

    /**
     * Aborts building the board with given message.
     * @param message
     * @throws RuntimeException
     */
    private void abort(String message) throws RuntimeException {
        // Always throws, so callers never continue past a failed check.
        throw new RuntimeException(message);
    }

    /**
     * Reads a String in the line and reinterprets it as array of TileType's
     * @throws IOException
     */
    private TileTools.ExtendedTileType[] readTiles(BufferedReader reader) throws IOException {
        String line = nextLine(reader);
        // Each character is one tile, including any spaces inside the line. Only leading and
        // trailing ones were trimmed.
        int len = line.length();
        ArrayList<TileTools.ExtendedTileType> row = new ArrayList<>();

        for (int i = 0; i < len; i++)
            row.add(TileTools.fromChar(line.charAt(i)));
        return row.toArray(new TileTools.ExtendedTileType[0]);
    }
}
