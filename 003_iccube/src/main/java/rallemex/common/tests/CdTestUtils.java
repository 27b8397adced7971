package rallemex.common.tests;

/**
 * Switches for running the server in tests.
 */
public class CdTestUtils {

    /**
     * Switches the CSRF token validation off; never in the server itself.
     */
    public static final boolean CSRF_TOKEN_VALIDATION_OFF = false;

    private CdTestUtils() {
    }
}
