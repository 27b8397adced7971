/*
 * Output shapes for schema info: SQL tables with columns, or MDX facts.
 */
package rallemex.iccube.ux.admin.queries.schema;

public enum UxAISchemaInfoFormat {

    SQL,
    MDX

}
