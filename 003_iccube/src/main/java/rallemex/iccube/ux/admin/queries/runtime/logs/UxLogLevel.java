/*
 * Declares an enum with no constants, so no value of it exists.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

public enum UxLogLevel {
  ;
}
