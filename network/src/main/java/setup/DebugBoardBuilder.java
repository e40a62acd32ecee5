package setup;

import core.LufBoard;
import core.Position;
import core.TileType;

/**
 * Builds a board for debug purposes.
 * The board is a recursive pattern of straight, corner and junction tiles.
 * Only the center tile cannot be moved.
 */
public class DebugBoardBuilder extends ProceduralBoardBuilder {

    /**
     * Fills the board with the recursive pattern, places the players in the corners
     * and all objectives at the center.
     *
     * @param board Shall be the exact LufBoard that this method may alter it. For more details, see reference to BoardBuilder.
     * @return the given board
     */
    @Override
    protected LufBoard buildInternal(LufBoard board) {
        TileType[][] matrix = new TileType[width][height];
        buildRec(matrix, 0, 0, width - 1, height - 1);

        // Debugging section
        for (int x = 0; x < width; x++)
            for (int y = 0; y < height; y++)
                assert (matrix[x][y] != null) : (x + ", " + y + " not set");

        Position[] playerPositions = new Position[numPlayers];
        for (int i = 0; i < playerPositions.length; i++) {
            // Players go to the corners in order (0,0), (w-1,0), (0,h-1), (w-1,h-1). i % 4 means a
            // fifth player lands on (0,0) again.
            playerPositions[i] = Position.create((width - 1) * (i % 2), (height - 1) * ((i % 4) / 2));
        }

        this.numObjectives = numPlayers * 4;
        Position[] objectivePositions = new Position[numPlayers];
        for (int i = 0; i < objectivePositions.length; i++) {
            // All objectives share the center, the same tile that is passed as the only unmovable
            // one.
            objectivePositions[i] = Position.create(width / 2, height / 2);
        }

        board.setBoard(matrix, TileType.LTRB, objectivePositions, playerPositions, new Position[]{Position.create(width / 2, height / 2)});

        return board;
    }

    /**
     * Fills given matrix with the pattern, recursing into the four quarters of the given area.
     * @param res The matrix to fill
     * @param left left border coordinate
     * @param top top border coordinate
     * @param right right border coordinate
     * @param bottom bottom border coordinate
     */
    private void buildRec(TileType[][] res, int left, int top, int right, int bottom) {
        // An area one tile wide or tall, or empty when right < left, ends the recursion. It fills
        // BLANK only where no tile is set yet.
        if (right - left <= 0 || bottom - top <= 0) {
            for (int x = left; x <= right; x++)
                for (int y = top; y <= bottom; y++)
                    if (res[x][y] == null)
                        res[x][y] = TileType.BLANK;
            return;
        }

        // Integer midpoints, e.g. left 0 and right 6 give 3.
        int midx = (left + right)/2;
        int midy = (top + bottom)/2;

        for (int x = left + 1; x <= right - 1; x++) {
            res[x][top] = TileType.LR;
            res[x][midy] = TileType.LR;
            res[x][bottom] = TileType.LR;
        }

        for (int y = top + 1; y <= bottom - 1; y++) {
            res[left][y] = TileType.TB;
            res[midx][y] = TileType.TB;
            res[right][y] = TileType.TB;
        }

        // The corners are outside the line loops, which start at left+1 and top+1, so nothing here
        // overwrites them.
        res[left][top] = TileType.RB;
        res[right][top] = TileType.LB;
        res[left][bottom] = TileType.TR;
        res[right][bottom] = TileType.LT;

        // These run after the lines, so junctions replace the LR/TB tiles at the crossings. With a
        // span of 1 the midpoint equals a border, and the guard keeps the corner tiles.
        if (bottom - top >= 2) {
            res[left][midy] = TileType.TRB;
            res[right][midy] = TileType.LTB;
        }
        if (right - left >= 2) {
            res[midx][top] = TileType.LRB;
            res[midx][bottom] = TileType.LTR;
        }
        if (right - left >= 2 && bottom - top >= 2) {
            res[midx][midy] = TileType.LTRB;
        }

        // Each quarter lies strictly inside the drawn lines, e.g. 0..6 with midpoint 3 yields 1..2
        // and 4..5.
        buildRec(res, left + 1, top + 1, midx - 1, midy - 1);
        buildRec(res, midx + 1, top + 1, right - 1, midy - 1);
        buildRec(res, left + 1, midy + 1, midx - 1, bottom - 1);
        buildRec(res, midx + 1, midy + 1, right - 1, bottom - 1);
    }

}
