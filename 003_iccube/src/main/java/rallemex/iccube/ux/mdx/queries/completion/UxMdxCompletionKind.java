/*
 * Tells the completion query which context to build: CELL_PROPERTIES gets a cell-properties
 * context, the others get a schema context.
 */
package rallemex.iccube.ux.mdx.queries.completion;

import rallemex.iccube.ux.UxSerializable;

public enum UxMdxCompletionKind implements UxSerializable {
    CELL_PROPERTIES,
    BUILDER_SCRIPT,
    CONSOLE_QUERY
}
