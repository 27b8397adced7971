package rallemex.common.utils;

/**
 * Marks a property edited in the UI as column references (the column names of a tabular data).
 */
public final class CdColumnRefs {

    private CdColumnRefs() {
    }
}
