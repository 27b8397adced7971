package rallemex.common.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CdCollections {

    private CdCollections() {
    }

    public static <T> void addIfNotNull(Collection<? super T> collection, @Nullable T item) {
        if (item != null) {
            collection.add(item);
        }
    }

    /**
     * The items accepted by the filter, in order.
     */
    public static <T> List<T> filter(Collection<? extends T> items, CdFilter<? super T> filter) {
        final List<T> accepted = new ArrayList<>();
        for (T item : items) {
            if (filter.accept(item)) {
                accepted.add(item);
            }
        }
        return accepted;
    }

    /**
     * Removes the elements from the given size on.
     */
    public static void shrinkTo(List<?> list, int size) {
        while (list.size() > size) {
            list.remove(list.size() - 1);
        }
    }

    @Nullable
    public static <T> T first(@Nullable Collection<? extends T> items) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        final Iterator<? extends T> it = items.iterator();
        return it.next();
    }

    @Nullable
    public static <T> T last(@Nullable List<? extends T> items) {
        return items == null || items.isEmpty() ? null : items.get(items.size() - 1);
    }

    /**
     * The items joined by ", ", the text for no item when empty.
     */
    public static String toString(@Nullable Collection<?> items, String empty) {
        return toString(items, empty, ", ");
    }

    public static String toString(@Nullable Collection<?> items, String empty, String separator) {
        if (items == null || items.isEmpty()) {
            return empty;
        }
        final StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(item);
        }
        return sb.toString();
    }
}
