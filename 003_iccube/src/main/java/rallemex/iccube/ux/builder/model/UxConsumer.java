/*
 * Consumer of one value whose accept may throw a checked exception of type E.
 */
package rallemex.iccube.ux.builder.model;

@FunctionalInterface
public interface UxConsumer<T, E extends Exception> {
  void accept(T value) throws E;
}
