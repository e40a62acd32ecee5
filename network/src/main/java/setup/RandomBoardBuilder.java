package setup;

import core.LufBoard;
import core.Position;
import core.TileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Random;

/**
 * Builds a random board.
 */
public class RandomBoardBuilder extends ProceduralBoardBuilder {

    /**
     * Seeding from the clock makes unseeded builds differ. setSeed resets the generator, so the
     * same seed and settings repeat the same board.
     */
    private Random rnd = new Random(System.currentTimeMillis());

    /**
     * The "random" behaviour of this class can be made deterministic by seeding it.
     *
     * @return this builder for chaining operations
     */
    public RandomBoardBuilder setSeed(long seed) {
        this.rnd.setSeed(seed);
        return this;
    }


    @Override
    protected LufBoard buildInternal(LufBoard res) {
        TileType[] tiles = TileType.values();
        // The matrix is indexed [x][y], with width first. Every tile type is equally likely, BLANK
        // included.
        TileType[][] tileMatrix = new TileType[width][height];

        int len = tiles.length;

        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                tileMatrix[x][y] = tiles[rnd.nextInt(len)];


        int minDim = Math.min(width, height);
        int numFields = width * height;
        // Random.nextInt needs a positive bound, so the smaller side must be at least 2. A 7x5
        // board gives bound 2, so 0 or 1 fixed tiles.
        int numFixedTiles = rnd.nextInt((minDim / 2));
        // This gives 1 to numFields/2 objectives per player. A 7x5 board has 35 fields and bound
        // 17, so 1..17.
        int objPerPlayer = rnd.nextInt(numFields / 2) + 1;


        // objectives
        ArrayList<Integer> allObjectives = new ArrayList<>();
        for (int i = 0; i < objPerPlayer * numPlayers; i++)
            allObjectives.add(i);
        Collections.shuffle(allObjectives, rnd);

        ArrayList<ArrayList<Integer>> objectives = new ArrayList<>();
        for (int p = 0; p < numPlayers; p++) {
            ArrayList<Integer> playerObjectives = new ArrayList<>();
            // Player p takes its own slice of the shuffled ids, so no id is shared. With 3 per
            // player, player 1 gets entries 3..5.
            for (int i = p * objPerPlayer; i < (p + 1) * objPerPlayer; i++)
                playerObjectives.add(allObjectives.get(i));

            objectives.add(playerObjectives);
        }

    /*
     * Only positions on non blank tiles allowed.
     * The while loop may not terminate, but this is very improbable.
     */
        ArrayList<Position> objectivePositions = new ArrayList<>();
        // One position is drawn per objective id. Positions may repeat or coincide with player
        // positions.
        for (int i = 0; i < allObjectives.size(); i++) {
            Position pos = new Position(rnd.nextInt(width), rnd.nextInt(height));
            while (tileMatrix[pos.x][pos.y] == TileType.BLANK) {
                pos.x = rnd.nextInt(width);
                pos.y = rnd.nextInt(height);
            }
            objectivePositions.add(pos);
        }

    /*
     * Again, the while loop may not terminate.
     */
        ArrayList<Position> playerPositions = new ArrayList<>();
        for (int i = 0; i < numPlayers; i++) {
            Position pos = new Position(rnd.nextInt(width), rnd.nextInt(height));
            while (tileMatrix[pos.x][pos.y] == TileType.BLANK) {
                pos.x = rnd.nextInt(width);
                pos.y = rnd.nextInt(height);
            }
            playerPositions.add(pos);
        }

        //now for fixed tiles
        HashSet<Position> fixedTiles = new HashSet<>();
        fixedTiles.addAll(Arrays.asList(randomPositions(numFixedTiles)));

    /*
     * Within every block of 2x2 tiles, two diagonally adjacent tiles
     * may not both be fixed; the lower one is released.
     */
        Position topLeft = new Position(0, 0);
        Position topRight = new Position(0, 0);
        Position bottomLeft = new Position(0, 0);
        Position bottomRight = new Position(0, 0);

        // The probe positions are only looked up, never inserted, so reusing them is harmless.
        // Releases affect later blocks, so the outcome depends on scan order.
        for (int x = 0; x < width - 1; x++) {
            bottomLeft.x = x;
            topLeft.x = x;
            topRight.x = bottomRight.x = x + 1;
            for (int y = 0; y < height - 1; y++) {
                topRight.y = y;
                topLeft.y = y;
                bottomRight.y = y + 1;
                bottomLeft.y = y + 1;

                if (fixedTiles.contains(topLeft) && fixedTiles.contains(bottomRight))
                    fixedTiles.remove(bottomRight);

                if (fixedTiles.contains(topRight) && fixedTiles.contains(bottomLeft))
                    fixedTiles.remove(bottomLeft);
            }
        }

        // The extra tile is drawn from all types and may be BLANK.
        res.setBoard(tileMatrix, tiles[rnd.nextInt(len)], objectivePositions.toArray(new Position[0]),
                playerPositions.toArray(new Position[0]), fixedTiles.toArray(new Position[0]));

        for (int i = 0; i < numPlayers; i++)
            res.setPlayerObjectives(i, objectives.get(i));

        return res;
    }

    /**
     * Will not contain doubled values.
     * So that can happen that there is maybe less entries than required.
     *
     * @param numFixedTiles
     * @return the distinct random positions
     */
    private Position[] randomPositions(int numFixedTiles) {
        HashSet<Position> positions = new HashSet<>();
        for (int i = 0; i < numFixedTiles; i++) {
            Position pos = Position.create(rnd.nextInt(width), rnd.nextInt(height));
            positions.add(pos);
        }
        return positions.toArray(new Position[0]);
    }

    @Override
    public String toString() {
        return "RandomBoardBuilder{" +
                "width=" + width +
                ",height=" + height +
                ",rnd=" + rnd +
                '}';
    }
}
