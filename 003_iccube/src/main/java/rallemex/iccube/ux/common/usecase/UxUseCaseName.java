/*
 * Contract for use-case identifiers: name() gives the string id used by builders and lookups.
 */
package rallemex.iccube.ux.common.usecase;

public interface UxUseCaseName {
  String name();
}
