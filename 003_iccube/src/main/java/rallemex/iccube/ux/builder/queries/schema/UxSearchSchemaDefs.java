/*
 * Carries the table of matching schemas as the payload of a successful schema search action.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.common.table.UxTable;

public class UxSearchSchemaDefs extends UxActionResult
{
    private final UxTable schemas;

    public UxSearchSchemaDefs(UxTable schemas)
    {
        super();
        this.schemas = schemas;
    }
}
