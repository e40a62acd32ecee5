package display;

import org.newdawn.slick.Color;

/**
 * A line of text, drawn centered on the sprite's position.
 */
public class TextSprite extends Sprite {

    private String text = "";

    public TextSprite(String name) {
        super(name);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void render(RenderContext context) {
        // The position is local; the context adds the offsets its parent chain pushed.
        context.addTextTask(text, Color.white, position, true);
        renderChildren(context);
    }
}
