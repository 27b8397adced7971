// Stand-in for the OLAP engine's OlapIterator: the engine is not part of this build.
package rallemex.iccube.collection;

import org.jetbrains.annotations.Nullable;

/**
 * Iterates the members of a set: {@link #next()} gives null at the end; {@link #reset()} starts over.
 */
public interface OlapIterator<T> {

    @Nullable
    T next();

    void reset();
}
