package rallemex.common.configuration;

import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.lookup.StringLookup;

/**
 * Variables of the configuration values.
 */
public class CdConfigurationUtils {

    /**
     * A system property, else an environment variable.
     */
    private static final StringLookup SYSTEM_LOOKUP = name -> {
        final String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    };

    private CdConfigurationUtils() {
    }

    /**
     * Replaces the ${name} variables by the system property, else the environment variable of that
     * name (${name:-default} gives the default when neither exists); unknown variables are left as
     * they are.
     */
    public static String substVars(String value) {
        return new StringSubstitutor(SYSTEM_LOOKUP).setEnableSubstitutionInVariables(true).replace(value);
    }
}
