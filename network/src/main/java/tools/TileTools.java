/*
 * Holds static lookup tables for the board's tile types: which sides each type opens to, each
 * type's rotation cycle, and a two-way mapping between types and display characters that also
 * records whether a tile is fixed. The static initializer builds the reverse character map by
 * calling toCharacter with both flags for every type, and fromChar reads it. Grid helpers work on
 * matrices indexed [x][y]: they convert parsed ExtendedTileType grids into plain types and fixed
 * positions, and they find rotations by a type's position in a trace.
 */
package tools;

import core.Position;
import core.TileType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class TileTools {

    /**
     * Each of the four sets lists the types open on one side, and hasExitRight and its siblings
     * are plain membership tests, so a type absent from a set, BLANK included, reports no exit on
     * that side.
     */
    private static HashSet<TileType> withExitRight =
            new HashSet<TileType>(Arrays.asList(new TileType[]{
                TileType.LR, TileType.LRB, TileType.LTR, TileType.LTRB,
                TileType.RB, TileType.TR, TileType.TRB
            }));
    private static HashSet<TileType> withExitLeft =
            new HashSet<TileType>(Arrays.asList(new TileType[]{
                TileType.LB, TileType.LR, TileType.LRB, TileType.LT,
                TileType.LTB, TileType.LTR, TileType.LTRB
            }));
    private static HashSet<TileType> withExitTop =
            new HashSet<TileType>(Arrays.asList(new TileType[]{
                TileType.LT, TileType.LTB, TileType.LTR, TileType.LTRB,
                TileType.TB, TileType.TR, TileType.TRB
            }));
    private static HashSet<TileType> withExitBottom =
            new HashSet<TileType>(Arrays.asList(new TileType[]{
                TileType.LB, TileType.LRB, TileType.LTB, TileType.LTRB,
                TileType.RB, TileType.TB, TileType.TRB
            }));
    /**
     * Filled in the static block, it maps both the moveable and the unmoveable character of every
     * type back to the type.
     */
    private static HashMap<Character, TileType> charToType;
    /**
     * Holds the characters toCharacter returns when moveable is false, so fromChar can flag a tile
     * as fixed.
     */
    private static HashSet<Character> charUnmoveable;
    /**
     * Indexed by ordinal; each row starts with the type itself and lists the types reached by
     * repeated rotation, one step per index, so rows have one, two or four entries.
     */
    private static TileType[][] traces = new TileType[TileType.values().length][];

    static {
        // Rotational traces
        traces[TileType.BLANK.ordinal()] = new TileType[]{
            TileType.BLANK
        };
        traces[TileType.LTRB.ordinal()] = new TileType[]{
            TileType.LTRB
        };
        traces[TileType.TB.ordinal()] = new TileType[]{
            TileType.TB, TileType.LR
        };
        traces[TileType.LR.ordinal()] = new TileType[]{
            TileType.LR, TileType.TB
        };
        traces[TileType.LB.ordinal()] = new TileType[]{
            TileType.LB, TileType.LT, TileType.TR, TileType.RB
        };
        traces[TileType.LT.ordinal()] = new TileType[]{
            TileType.LT, TileType.TR, TileType.RB, TileType.LB
        };
        traces[TileType.TR.ordinal()] = new TileType[]{
            TileType.TR, TileType.RB, TileType.LB, TileType.LT
        };
        traces[TileType.RB.ordinal()] = new TileType[]{
            TileType.RB, TileType.LB, TileType.LT, TileType.TR
        };
        traces[TileType.LTR.ordinal()] = new TileType[]{
            TileType.LTR, TileType.TRB, TileType.LRB, TileType.LTB
        };
        traces[TileType.TRB.ordinal()] = new TileType[]{
            TileType.TRB, TileType.LRB, TileType.LTB, TileType.LTR
        };
        traces[TileType.LRB.ordinal()] = new TileType[]{
            TileType.LRB, TileType.LTB, TileType.LTR, TileType.TRB
        };
        traces[TileType.LTB.ordinal()] = new TileType[]{
            TileType.LTB, TileType.LTR, TileType.TRB, TileType.LRB
        };

        // Conversion tables
        TileType[] values = TileType.values();
        charToType = new HashMap<Character, TileType>();
        for (int i = 0; i < values.length; i++) {
            TileType type = values[i];

            // toCharacter throws AssertionError for any type it does not handle, which would make
            // class initialisation fail.
            charToType.put(toCharacter(type, true), type);
            charToType.put(toCharacter(type, false), type);

            // Checked only with assertions enabled; a type with no trace row would fail here with
            // a NullPointerException.
            assert traces[type.ordinal()][0] == type;
        }
        charUnmoveable = new HashSet<Character>();
        charUnmoveable.addAll(Arrays.asList(new Character[]{
            '\u2716', '\u2501', '\u2503', '\u251b',
            '\u2517', '\u250F', '\u2513', '\u253B',
            '\u2523', '\u2533', '\u252B', '\u254B'
        }));
    }

    public static boolean hasExitRight(TileType type) {
        return withExitRight.contains(type);
    }

    public static boolean hasExitLeft(TileType type) {
        return withExitLeft.contains(type);
    }

    public static boolean hasExitTop(TileType type) {
        return withExitTop.contains(type);
    }

    public static boolean hasExitBottom(TileType type) {
        return withExitBottom.contains(type);
    }

    public static Character toCharacter(TileType type, boolean moveable) {
        switch (type) {
            case BLANK:
                return moveable ? '\u2573' : '\u2716';
            case LR:
                return moveable ? '\u2550' : '\u2501';
            case TB:
                return moveable ? '\u2551' : '\u2503';
            case LT:
                return moveable ? '\u255d' : '\u251b';
            case TR:
                return moveable ? '\u255a' : '\u2517';
            case RB:
                return moveable ? '\u2554' : '\u250F';
            case LB:
                return moveable ? '\u2557' : '\u2513';
            case LTR:
                return moveable ? '\u2569' : '\u253B';
            case TRB:
                return moveable ? '\u2560' : '\u2523';
            case LRB:
                return moveable ? '\u2566' : '\u2533';
            case LTB:
                return moveable ? '\u2563' : '\u252B';
            case LTRB:
                return moveable ? '\u256c' : '\u254B';
            default:
                throw new AssertionError(type.name());
        }
    }

    /**
     * An unknown character yields an ExtendedTileType with a null type and unmovable false,
     * because neither table holds it.
     */
    public static ExtendedTileType fromChar(char c) {
        return new ExtendedTileType(charToType.get(c), charUnmoveable.contains(c));
    }

    /**
     * Returns the shared table row itself, so callers must not write into it.
     */
    public static TileType[] getTrace(TileType freeTile) {
        return traces[freeTile.ordinal()];
    }

    /**
     * Assumes a non-empty rectangular matrix, since the result is sized from row 0: a 3-by-2 input
     * gives a 2-by-3 output with res[y][x] = matrix[x][y].
     */
    public static TileType[][] transpose(TileType[][] matrix) {
        TileType[][] res = new TileType[matrix[0].length][matrix.length];
        for (int x = 0; x < matrix.length; x++) {
            for (int y = 0; y < matrix[0].length; y++) {
                res[y][x] = matrix[x][y];
            }
        }
        return res;
    }

    public static ExtendedTileType[][] transpose(ExtendedTileType[][] matrix) {
        ExtendedTileType[][] res = new ExtendedTileType[matrix[0].length][matrix.length];
        for (int x = 0; x < matrix.length; x++) {
            for (int y = 0; y < matrix[0].length; y++) {
                res[y][x] = matrix[x][y];
            }
        }
        return res;
    }

    /**
     * Keeps the [x][y] layout and drops the fixed flags; as in transpose, an empty outer array
     * throws on matrix[0].
     */
    public static TileType[][] downcast(ExtendedTileType[][] matrix) {
        final int width = matrix.length;
        final int height = matrix[0].length;

        TileType[][] res = new TileType[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                res[x][y] = matrix[x][y].type;
            }
        }
        return res;
    }

    /**
     * Scans with x in the outer loop and y in the inner one, so positions come out ordered by x,
     * then y.
     */
    public static Position[] extractUnmoveable(ExtendedTileType[][] matrix) {
        final int width = matrix.length;
        final int height = matrix[0].length;
        ArrayList<Position> res = new ArrayList<Position>();
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (matrix[x][y].unmovable) {
                    res.add(Position.create(x, y));
                }
            }
        }
        return res.toArray(new Position[0]);
    }

    /**
     * Returns how many rotate steps turn source into target, found as target's index in source's
     * trace: source LB with target TR gives 2. Types from different cycles, such as LB and TB,
     * throw.
     */
    public static int calculateRotation(TileType source, TileType target) {
        TileType[] trace = getTrace(source);
        for (int i = 0; i < trace.length; i++) {
            if (trace[i] == target) return i;
        }
        throw new RuntimeException("Tile types not of the same rotational group" + source + ", " + target);
    }

    public static TileType rotate(TileType type) {
        TileType[] trace = getTrace(type);
        // Takes the next trace entry; the modulo keeps one-entry traces in range, so BLANK and
        // LTRB rotate to themselves, while TB becomes LR.
        return trace[1 % trace.length];
    }

    /**
     * Pairs a tile type with the fixed flag read from its character, as fromChar produces it.
     */
    public static class ExtendedTileType {

        public final TileType type;
        public final boolean unmovable;

        public ExtendedTileType(TileType type, boolean unmovable) {
            this.type = type;
            this.unmovable = unmovable;
        }
    }
}
