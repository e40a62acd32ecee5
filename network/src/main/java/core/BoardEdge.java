package core;

/**
 * An edge of the board where the free tile can be inserted.
 * (mx, my) is the step by which the tiles of the line move when a tile is inserted at this edge.
 */
public enum BoardEdge {

    /**
     * Inserting at LEFT pushes its line towards +x; inserting at TOP pushes it towards +y.
     */
    LEFT(1, 0), RIGHT(-1, 0), TOP(0, 1), BOTTOM(0, -1);

    public final int mx;
    public final int my;

    private BoardEdge(int mx, int my) {
        this.mx = mx;
        this.my = my;
    }
}
