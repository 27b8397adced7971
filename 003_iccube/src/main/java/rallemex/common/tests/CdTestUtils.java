package rallemex.common.tests;

/**
 * Switches for running the server in tests.
 */
public class CdTestUtils {

    /**
     * Switches the CSRF token validation off; only the system property
     * "rallemex.tests.csrfTokenValidationOff" set to true does.
     */
    public static final boolean CSRF_TOKEN_VALIDATION_OFF = Boolean.getBoolean("rallemex.tests.csrfTokenValidationOff");

    private CdTestUtils() {
    }
}
