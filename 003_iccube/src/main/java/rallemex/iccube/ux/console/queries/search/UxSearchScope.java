/*
 * Enumerates the four areas a search-suggestions request can target: admin, builder, console and
 * mdx.
 */
package rallemex.iccube.ux.console.queries.search;

import rallemex.iccube.ux.UxSerializable;

public enum UxSearchScope implements UxSerializable {
    admin,
    builder,
    console,
    mdx
}
