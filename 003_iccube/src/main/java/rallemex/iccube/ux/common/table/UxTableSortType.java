/*
 * Sort direction, asc or desc, as carried by UxTableOptions.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.ux.UxSerializable;

public enum UxTableSortType implements UxSerializable
{
    asc,
    desc
}
