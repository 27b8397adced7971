/*
 * Maps builder column refresh statuses one to one onto serializable column change kinds; valueOf
 * throws for any status outside the four handled cases.
 */
package rallemex.iccube.ux.builder.queries.datatable.refresh;

import rallemex.iccube.builder.model.status.OlapBuilderRefreshStatusKind;
import rallemex.iccube.ux.UxSerializable;

public enum UxTableRefreshKind implements UxSerializable {
    COLUMN_UNCHANGED,
    COLUMN_ADDED,
    COLUMN_DELETED,
    COLUMN_UPDATED;

    public static UxTableRefreshKind valueOf(OlapBuilderRefreshStatusKind status) {
        switch (status) {
            case UNCHANGED:
                return COLUMN_UNCHANGED;
            case UPDATED:
                return COLUMN_UPDATED;
            case ADDED:
                return COLUMN_ADDED;
            case DELETED:
                return COLUMN_DELETED;
            default:
                throw new RuntimeException("internal error: unexpected status [" + status + "]");
        }
    }
}
