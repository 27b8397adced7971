package rallemex.common.utils;

/**
 * Marks a property edited in the UI as a JSON text.
 */
public final class CdJson {

    private CdJson() {
    }
}
