package core;

import java.io.Serializable;

/**
 * A place on the board, x counting columns from the left and y rows from the top.
 */
public class Position implements Serializable {

    public int x;
    public int y;

    public Position(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public static Position create(int x, int y) {
        return new Position(x, y);
    }

    public Position copy() {
        return new Position(x, y);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since equal x and y give equal hashes. Distinct positions can
        // still collide: (0,31) and (1,0) both hash to 31.
        return 31 * x + y;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Position)) {
            return false;
        }
        final Position other = (Position) obj;
        return x == other.x && y == other.y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
