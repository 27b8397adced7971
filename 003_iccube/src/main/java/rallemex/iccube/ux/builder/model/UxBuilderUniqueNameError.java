/*
 * Unchecked error thrown when a unique name is built without a uuid; it carries only a message.
 */
package rallemex.iccube.ux.builder.model;

public class UxBuilderUniqueNameError extends RuntimeException {
  public UxBuilderUniqueNameError(String message) {
    super(message);
  }
}
