/*
 * A mutable 3D vector with public fields; copy, add, sub and scale each build a new vector and
 * leave both operands unchanged.
 */
package display;

public class Vector3D {

    public float x;
    public float y;
    public float z;

    /**
     * Leaves all three components at 0.
     */
    public Vector3D() {
    }

    public Vector3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D copy() {
        return new Vector3D(x, y, z);
    }

    public Vector3D add(Vector3D other) {
        return new Vector3D(x + other.x, y + other.y, z + other.z);
    }

    public Vector3D sub(Vector3D other) {
        return new Vector3D(x - other.x, y - other.y, z - other.z);
    }

    public Vector3D scale(float factor) {
        return new Vector3D(x * factor, y * factor, z * factor);
    }

    /**
     * The norm is computed in double and narrowed to float, so (3, 4, 0) gives 5.
     */
    public float length() {
        return (float) Math.sqrt(x * x + y * y + z * z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
