/*
 * Pairs an entity type string with its uuid in public final fields.
 */
package rallemex.iccube.ux.builder.model;

public class UxBuilderEntityUniqueName {
  public final String type;
  public final String uuid;

  public UxBuilderEntityUniqueName(String type, String uuid) {
    this.type = type;
    this.uuid = uuid;
  }
}
