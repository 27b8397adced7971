package rallemex.iccube.contextual;

/**
 * An object of a definition (schema, cube, dimension, scheduled job, ...) an error can be located
 * in: errors tell the path of such objects down to the one in error.
 */
public interface IOlapContextual {

    /**
     * How the object shows in an error location (e.g. its kind and name).
     */
    default String getContextVisualId() {
        return getClass().getSimpleName();
    }
}
