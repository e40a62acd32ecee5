package core;

/**
 * Inserting the free tile, turned to orientation, at a board edge: left and right
 * shift the row position, top and bottom shift the column position.
 */
public class TileMove {

    public final BoardEdge boardEdge;
    public final int position;
    public final TileType orientation;

    /**
     * Private so that every move comes from one of the four factories. These pair the edge with
     * the meaning of position: a row for LEFT and RIGHT, a column for TOP and BOTTOM.
     */
    private TileMove(BoardEdge boardEdge, int position, TileType orientation) {
        this.boardEdge = boardEdge;
        this.position = position;
        this.orientation = orientation;
    }

    public static TileMove left(int row, TileType orientation) {
        return new TileMove(BoardEdge.LEFT, row, orientation);
    }

    public static TileMove right(int row, TileType orientation) {
        return new TileMove(BoardEdge.RIGHT, row, orientation);
    }

    public static TileMove top(int column, TileType orientation) {
        return new TileMove(BoardEdge.TOP, column, orientation);
    }

    public static TileMove bottom(int column, TileType orientation) {
        return new TileMove(BoardEdge.BOTTOM, column, orientation);
    }

    @Override
    public String toString() {
        return "TileMove{" + boardEdge + " " + position + ", " + orientation + '}';
    }
}
