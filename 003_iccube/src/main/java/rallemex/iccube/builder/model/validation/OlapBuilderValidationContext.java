package rallemex.iccube.builder.model.validation;

import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderJavaViewCompilationContext;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.eval.function.OlapFunctionRepository;
import rallemex.iccube.validation.OlapValidatorContext;

/**
 * What the validation of a schema definition runs with: the request, the licensed features, the
 * engine settings and repositories, the connections and the error manager.
 */
public class OlapBuilderValidationContext extends OlapValidatorContext<OlapBuilderErrorCode, OlapContextualError<OlapBuilderErrorCode>, OlapBuilderErrorManager> {

    private final OlapRuntimeContext runtimeContext;

    private final OlapBuilderJavaViewCompilationContext javaViewCompilationContext;

    private final boolean offline;

    private final OlapEngineOfflineMode offlineMode;

    private final boolean perspectivesLicensed;

    private final boolean tablePartitioningLicensed;

    private final boolean factsPartitioningLicensed;

    private final boolean javaMdxNativesActivated;

    private final OlapProperties properties;

    private final OlapFunctionRepository functionRepository;

    /**
     * The snapshot of the schema functions (engine).
     */
    private final Object schemaFunctions;

    /**
     * The module methods repository (engine).
     */
    private final Object moduleMethods;

    private final OlapBuilderConnectionPool connectionPool;

    public OlapBuilderValidationContext(OlapRuntimeContext runtimeContext, OlapBuilderJavaViewCompilationContext javaViewCompilationContext, boolean offline,
                                        OlapEngineOfflineMode offlineMode, boolean perspectivesLicensed, boolean tablePartitioningLicensed,
                                        boolean factsPartitioningLicensed, boolean javaMdxNativesActivated, OlapProperties properties,
                                        OlapFunctionRepository functionRepository, Object schemaFunctions, Object moduleMethods,
                                        OlapBuilderConnectionPool connectionPool, OlapBuilderErrorManager errorManager) {
        super(errorManager);
        this.runtimeContext = runtimeContext;
        this.javaViewCompilationContext = javaViewCompilationContext;
        this.offline = offline;
        this.offlineMode = offlineMode;
        this.perspectivesLicensed = perspectivesLicensed;
        this.tablePartitioningLicensed = tablePartitioningLicensed;
        this.factsPartitioningLicensed = factsPartitioningLicensed;
        this.javaMdxNativesActivated = javaMdxNativesActivated;
        this.properties = properties;
        this.functionRepository = functionRepository;
        this.schemaFunctions = schemaFunctions;
        this.moduleMethods = moduleMethods;
        this.connectionPool = connectionPool;
    }

    public OlapRuntimeContext getRuntimeContext() {
        return runtimeContext;
    }

    public OlapBuilderJavaViewCompilationContext getJavaViewCompilationContext() {
        return javaViewCompilationContext;
    }

    public boolean isOffline() {
        return offline;
    }

    public OlapEngineOfflineMode getOfflineMode() {
        return offlineMode;
    }

    public boolean isPerspectivesLicensed() {
        return perspectivesLicensed;
    }

    public boolean isTablePartitioningLicensed() {
        return tablePartitioningLicensed;
    }

    public boolean isFactsPartitioningLicensed() {
        return factsPartitioningLicensed;
    }

    public boolean isJavaMdxNativesActivated() {
        return javaMdxNativesActivated;
    }

    public OlapProperties getProperties() {
        return properties;
    }

    public OlapFunctionRepository getFunctionRepository() {
        return functionRepository;
    }

    public Object getSchemaFunctions() {
        return schemaFunctions;
    }

    public Object getModuleMethods() {
        return moduleMethods;
    }

    public OlapBuilderConnectionPool getConnectionPool() {
        return connectionPool;
    }
}
