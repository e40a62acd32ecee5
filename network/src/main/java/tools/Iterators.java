/*
 * Adapts iterators for use in for-each loops: join chains two iterables into one that drains the
 * first before the second, and wrap turns an iterator into an Iterable.
 */
package tools;

import java.util.Iterator;

public class Iterators {

    public static <T> Iterable<T> join(Iterable<? extends T> iterableA,
                                       final Iterable<? extends T> iterableB) {
        // Both iterators are taken once here, so the joined result can be looped over only once.
        final Iterator<? extends T> itA = iterableA.iterator();
        final Iterator<? extends T> itB = iterableB.iterator();

        return wrap(new Iterator<T>() {
            @Override
            public boolean hasNext() {
                if (itA.hasNext()) return true;
                else return itB.hasNext();
            }

            @Override
            public T next() {
                if (itA.hasNext()) return itA.next();
                else return itB.next();
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Not supported.");
            }
        });
    }

    /**
     * Every iterator() call returns the same instance, so a second loop over the result finds
     * nothing left.
     */
    public static <T> Iterable<T> wrap(final Iterator<T> it) {
        return new Iterable<T>() {
            public Iterator<T> iterator() {
                return it;
            }
        };
    }

    private static class IterableWrap<T> implements Iterable<T> {

        private Iterator<T> it;

        private IterableWrap(Iterator<T> it) {
            this.it = it;
        }

        public Iterator<T> iterator() {
            return it;
        }
    }
}
