package rallemex.common.collection;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;

/**
 * A list without duplicates keeping the insertion order: adding an element already present does
 * nothing.
 */
public class CdSetList<T> extends AbstractList<T> implements RandomAccess, Serializable {
    private static final long serialVersionUID = -6180212430180342395L;

    private final List<T> list = new ArrayList<>();

    private final Set<T> set = new HashSet<>();

    public CdSetList() {
    }

    public CdSetList(Collection<? extends T> items) {
        addAll(items);
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public boolean add(T item) {
        if (!set.add(item)) {
            return false;
        }
        list.add(item);
        modCount++;
        return true;
    }

    @Override
    public void add(int index, T item) {
        if (set.add(item)) {
            list.add(index, item);
            modCount++;
        }
    }

    @Override
    public T set(int index, T item) {
        final T old = list.get(index);
        if (old != null ? old.equals(item) : item == null) {
            return old;
        }
        if (set.contains(item)) {
            throw new IllegalArgumentException("duplicate element : " + item);
        }
        set.remove(old);
        set.add(item);
        list.set(index, item);
        return old;
    }

    @Override
    public T remove(int index) {
        final T old = list.remove(index);
        set.remove(old);
        modCount++;
        return old;
    }

    @Override
    public void clear() {
        list.clear();
        set.clear();
        modCount++;
    }
}
