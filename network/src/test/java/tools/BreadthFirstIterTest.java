/*
 * Walks a small graph with BreadthFirstIter, whose Expand callback returns each node's successors,
 * and checks that nodes come out in breadth order with each reached once, even where two paths
 * join at one node that also points to itself.
 */
package tools;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class BreadthFirstIterTest {

    @Test
    public void eachNodeComesOnceThoughPathsMeetOrLoop() {
        // 0 leads to 1 and 2, both lead to 3, which leads to itself
        final Map<Integer, List<Integer>> edges = Map.of(0, List.of(1, 2), 1, List.of(3), 2, List.of(3), 3, List.of(3));
        BreadthFirstIter<Integer> it = new BreadthFirstIter<>(0, new BreadthFirstIter.Expand<Integer>() {
            @Override
            public List<Integer> expand(Integer node) {
                // Every node here has an entry, so this never returns null.
                return edges.get(node);
            }
        });
        List<Integer> order = new ArrayList<>();
        while (it.hasNext()) {
            order.add(it.next());
        }
        assertEquals(List.of(0, 1, 2, 3), order);
    }
}
