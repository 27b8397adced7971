package rallemex.iccube.authorization.definition.application;

/**
 * JAXB set-up of the role definitions.
 */
public abstract class OlapRoleDefinitionHelper {
    private OlapRoleDefinitionHelper() {
    }

    /**
     * From now on, the applications of the role definitions read from XML are completed with the known applications
     * missing in the files (as disabled), so that roles saved by an older server get every application.
     */
    public static void registerJaxbListeners() {
        OlapRoleApplicationsDefinition.completeOnUnmarshal = true;
    }
}
