package rallemex.iccube.ux;

/**
 * A string value sent to the client, e.g. as an extra of an action reply.
 */
public class UxString implements UxSerializable {
    private final String value;

    public UxString(String value) {
        this.value = value;
    }
}
