/*
 * Defines how a parsed filter decides whether a row value matches. CONTAINS does a
 * case-insensitive substring test, and ENUM does a case-insensitive equality test against any
 * listed value. Both treat a null or blank value as absent, and both accept an absent value
 * exactly when the filter holds no usable value.
 */
package rallemex.iccube.ux.common.filter;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public enum UxFilterKind implements UxSerializable {
    CONTAINS {
        @Override public boolean isAccepting(UxFilterValue filter, @Nullable Object value) {
            String[] filteringValues = filter.getValue();

            String filteringValueStr;

            if (filteringValues==null || filteringValues.length==0) {
                filteringValueStr = null;
            }
            else if (filteringValues.length==1) {
                String filteringValue = filteringValues[0];
                filteringValueStr = CdStringUtils.isNotNullAndNotBlank(filteringValue) ? filteringValue : null;
            }
            else {
                // More than one filtering value is rejected outright, so a CONTAINS filter with
                // two terms matches no row.
                return false;
            }

            String valueStr;

            if (value==null) {
                valueStr = null;
            }
            else {
                String value_ = value.toString();

                valueStr = CdStringUtils.isNotNullAndNotBlank(value_) ? value_ : null;
            }

            if (filteringValueStr!=null && valueStr!=null) {
                return valueStr.toUpperCase().contains(filteringValueStr.toUpperCase());
            }
            else {
                // This is reached when at least one side is absent, and the reference test is true
                // only when both are null. For example, filter "" with value null accepts, while
                // filter "ab" with value null does not.
                return filteringValueStr == valueStr;
            }
        }
    },
    ENUM {
        @Override public boolean isAccepting(UxFilterValue filter, @Nullable Object value) {
            String[] filteringValues = filter.getValue();

            boolean isNonNull;

            if (filteringValues==null) {
                isNonNull = false;
            }
            else {
                // Any single non-blank entry makes the filter active; blank entries are ignored
                // here and in the match loop below.
                isNonNull = false;

                for (String filteringValue : filteringValues) {
                    if (CdStringUtils.isNotNullAndNotBlank(filteringValue)) {
                        isNonNull = true;

                        break;
                    }
                }
            }

            String valueStr;

            if (value==null) {
                valueStr = null;
            }
            else {
                String value_ = value.toString();

                valueStr = CdStringUtils.isNotNullAndNotBlank(value_) ? value_ : null;
            }

            if (!isNonNull) {
                // An inactive filter keeps only rows whose value is null or blank.
                return null==valueStr;
            }
            else if (valueStr==null) {
                return false;
            }
            else {
                // For example, with filter values ["ok", ""] and value OK, the blank entry is
                // skipped and "ok" matches ignoring case.
                for (String filteringValue : filteringValues) {
                    if (CdStringUtils.isNotNullAndNotBlank(filteringValue) && valueStr.equalsIgnoreCase(filteringValue)) {
                        return true;
                    }
                }

                return false;
            }
        }
    };

    public abstract boolean isAccepting(UxFilterValue filter, @Nullable Object value);
}
