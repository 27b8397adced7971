package rallemex.iccube.ux;

/**
 * Marker of the objects sent to the UX client: they are written as JSON by Gson from their fields.
 */
public interface UxSerializable {
}
