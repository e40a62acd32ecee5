/*
 * Sprite drawn as a single image. render queues getImage() at the position minus the offset, then
 * renders the children relative to that same shifted point, so the offset moves the image and its
 * children together.
 */
package display;

import java.util.Map;

import org.newdawn.slick.Image;

public abstract class ImageSprite extends Sprite {
    private Vector3D offset = new Vector3D();

    public ImageSprite(String name)
    {
        super(name);
    }
    public Sprite setOffset(Vector3D offset)
    {
        this.offset = offset.copy();
        return this;
    }
    abstract public Image getImage();

    @Override
    public void render(RenderContext context) {
        context.addTask(getImage(), position.sub(offset));
        renderChildren(context);
    }

    @Override
    protected void renderChildren(RenderContext context) {
        // Unlike Sprite.renderChildren, this pushes the offset-adjusted position.
        context.push(position.sub(offset));
        for (Map.Entry<String, Sprite> entry : children.entrySet()) {
            entry.getValue().render(context);
        }
        context.pop();
    }

}
