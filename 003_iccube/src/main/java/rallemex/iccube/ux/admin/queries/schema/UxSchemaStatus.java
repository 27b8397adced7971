/*
 * Load state of a schema as shown in admin tables; isError marks the failure variants.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.UxSerializable;

public enum UxSchemaStatus implements UxSerializable {
  LOADING,
  LOADED,
  LOADED_REFRESH_FAILED,
  LOADED_RESTORE_FAILED,
  UNLOADED,
  UNLOADED_REFRESH_FAILED,
  UNLOADED_RESTORE_FAILED;

  public boolean isError() {
    // The four *_FAILED states count as errors; LOADING, LOADED and UNLOADED do not.
    return this == LOADED_REFRESH_FAILED ||
        this == LOADED_RESTORE_FAILED ||
        this == UNLOADED_REFRESH_FAILED ||
        this == UNLOADED_RESTORE_FAILED;
  }
}
