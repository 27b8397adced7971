package rallemex.common.collection;

@FunctionalInterface
public interface CdFilter<T> {

    boolean accept(T item);
}
