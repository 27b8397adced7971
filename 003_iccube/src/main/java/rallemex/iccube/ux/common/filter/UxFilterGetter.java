/*
 * Extracts from one row the value a filter tests, possibly null.
 */
package rallemex.iccube.ux.common.filter;

import org.jetbrains.annotations.Nullable;

public interface UxFilterGetter<ROW> {
    @Nullable Object getValue(ROW row);
}
