/*
 * Collects draw tasks for one frame and then draws them back to front. Sprites push their offsets
 * onto a stack of accumulated translations. addTask and addTextTask turn a local point into screen
 * space using the top of that stack, the scale and the subclass's project, and store the result as
 * a task. render sorts the tasks by projected z, ascending, so lower z is drawn first and ends up
 * underneath. init must run before any push or add, because it seeds the stack with the origin.
 */
package display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.Image;

public abstract class RenderContext {

    private static final boolean RENDER_DEBUG = false;

    /**
     * Each entry is the sum of every offset pushed up to that point; entry 0 is the origin added
     * by init.
     */
    private ArrayList<Vector3D> transform = new ArrayList<Vector3D>();
    private ArrayList<RenderTask> tasks = new ArrayList<RenderTask>();
    private float scale = 1;
    
    public void init()
    {
        transform.clear();
        transform.add(new Vector3D());
    }
    public void setScale(float scale)
    {
        this.scale = scale;
    }

    public void push(Vector3D pos) {
        // Example: top (10,5,0), push (2,3,1) gives a new top of (12,8,1).
        transform.add(pos.add(transform.get(transform.size() - 1)));
    }

    public void pop() {
        // The root origin entry is never popped.
        assert (transform.size() > 1);
        transform.remove(transform.size() - 1);
    }

    public Vector3D getTransform() {
        return transform.get(transform.size() - 1);
    }
    public float getScale()
    {
        return scale;
    }

    /**
     * The translation applies to all three axes, but scale applies only to x and y, so z reaches
     * project unscaled; example pos (1,2,3), transform (10,0,0), scale 2 gives (22,4,3) before
     * projection.
     */
    public Vector3D localToScreen(Vector3D pos) {
        Vector3D res = pos.copy();
        res.x += getTransform().x;
        res.y += getTransform().y;
        res.z += getTransform().z;
        
        res.x *= scale;
        res.y *= scale;
        return project(res);
    }

    public abstract Vector3D project(Vector3D pos);

    public void addTask(Image image, Vector3D position) {
        Vector3D screenPos = localToScreen(position);
        tasks.add(new ImageRenderTask(image, screenPos));
    }
    public void addTextTask(String text, Color color, Vector3D position, boolean centered)
    {
        Vector3D screenPos = localToScreen(position);
        tasks.add(new TextRenderTask(text, color, centered, screenPos));
    }
    

    public void render(Graphics gr) {
        // Collections.sort is stable, so tasks with equal z keep their insertion order and a
        // parent image queued before its children stays below them.
        Collections.sort(tasks, new Comparator<RenderTask>() {

            @Override
            public int compare(RenderTask o1, RenderTask o2) {
                return Float.compare(o1.position.z, o2.position.z);
            }
        });

        // Text tasks set their own color and leave it set for anything drawn after them.
        gr.setColor(Color.yellow);

        for (RenderTask renderTask : tasks) {

            renderTask.render(gr, scale);

        }
    }

    private static abstract class RenderTask {

        public final Vector3D position;

        public RenderTask(Vector3D position) {
            this.position = position;
        }

        abstract public void render(Graphics gr, float scale);
    }
    
    private static class TextRenderTask extends RenderTask
    {
        private final String text;
        private final Color color;
        private final boolean centered;
        public TextRenderTask(String text, Color color, boolean centered, Vector3D position)
        {
            super(position);
            this.text = text;
            this.color = color;
            this.centered = centered;
        }
        @Override
        public void render(Graphics gr, float scale) {
            float offx = 0;
            if(centered)
            {
                // Shifts left by half the string's width in the current font, so the text is
                // centered on position.x.
                offx = -gr.getFont().getWidth(text)*0.5f;
            }
            gr.setColor(color);
            gr.drawString(text, position.x+offx, position.y);
        }
    }

    private static class ImageRenderTask extends RenderTask {

        private final Image image;

        public ImageRenderTask(Image image, Vector3D position) {
            super(position);
            this.image = image;
        }

        @Override
        public void render(Graphics gr, float scale) {
            // The position was already scaled in localToScreen; here scale sizes the image itself.
            image.draw(position.x, position.y, scale);
        }
    }

}
