/*
 * Picks which completion provider, and which word lists, a completion request uses.
 */
package rallemex.iccube.ux.builder.code.queries;

import rallemex.iccube.ux.UxSerializable;

public enum UxCodeCompletionKind implements UxSerializable {

    COLUMN_DEFS,
    JAVA_VIEW_IMPORT,
    JAVA_VIEW_CODE_SIMPLE,
    JAVA_VIEW_CODE,

    JS
}
