/*
 * Loads the tile and token sprite sheets from classpath resources once and hands them out through
 * static getters, which return null until init has run.
 */
package sprites;

import java.io.InputStream;

import org.newdawn.slick.Image;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;

public class ImageManager {

	private static SpriteSheet tokenSheet;
	private static SpriteSheet tileSheet;

	public static void init() throws SlickException {
		// tokenSheet is assigned last, so a call that threw partway leaves it null and a later
		// call reloads both sheets.
		if (tokenSheet != null) {
			return;
		}

		InputStream imgStream = ImageManager.class.getClassLoader().getResourceAsStream("assets/TileSheet.png");
		Image img = new Image(imgStream, "tilesheet", false);
		// Cells are cut at tile size with GAP pixels of spacing between them.
		tileSheet = new SpriteSheet(img, BoardTile.WIDTH, BoardTile.HEIGHT, BoardTile.GAP);

		imgStream = ImageManager.class.getClassLoader().getResourceAsStream("assets/SpriteSheet.png");
		img = new Image(imgStream, "tokensheet", false);
		tokenSheet = new SpriteSheet(img, Token.WIDTH, Token.HEIGHT);
	}

	public static SpriteSheet getTokenSheet() {
		return tokenSheet;
	}

	public static SpriteSheet getTileSheet() {
		return tileSheet;
	}

}
