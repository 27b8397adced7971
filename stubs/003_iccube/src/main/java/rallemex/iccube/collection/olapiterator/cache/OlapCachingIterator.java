// Stand-in for the OLAP engine's OlapCachingIterator: the engine is not part of this build.
package rallemex.iccube.collection.olapiterator.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.jetbrains.annotations.Nullable;
import rallemex.iccube.collection.OlapIterator;

/**
 * Iterator that keeps what it read in a buffer of at most {@link #MAX_BUFFER_SIZE} items (set from
 * the server configuration) so that a reset replays it.
 */
public class OlapCachingIterator<T> implements OlapIterator<T> {

    public static volatile int MAX_BUFFER_SIZE = 100_000;

    private final Iterator<T> source;
    private final List<T> buffer = new ArrayList<>();
    private int pos;

    public OlapCachingIterator(final Iterator<T> source) {
        this.source = source;
    }

    @Nullable
    @Override
    public T next() {
        if (pos < buffer.size()) {
            return buffer.get(pos++);
        }
        if (!source.hasNext()) {
            return null;
        }
        final T item = source.next();
        if (buffer.size() >= MAX_BUFFER_SIZE) {
            throw new IllegalStateException("caching iterator buffer full (" + MAX_BUFFER_SIZE + ")");
        }
        buffer.add(item);
        pos++;
        return item;
    }

    @Override
    public void reset() {
        pos = 0;
    }
}
