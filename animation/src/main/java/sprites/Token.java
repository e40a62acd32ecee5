package sprites;

import display.ImageSprite;
import display.TextSprite;
import display.Vector3D;

import org.newdawn.slick.Image;

/**
 * Class for the players tokens
 */
public class Token extends ImageSprite {

	public static final int WIDTH = 131;
	public static final int HEIGHT = 182;

	private Image image;

	/**
	 * Create a token
	 * @param id The game id of the token
	 * @param image The image of the token
	 */
	public Token(final String id, final Image image) {
		super(id);
		this.image = image;
	}

	@Override
	public Image getImage() { return this.image;}

	/**
	 * Static method to create Tokens. This method tries to identify the
	 *   correct token (if there is any) using the name of the player.
	 * @param id The game id of the token
	 * @param playerName The name of the player
	 * @return The created token
	 */
	public static Token createPlayerToken(final String id, final String playerName) {
		// playerName must not be null. ImageManager.init must have run, or the token sheet is
		// null.
		Token res = null;

		// The first name matches as a case-insensitive substring. The other names must match
		// whole, ignoring case.
		if (playerName.toLowerCase().contains("sampleplayer-one")) {
			res = createLufgti(id);
		} else if (playerName.equalsIgnoreCase("sampleplayer-two")) {
			res = createKobberts(id);
		} else if (playerName.equalsIgnoreCase("sampleplayer-three")) {
			res =  createParamecium(id);
		} else {
			res = createGeneric(id);
		}

		TextSprite name = new TextSprite("text" + playerName);
		name.setText(playerName);
		name.position.y = -91;
		// Centres the label horizontally over the token image, which is 65.5 px for a 131 px
		// frame.
		name.position.x = res.getImage().getWidth() * 0.5f;
		name.position.z = 1_000;
		res.addChild(name);

		return res;
	}

	private Token bottom() {
		// Anchors the token at its bottom centre, giving an offset of (65.5, 182, 0) for a sheet
		// frame.
		setOffset(new Vector3D(getImage().getWidth() * 0.5f, getImage().getHeight(), 0));
		return this;
	}

	public static Token createObjective(final String id) {
		return new Token(id, ImageManager.getTokenSheet().getSprite(3,0)).bottom();
	}

	public static Token createKobberts(final String id) {
		return new Token(id, ImageManager.getTokenSheet().getSprite(1,0)).bottom();
	}

	public static Token createParamecium(final String id) {
		return new Token(id, ImageManager.getTokenSheet().getSprite(0,0)).bottom();
	}

	public static Token createLufgti(final String id) {
		return new Token(id, ImageManager.getTokenSheet().getSprite(2,0)).bottom();
	}

	public static Token createGeneric(final String id) {
		// Uses the same frame as createLufgti.
		return new Token(id, ImageManager.getTokenSheet().getSprite(2,0)).bottom();
	}
}
