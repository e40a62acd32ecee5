/*
 * Node in a tree of named sprites. Each sprite holds a position relative to its parent and a map
 * of children keyed by name; addChild and removeChild keep each child's parent and stage
 * references in step with that map. Rendering walks the tree depth first. Each sprite pushes its
 * position onto the render context before its children render, so child positions build on their
 * ancestors'. Equality and hashing use only the name, which is also the key that must be unique
 * among siblings.
 */
package display;

import java.util.HashMap;
import java.util.Map;

public abstract class Sprite {

    /**
     * Relative to the parent; it is public, so direct edits show at the next render.
     */
    public Vector3D position;
    private Sprite parent = null;
    /**
     * Copied from the parent when attached, so a sprite attached under a parent that is not yet on
     * a stage keeps null even after that parent joins one.
     */
    private Stage stage = null;
    public final String name;
    protected HashMap<String, Sprite> children = new HashMap<String, Sprite>();

    public Sprite(String name) {
        this.name = name;
        position = new Vector3D();
    }

    public Stage getStage() {
        return stage;
    }

    public boolean hasParent() {
        return parent != null;
    }

    protected void setParent(Sprite parent) {
        // The null case is the detach path used by removeChild.
        if (parent == null) {
            stage = null;
            this.parent = null;
            return;
        }
        // A sprite must be removed from its current parent before it can be attached again.
        if (hasParent()) {
            throw new RuntimeException(
                    "Tried to attach sprite to more than one container");
        }
        this.parent = parent;
        stage = parent.getStage();
    }

    public Sprite getParent() {
        return parent;
    }

    public Sprite detach() {
        if (parent != null) {
            parent.removeChild(this);
        }
        return this;
    }

    public void render(RenderContext context) {
        renderChildren(context);
    }

    public Sprite move(float x, float y) {
        // z is left unchanged.
        position.x = x;
        position.y = y;
        return this;
    }

    public Sprite move(float x, float y, float z) {
        position.x = x;
        position.y = y;
        position.z = z;
        return this;
    }

    public Sprite move(Vector3D pos) {
        position.x = pos.x;
        position.y = pos.y;
        position.z = pos.z;
        return this;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Depends only on name, matching equals.
        hash = 67 * hash + (this.name != null ? this.name.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so sprites of different subclasses with the same name are
        // unequal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Sprite other = (Sprite) obj;
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        return true;
    }

    public Vector3D getGlobalPosition() {
        // A root sprite reports the origin whatever its own position, so the root's position is
        // excluded; example: root, then A at (1,0,0), then B at (0,2,0) gives B
        // (0,0,0)+(1,0,0)+(0,2,0) = (1,2,0).
        if (parent == null) {
            return new Vector3D();
        }
        return parent.getGlobalPosition().add(position);
    }

    public void addChild(Sprite child) {
        if (child == this) {
            throw new RuntimeException("Cannot add sprite as its own child.");
        }

        // If a child with this name already exists, nothing happens and the new sprite stays
        // unattached.
        if (!children.containsKey(child.name)) {
            children.put(child.name, child);
            child.setParent(this);
        }
    }

    public Sprite getChild(String name) {
        if (children.containsKey(name)) {
            return children.get(name);
        }
        return null;
    }

    /**
     * Depth first, but siblings come in HashMap order, so when a name occurs in several branches,
     * which match is returned is not fixed.
     */
    public Sprite findDescendant(String name) {
        for (Map.Entry<String, Sprite> entry : children.entrySet()) {
            Sprite child = entry.getValue();
            if (child.name.equals(name)) {
                return child;
            }
            Sprite res = child.findDescendant(name);
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    public boolean removeChild(Sprite child) {
        // Matching is by name only.
        if (!children.containsKey(child.name)) {
            return false;
        }
        boolean removed = (children.remove(child.name) != null);
        if (removed) {
            child.setParent(null);
        }
        return removed;
    }

    protected void renderChildren(RenderContext context) {
        // Pushes a copy of this position; push adds it to the current translation.
        context.push(position.copy());
        for (HashMap.Entry<String, Sprite> entry : children.entrySet()) {
            entry.getValue().render(context);
        }
        context.pop();
    }
}
