package rallemex.common.utils;

/**
 * Marks a property edited in the UI as properties (name=value lines).
 */
public final class CdProperties {

    private CdProperties() {
    }
}
