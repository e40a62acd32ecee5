package core;

/**
 * The paths on a tile, named by their exits: Left, Top, Right and Bottom.
 * The byte of a type is a mask of its exits: left 1, top 2, right 4, bottom 8.
 */
public enum TileType {

    /**
     * The mask is the sum of the named exits, e.g. LTR is left 1 + top 2 + right 4 = 7. BLANK has
     * no exits and mask 0.
     */
    BLANK(0), LR(5), TB(10), LT(3), TR(6), RB(12), LB(9), LTR(7), TRB(14), LRB(13), LTB(11), LTRB(15);

    private final byte mask;

    private TileType(int mask) {
        // The cast to byte loses nothing, since every mask lies in 0..15.
        this.mask = (byte) mask;
    }

    public byte toByte() {
        return mask;
    }

    /**
     * @return the type with this exit mask, or null if there is none
     */
    public static TileType fromByte(byte b) {
        for (TileType type : values()) {
            if (type.mask == b) {
                return type;
            }
        }
        return null;
    }

    public static boolean isCross(TileType type) {
        return type == LTRB;
    }

    public static boolean isStraight(TileType type) {
        return type == LR || type == TB;
    }

    public static boolean isCurve(TileType type) {
        return type == LT || type == TR || type == RB || type == LB;
    }

    public static boolean isTee(TileType type) {
        return type == LTR || type == TRB || type == LRB || type == LTB;
    }
}
