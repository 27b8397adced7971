/*
 * Base for per-row text matching: subclasses decide acceptance in isAccepting and can use
 * isContaining for a case-insensitive substring test over a row's fields.
 */
package rallemex.iccube.ux.common.table;

public abstract class UxTableRowSearcher<ROW>
{
    public abstract boolean isAccepting(ROW row, String searchText);

    /**
     * True if any non-null field contains the search text once both are upper-cased, and also true
     * when no fields are given or all are null. For example "ab" against ["xAbc"] is true, against
     * ["xyz"] false, against [null] true; searchText must be non-null whenever fields are passed.
     */
    protected boolean isContaining(String searchText, String... fields) {
        boolean hasNonNullField = false;

        if (fields != null && fields.length > 0) {
            searchText = searchText.toUpperCase();

            for (final String field : fields) {
                if (field != null) {
                    hasNonNullField = true;

                    final String fieldU = field.toUpperCase();

                    if (fieldU.contains(searchText)) {
                        return true;
                    }
                }
            }
        }
        return !hasNonNullField;
    }
}
