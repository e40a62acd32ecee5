/*
 * Walks the nodes reachable from a start node in breadth-first order, queueing each neighbour the
 * Expand callback returns unless the visited set already holds it.
 */
package tools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class BreadthFirstIter <T> {

    private Expand expand;
    private HashSet<T> visited = new HashSet<T>();
    private ArrayList<T> queue = new ArrayList<T>();

    public BreadthFirstIter(T start, Expand expand) {
        this.expand = expand;

        queue.add(start);
        visited.add(start);
    }

    public boolean hasNext() {
        return !queue.isEmpty();
    }

    public T next() {
        // FIFO: the oldest queued node comes out first, and calling this on an empty queue throws
        // IndexOutOfBoundsException.
        T current = queue.remove(0);

        List<T> successors = expand.expand(current);
        for (T succ : successors) {
            // marked as it is queued, so that no node is queued twice
            if (visited.add(succ)) {
                queue.add(succ);
            }
        }

        return current;
    }

    public static interface Expand<T> {
        public List<T> expand(T node);
    }

}
