/*
 * Chooses whether hierarchy names or non-All level names describe each measure group.
 */
package rallemex.iccube.ux.admin.queries.schema;

public enum UxAISchemaInfoGranularity {

    HIERARCHY,
    LEVEL

}
