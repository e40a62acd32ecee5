/*
 * A board tile sprite draws itself by picking one cell of the shared tile sheet from its current
 * tile type and from whether it is movable. Rotating replaces the type, so the next draw picks a
 * different cell. ImageManager.init must have run before any tile is drawn.
 */
package sprites;

import core.TileType;

import display.ImageSprite;

import org.newdawn.slick.Image;

import tools.TileTools;

public class BoardTile extends ImageSprite {

	public static final int GAP = 12; // in px

	public static final int WIDTH = 158;
	public static final int HEIGHT = 189;

	private TileType type;
	private boolean isMovable;

	public BoardTile(final String name, final TileType type, final boolean movable) {
		super(name);
		this.type = type;
		this.isMovable = movable;
	}

	@Override
	public Image getImage() {
		int[] frame = calculateFrame();
		return ImageManager.getTileSheet().getSprite(frame[0], frame[1]);
	}

	/**
	 * Returns {column, row}. The row picks the shape group: 0 for cross, straight or unmatched, 1
	 * for curve, 2 for tee. The column picks the variant, and 0 is left for unmatched types. For
	 * example, a fixed RB curve gives column 2, row 1 + 3 = 4.
	 */
	private int[] calculateFrame() {
		int[] res = new int[2];
		res[1] = 0;
		res[0] = 0;
		if (TileType.isCross(type)) {
			res[0] = 1;
		} else if (TileType.isStraight(type)) {
			// LR goes to column 2, and any other straight type goes to column 3.
			res[0] = (type == TileType.LR) ? 2 : 3;
		} else if (TileType.isCurve(type)) {
			res[1] = 1;
			if (type == TileType.TR) {
				res[0] = 1;
			} else if (type == TileType.RB) {
				res[0] = 2;
			} else if (type == TileType.LB) {
				res[0] = 3;
			}
		} else if (TileType.isTee(type)) {
			res[1] = 2;
			if (type == TileType.TRB) {
				res[0] = 1;
			} else if (type == TileType.LRB) {
				res[0] = 2;
			} else if (type == TileType.LTB) {
				res[0] = 3;
			}
		}

		// fixed tiles use the lower half of the sheet
		if (!isMovable) {
			res[1] += 3;
		}

		return res;
	}

	public void rotate() {
		type = TileTools.rotate(type);
	}
}
