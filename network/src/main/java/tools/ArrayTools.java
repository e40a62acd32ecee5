/*
 * Unboxes an Integer array into a new int array of the same length.
 */
package tools;

public class ArrayTools {

    public static int[] primitive(Integer[] values) {
        int[] res = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            res[i] = values[i];
        }
        return res;
    }
}
