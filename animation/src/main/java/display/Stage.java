/*
 * Root sprite of a scene: getStage returns the stage itself, so sprites attached beneath it pick
 * it up, and setParent always throws. renderStage gets a fresh render context from the subclass,
 * gives it the stage scale, seeds it with init, walks the sprite tree and then draws the collected
 * tasks. createOrtho returns a stage whose projection leaves points unchanged; createIso returns
 * one whose projection lifts by height.
 */
package display;

import java.util.Map;

import org.newdawn.slick.Graphics;

public abstract class Stage extends Sprite {

    private float scale = 1;

    public Stage() {
        super("stage");
    }

    
    abstract public RenderContext createContext();

    @Override
    public final Stage getStage() {
        return this;
    }

    public void renderStage(Graphics gr) {
        RenderContext context = createContext();
        context.setScale(scale);
        context.init();
        render(context);
        context.render(gr);
    }

    @Override
    protected void renderChildren(RenderContext context) {
        // The position is divided by scale because localToScreen multiplies by it again; example:
        // scale 2 and position (100,0,0) pushes (50,0,0), which ends up at 100 on screen.
        context.push(position.scale(1f/scale));
        for (Map.Entry<String, Sprite> entry : children.entrySet()) {
            entry.getValue().render(context);
        }
        context.pop();
    }

    @Override
    protected final void setParent(Sprite parent) {
        throw new RuntimeException("Stage cannot have a parent.");
    }
    public Stage setScale(float scale)
    {
        // Zero is accepted; only negative values throw.
        if(scale < 0)
        {
            throw new RuntimeException("Negative scale");
        }
        this.scale = scale;
        return this;
    }

    public static Stage createOrtho() {
        return new Stage() {
            @Override
            public RenderContext createContext() {
                return new RenderContext() {

                    @Override
                    public Vector3D project(Vector3D pos) {
                        return new Vector3D(pos.x, pos.y, pos.z);
                    }
                };
            }
        };
    }

    public static Stage createIso() {
        return new Stage() {
            @Override
            public RenderContext createContext() {
                return new RenderContext() {

                    @Override
                    public Vector3D project(Vector3D pos) {
                        float s = 0.5f;
                        // Screen y rises by half the height, and the sort key becomes y+z, so
                        // points lower on screen or higher up are drawn on top; example (4,10,6)
                        // projects to (4,7,16).
                        return new Vector3D(pos.x, pos.y-s*pos.z, pos.y+pos.z);
                    }
                };
            }
        };
    }
    public float getScale()
    {
        return scale;
    }
}
