/*
 * A mutable 2D point with public fields; copy, sub and to3D each build a new vector and leave the
 * receiver unchanged.
 */
package display;

public class Vector2D {

    public float x;
    public float y;

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D copy() {
        return new Vector2D(x, y);
    }

    public Vector2D sub(Vector2D other) {
        return new Vector2D(x - other.x, y - other.y);
    }

    public Vector3D to3D() {
        return new Vector3D(x, y, 0);
    }
}
