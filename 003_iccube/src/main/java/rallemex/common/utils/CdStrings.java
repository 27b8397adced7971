package rallemex.common.utils;

/**
 * Marks a property edited in the UI as a list of texts.
 */
public final class CdStrings {

    private CdStrings() {
    }
}
