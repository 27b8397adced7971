// Stand-in for the OLAP engine's OlapTupleSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.set;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.collection.OlapIterator;

/**
 * An ordered set of entities (members...).
 */
public class OlapTupleSet<T> {

    private final List<T> items;

    public OlapTupleSet(final List<T> items) {
        this.items = List.copyOf(items);
    }

    public int size() {
        return items.size();
    }

    /**
     * The first count items.
     */
    public OlapTupleSet<T> head(final int count) {
        return new OlapTupleSet<>(items.subList(0, Math.min(Math.max(count, 0), items.size())));
    }

    public void forEach(final Consumer<? super T> consumer) {
        items.forEach(consumer);
    }

    /**
     * An iterator on the items (a fresh one each call; the flag asks for a thread safe one, which
     * any of them is).
     */
    public OlapIterator<T> getIterator(final boolean threadSafe) {
        return new OlapIterator<>() {
            private Iterator<T> it = items.iterator();

            @Nullable
            @Override
            public T next() {
                return it.hasNext() ? it.next() : null;
            }

            @Override
            public void reset() {
                it = items.iterator();
            }
        };
    }
}
