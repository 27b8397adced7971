/*
 * Keeps a registry of UX model types, each reachable by its persistent id string or by the exact
 * class of the server model it edits, and builds a fresh type instance with its properties set up
 * on every lookup. The constructor fills both maps from a fixed catalogue through register, which
 * builds each type once to learn its id and server class and rejects duplicates of either. Callers
 * resolve types through createTypeFromUiModel (by id) or createTypeFromServerModel and
 * createTypeFromServerModelClass (by class). A server model that implements UxAutomodel and has no
 * registered type gets one generated from its declared properties and added to both maps under a
 * lock. assertTypeConsistency walks every type registered by id inside a temporary internal
 * session and throws on the first property whose UI field kind does not fit its server Java type.
 */
package rallemex.iccube.ux.common.model;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdPropertyHelper;
import rallemex.common.security.CdPassword;
import rallemex.iccube.authorization.definition.application.OlapRoleApplicationsDefinition;
import rallemex.iccube.authorizationx.definition.ai.IOlapRoleAIDefinition;
import rallemex.iccube.authorizationx.definition.dashboards.IOlapRoleDashboardsDefinition;
import rallemex.iccube.authorizationx.definition.docs.IOlapRoleDocsDefinition;
import rallemex.iccube.authorizationx.definition.schemas.IOlapRoleSchemasDefinition;
import rallemex.iccube.builder.common.OlapBuilderCubeXmlIdentifier;
import rallemex.iccube.builder.common.OlapBuilderTabularDataXmlIdentifier;
import rallemex.iccube.builder.common.OlapBuilderTabularDataXmlIdentifiers;
import rallemex.iccube.builder.common.OlapBuilderTypeUIXmlIdentifier;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.ux.meta.common.model.UxAutomodel;
import rallemex.iccube.configuration.component.plugins.OlapConfPluginClassProcessor;
import rallemex.iccube.olap.component.context.OlapEngineSessionContext;
import rallemex.iccube.pub.principal.OlapInternalPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.ux.UxFieldKind;
import rallemex.iccube.ux.admin.queries.alerts.UxAlertModelType;
import rallemex.iccube.ux.admin.queries.roles.UxRoleDefinitionModelType;
import rallemex.iccube.ux.admin.queries.scheduler.UxSchemaScheduleModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxScheduledJobModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxSchedulerContinuousTriggerModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxSchedulerCronTriggerModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxSchedulerDailyHoursTriggerModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxSchedulerDailyTriggerModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxSchedulerFixedRateTriggerModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxSchedulerOnDataChangedTriggerModelType;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxSchedulerOnceTriggerModelType;
import rallemex.iccube.ux.admin.queries.tenants.UxTenantDefinitionModelType;
import rallemex.iccube.ux.admin.queries.users.UxUserDefinitionModelType;
import rallemex.iccube.ux.builder.queries.colors.modeltypes.UxBuilderSchemaColorsModelType;
import rallemex.iccube.ux.builder.queries.cube.modeltypes.UxBuilderCubeModelType;
import rallemex.iccube.ux.builder.queries.datacolumn.UxBuilderDataColumnModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.UxBuilderDataSourceNameFormModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.UxBuilderDataSourceTypeFormModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.files.UxBuilderCSVDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.files.UxBuilderFileDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.files.UxBuilderJsonDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderDb2JdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderMySqlJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderOracleJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderPostgresJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderRedshiftJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderSnowflakeJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderSqlAnywhereJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderSqlServerJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderSybaseJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderTrinoJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.jdbc.UxBuilderUrlJdbcDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.others.UxBuilderInMemoryDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.others.UxBuilderSpssDataSourceModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.plugin.UxBuilderGADataSourceAuthorizationTypeModelType;
import rallemex.iccube.ux.builder.queries.datasource.modeltypes.plugin.UxBuilderMongoDbConnectionTypeModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderDataSourceNameSelectorFormModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderDataSourceTableNamesFormModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.UxBuilderDataSourceTableTypeFormModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.files.UxBuilderCSVDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.files.UxBuilderFileLineDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.files.UxBuilderHttpCSVDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.files.UxBuilderHttpFileLineDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.files.UxBuilderJsonFileDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.files.UxBuilderJsonHttpDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.files.UxBuilderMultiFileJsonDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.files.UxBuilderMultiFileLineDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.files.UxBuilderMultiFilesCSVDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.jdbc.UxBuilderJdbcDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.jdbc.UxBuilderJdbcStatementDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.jdbc.UxBuilderJdbcUnionDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.others.UxBuilderInMemoryLineDataTableModelType;
import rallemex.iccube.ux.builder.queries.datatable.modeltypes.others.UxBuilderSpssDataTableModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.UxBuilderDataViewTypeFormModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.language.UxBuilderJavaDataViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.language.UxBuilderSimpleJavaDataViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.multi.UxBuilderJoinDataViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.multi.UxBuilderUnionDataViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.single.UxBuilderColsRowsDataViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.single.UxBuilderDumpDataViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.single.UxBuilderGroupByDataViewViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.single.UxBuilderParentChildSortDataViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.single.UxBuilderRenameDataViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.single.UxBuilderRowToColsDataViewModelType;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.single.UxBuilderSortDataViewModelType;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderAdvancedDimensionModelType;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderDimensionTypeSelectorFormModelType;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderMultiLevelDimensionModelType;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderParentChildDimensionModelType;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderPathDimensionModelType;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderSingleHierarchyModelType;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderSingleHierarchyMultiTablesModelType;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderStatisticalDimensionModelType;
import rallemex.iccube.ux.builder.queries.dimension.modeltypes.UxBuilderTimeWizardDimensionModelType;
import rallemex.iccube.ux.builder.queries.facts.modeltypes.UxBuilderMeasureGroupModelType;
import rallemex.iccube.ux.builder.queries.facts.modeltypes.UxBuilderMeasureGroupSetupTypeFormModelType;
import rallemex.iccube.ux.builder.queries.hierarchy.modeltypes.UxBuilderAdvancedHierarchyTypeSelectorFormModelType;
import rallemex.iccube.ux.builder.queries.hierarchy.modeltypes.UxBuilderMultiLevelHierarchyModelType;
import rallemex.iccube.ux.builder.queries.hierarchy.modeltypes.UxBuilderParentChildHierarchyModelType;
import rallemex.iccube.ux.builder.queries.hierarchy.modeltypes.UxBuilderPathHierarchyModelType;
import rallemex.iccube.ux.builder.queries.hierarchy.modeltypes.UxBuilderTimeWizardHierarchyModelType;
import rallemex.iccube.ux.builder.queries.level.modeltypes.UxBuilderHierarchyLevelModelType;
import rallemex.iccube.ux.builder.queries.level.modeltypes.UxBuilderMemberAttributeModelType;
import rallemex.iccube.ux.builder.queries.level.modeltypes.UxBuilderMemberPropertyModelType;
import rallemex.iccube.ux.builder.queries.level.modeltypes.UxBuilderTimeWizardHierarchyLevelModelType;
import rallemex.iccube.ux.builder.queries.localization.modeltypes.UxBuilderSchemaLocalizationModelType;
import rallemex.iccube.ux.builder.queries.measures.modeltypes.UxBuilderMeasureModelType;
import rallemex.iccube.ux.builder.queries.perspective.modeltypes.UxBuilderPerspectiveModelType;
import rallemex.iccube.ux.builder.queries.schema.modeltypes.UxBuilderSchemaCreatePropsModelType;
import rallemex.iccube.ux.builder.queries.schema.modeltypes.UxBuilderSchemaPropsModelType;
import rallemex.iccube.ux.common.field.UxFieldType;
import rallemex.iccube.ux.common.field.UxFieldTypeInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxApi;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequest;
import rallemex.iccube.ux.processor.UxServerRequestContext;

import java.lang.reflect.Constructor;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

public class UxModeTypeRepository {

    /**
     * Maps a type's persistent id to a factory for that type; generated automodel types are keyed
     * here by the model's fully qualified class name instead.
     */
    private final Map<String, TypeFactoryEx> factoriesPerId = new HashMap<>();
    /**
     * Maps the exact server model class to a factory; lookups use Class equality, so a subclass of
     * a registered class does not match its parent's entry.
     */
    private final Map<Class<?>, TypeFactoryEx> factoriesPerServerModelClass = new HashMap<>();
    /**
     * Guards generation and insertion of automodel types in createUxModelFromProperties; the
     * catalogue registrations in the constructor do not take it.
     */
    private final Object LOCK = new Object();

    /**
     * Each register call below builds the type once, so a failing constructor, a missing no-arg
     * constructor or a repeated id or server class aborts construction of the whole repository;
     * the duplicate is reported on the second of the two registrations.
     */
    public UxModeTypeRepository() {
        // schedule & alerts
        register(UxScheduledJobModelType.class);
        register(UxAlertModelType.class);
        register(UxSchemaScheduleModelType.class);

        register(UxSchedulerCronTriggerModelType.class);
        register(UxSchedulerContinuousTriggerModelType.class);
        register(UxSchedulerFixedRateTriggerModelType.class);
        register(UxSchedulerDailyTriggerModelType.class);
        register(UxSchedulerDailyHoursTriggerModelType.class);
        register(UxSchedulerOnceTriggerModelType.class);
        register(UxSchedulerOnDataChangedTriggerModelType.class);

        register(UxUserDefinitionModelType.class);
        register(UxRoleDefinitionModelType.class);
        register(UxTenantDefinitionModelType.class);
        register(UxBuilderSchemaPropsModelType.class);
        register(UxBuilderSchemaCreatePropsModelType.class);

        register(UxBuilderDataSourceTypeFormModelType.class);
        register(UxBuilderDataSourceNameFormModelType.class);
        register(UxBuilderDataSourceNameSelectorFormModelType.class);
        register(UxBuilderDataSourceTableTypeFormModelType.class);
        register(UxBuilderDataSourceTableNamesFormModelType.class);

        // datasource other
        register(UxBuilderGADataSourceAuthorizationTypeModelType.class);
        register(UxBuilderMongoDbConnectionTypeModelType.class);
        register(UxBuilderInMemoryDataSourceModelType.class);

        // datasource jdbc
        register(UxBuilderDb2JdbcDataSourceModelType.class);
        register(UxBuilderMySqlJdbcDataSourceModelType.class);
        register(UxBuilderOracleJdbcDataSourceModelType.class);
        register(UxBuilderPostgresJdbcDataSourceModelType.class);
        register(UxBuilderRedshiftJdbcDataSourceModelType.class);
        register(UxBuilderSqlServerJdbcDataSourceModelType.class);
        register(UxBuilderSnowflakeJdbcDataSourceModelType.class);
        register(UxBuilderSqlAnywhereJdbcDataSourceModelType.class);
        register(UxBuilderSybaseJdbcDataSourceModelType.class);
        register(UxBuilderTrinoJdbcDataSourceModelType.class);
        register(UxBuilderUrlJdbcDataSourceModelType.class);

        // datasource files
        register(UxBuilderFileDataSourceModelType.class);
        register(UxBuilderCSVDataSourceModelType.class);
        register(UxBuilderJsonDataSourceModelType.class);
        register(UxBuilderSpssDataSourceModelType.class);

        // datacolumns
        register(UxBuilderDataColumnModelType.class);

        // datatables in-memory
        register(UxBuilderInMemoryLineDataTableModelType.class);

        // datatables Files
        register(UxBuilderFileLineDataTableModelType.class);
        register(UxBuilderMultiFileLineDataTableModelType.class);
        register(UxBuilderCSVDataTableModelType.class);
        register(UxBuilderMultiFilesCSVDataTableModelType.class);

        // datatables JDBC
        register(UxBuilderJdbcDataTableModelType.class);
        register(UxBuilderJdbcUnionDataTableModelType.class);
        register(UxBuilderJdbcStatementDataTableModelType.class);

        // datatables HTTP & JSON
        register(UxBuilderHttpCSVDataTableModelType.class);
        register(UxBuilderHttpFileLineDataTableModelType.class);
        register(UxBuilderJsonFileDataTableModelType.class);
        register(UxBuilderMultiFileJsonDataTableModelType.class);
        register(UxBuilderJsonHttpDataTableModelType.class);

        // dataTables (other DB)
        register(UxBuilderSpssDataTableModelType.class);

        // dataviews
        register(UxBuilderDataViewTypeFormModelType.class);

        // dataviews single
        register(UxBuilderColsRowsDataViewModelType.class);
        register(UxBuilderDumpDataViewModelType.class);
        register(UxBuilderGroupByDataViewViewModelType.class);
        register(UxBuilderRenameDataViewModelType.class);
        register(UxBuilderRowToColsDataViewModelType.class);
        register(UxBuilderSortDataViewModelType.class);
        register(UxBuilderParentChildSortDataViewModelType.class);

        // dataviews multi
        register(UxBuilderUnionDataViewModelType.class);
        register(UxBuilderJoinDataViewModelType.class);

        // dataviews language's
        register(UxBuilderJavaDataViewModelType.class);
        register(UxBuilderSimpleJavaDataViewModelType.class);

        // dimensions
        register(UxBuilderMultiLevelDimensionModelType.class);
        register(UxBuilderSingleHierarchyModelType.class);
        register(UxBuilderSingleHierarchyMultiTablesModelType.class);
        register(UxBuilderParentChildDimensionModelType.class);
        register(UxBuilderPathDimensionModelType.class);
        register(UxBuilderTimeWizardDimensionModelType.class);
        register(UxBuilderStatisticalDimensionModelType.class);
        register(UxBuilderAdvancedDimensionModelType.class);
        register(UxBuilderDimensionTypeSelectorFormModelType.class);

        // hierarchies
        register(UxBuilderMultiLevelHierarchyModelType.class);
        register(UxBuilderPathHierarchyModelType.class);
        register(UxBuilderTimeWizardHierarchyModelType.class);
        register(UxBuilderParentChildHierarchyModelType.class);
        register(UxBuilderAdvancedHierarchyTypeSelectorFormModelType.class);

        // Levels
        register(UxBuilderHierarchyLevelModelType.class);
        register(UxBuilderTimeWizardHierarchyLevelModelType.class);
        register(UxBuilderMemberPropertyModelType.class);
        register(UxBuilderMemberAttributeModelType.class);

        // Cubes
        register(UxBuilderCubeModelType.class);
        register(UxBuilderMeasureGroupModelType.class);
        register(UxBuilderMeasureGroupSetupTypeFormModelType.class);
        register(UxBuilderMeasureModelType.class);

        // perspectives
        register(UxBuilderPerspectiveModelType.class);

        // localization & colors
        register(UxBuilderSchemaLocalizationModelType.class);
        register(UxBuilderSchemaColorsModelType.class);
    }

    /**
     * Resolves the declared no-arg constructor once and makes it accessible, so types with
     * non-public constructors can still be built; a class without one fails here, at registration
     * time. The class's simple name becomes the registration name, which register(String,
     * TypeFactory) uses only in error messages.
     */
    private void register(Class<? extends UxModelType> clazz) {
        Constructor<?> constructor;
        try {
            constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
        } catch (NoSuchMethodException ex) {
            throw new RuntimeException("UX model type error: unexpected error for class [" + clazz.getName() + "]", ex);
        }
        // The supplied factory calls newInstance on every use, so each call yields a new type
        // object; any reflective failure, including an exception thrown by the type's own
        // constructor, is rethrown wrapped with the class name.
        register(clazz.getSimpleName(), () -> {
            try {
                return (UxModelType) constructor.newInstance();
            } catch (Exception ex) {
                throw new RuntimeException("UX model type error: unexpected error for class [" + clazz.getName() + "]", ex);
            }
        });
    }

    /**
     * Builds one probe instance only to read its persistent id and server model class, then stores
     * two factories that each call the supplied factory again on every lookup, so no two callers
     * ever share a type instance.
     */
    protected void register(String name, TypeFactory factory) {
        try {
            UxModelType type = factory.create();
            String persistentId = type.getPersistentId();
            // Ids must be unique across all registrations; a second type with the same id stops
            // registration before anything is stored for it.
            if (factoriesPerId.containsKey(persistentId)) {
                throw new RuntimeException("UX model type error: duplicated persistent id [" + persistentId + "] for [" + name + "]");
            }
            // On lookup, creates a new type and runs setupProperties with the caller's context,
            // owner and model; the result of setupProperties is what the lookup returns, and any
            // failure is wrapped with the registration name.
            factoriesPerId.put(persistentId, (context, modelOwner, model) -> {
                try {
                    return factory.create().setupProperties(context, modelOwner, model);
                } catch (Exception ex) {
                    throw new RuntimeException("UX model type error: unexpected error for [" + name + "]", ex);
                }
            });

            // The server model class is the key for createTypeFromServerModel, so two types
            // editing the same server class cannot both be registered.
            Class<?> serverModelClass = type.getServerModelClass();
            if (factoriesPerServerModelClass.containsKey(serverModelClass)) {
                throw new RuntimeException("UX model type error: duplicated server model class [" + serverModelClass + "] type [" + persistentId + "]");
            }
            // Same creation path as the id entry, kept as a separate lambda so each map holds its
            // own factory.
            factoriesPerServerModelClass.put(serverModelClass, (context, modelOwner, model) -> {
                try {
                    return factory.create().setupProperties(context, modelOwner, model);
                } catch (Exception ex) {
                    throw new RuntimeException("UX model type error: unexpected error for [" + name + "]", ex);
                }
            });
        } catch (Exception ex) {
            // Rewraps every failure, including the duplicate-id and duplicate-class errors thrown
            // above, so those messages reach the caller as the cause of this exception.
            throw new RuntimeException("UX model type error: unexpected error for [" + name + "]", ex);
        }
    }

    /**
     * Hands this repository to a new plugin class processor, which receives the instance itself
     * rather than a copy of its maps.
     */
    public OlapConfPluginClassProcessor createPluginClassProcessor() {
        return new UxModelTypePluginProcessor(this);
    }

    /**
     * Needs a real application context because the check creates every type inside a throwaway
     * session; the session is built by hand and always destroyed in the finally block, whether the
     * checks pass or throw.
     */
    public void assertTypeConsistency(IcCubeServerApplicationContext applicationContext) {
        // A random UUID gives the temporary session an id that does not collide with user
        // sessions.
        String sessionId = UUID.randomUUID().toString();
        // Runs the check as an internal administrator principal with an English locale, so
        // property setup that depends on the user or locale sees one fixed identity.
        OlapPrincipal principal = new OlapInternalPrincipal("icCube", "administrator", Locale.ENGLISH);
        // Passing false builds an ordinary session-bound engine context rather than a session-less
        // one.
        boolean sessionLess = false;
        OlapEngineSessionContext engineSessionContext = new OlapEngineSessionContext(applicationContext.getOlapEngineApplicationContext(), sessionLess, sessionId, principal);
        IcCubeServerSessionContext sessionContext = new IcCubeServerSessionContext(applicationContext, null, sessionId, engineSessionContext);
        try {
            // The request id is typed UNKNOWN because no real client request drives this check.
            OlapRequestId queryId = OlapRequestId.next(OlapRequestType.UNKNOWN);
            // Only the API (UX) and the request id are filled in; the other request fields are
            // left null since no client call backs this request.
            UxServerRequest request = new UxServerRequest(UxApi.UX, null, null, null, queryId, null, null);
            UxServerRequestContext requestContext = new UxServerRequestContext(sessionContext, request);
            // Overrides the services property setup may reach for: text lookup is pinned to the
            // English UX service, and model conversions are routed back into this repository so
            // nested types resolve against the same registry.
            UxQueryContext context = new UxQueryContext(requestContext) {
                @Override
                public UxBabylonService getUxBabylonService() {
                    return UxBabylonService.ENGLISH(UxApi.UX); // MUST match UxServerRequest
                }

                @Override
                public UxModeTypeRepository getUxModelTypeRepository() {
                    return UxModeTypeRepository.this;
                }

                @Override
                public UxModelConverter getUxModelConverterFromServerModel(@Nullable Object modelOwner, Object model) {
                    // Resolves the type by the server model's runtime class and wraps it in a
                    // converter, which is how nested MODEL properties find their own types during
                    // setup.
                    UxModelType type = UxModeTypeRepository.this.createTypeFromServerModel(this, modelOwner, model);
                    return new UxModelConverter(type);
                }

                @Override
                public UxModelConverter getUxModelConverterFromUiModel(UxModel model) {
                    // Resolves the type by the persistent id carried in the UI model, mirroring
                    // createTypeFromUiModel.
                    UxModelType type = UxModeTypeRepository.this.createTypeFromUiModel(this, model);
                    return new UxModelConverter(type);
                }
            };
            // Iterates the per-id map, so each catalogue type and any automodel type generated
            // before this call is checked once; the first mismatch throws and skips the rest.
            for (TypeFactoryEx factory : factoriesPerId.values()) {
                assertTypeConsistency(context, factory);
            }
        } finally {
            // Releases the temporary session even when a type fails the check.
            sessionContext.onDestroyed();
        }
    }

    /**
     * Creates the type with no owner and no model, so only the declared property list and its type
     * pairs are checked, never actual values.
     */
    private void assertTypeConsistency(UxQueryContext context, TypeFactoryEx factory) {
        UxModelType<?> type = factory.create(context, null, null);
        List<UxModelProperty> properties = type.getProperties();
        for (UxModelProperty property : properties) {
            assertTypePropertyConsistency(context, type, property);
        }
    }

    /**
     * Each UI field kind accepts a fixed set of server Java types; most cases compare classes with
     * ==, so only the exact class passes, while the isAssignableFrom cases also accept subtypes.
     */
    private void assertTypePropertyConsistency(UxQueryContext context, UxModelType<?> type, UxModelProperty property) {
        Class<?> serverType = property.getServerType();
        UxFieldType uiType = property.getUiType();
        UxFieldKind uiKind = uiType.getKind();
        switch (uiKind) {
            case ACTIONABLE:
                // ACTIONABLE accepts any enum type or String.
                if (!serverType.isEnum() && serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case AVATAR:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case BOOLEAN:
                // BOOLEAN accepts the primitive and its wrapper, so a property typed boolean or
                // Boolean both pass.
                if (serverType != Boolean.class && serverType != boolean.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case COLUMN_DEFS:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case CELL_PROPERTIES:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case DATE:
                // DATE requires the Joda LocalDateTime class exactly; a java.time date type is
                // reported as a mismatch.
                if (serverType != LocalDateTime.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case DIM_MAPPINGS:
                // no server type check
                break;
            case DIRECTORY:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case ENUM:
                // ENUM accepts any enum, Locale or a subclass of it, or String; String is final,
                // so that test is equality in effect.
                if (!serverType.isEnum() && !Locale.class.isAssignableFrom(serverType) && !String.class.isAssignableFrom(serverType)) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case FILE:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case GROUPED_ENUM:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case INTEGER:
                // INTEGER accepts int or Integer; a long or Long property here fails and belongs
                // under LONG.
                if (serverType != Integer.class && serverType != int.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case JAVA:
            case JAVASCRIPT:
            case JSON:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case LONG:
                if (serverType != Long.class && serverType != long.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case MDX:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case MODEL:
                // MODEL accepts any reference type that is not an array, Collection or Map; for
                // example, a plain bean class passes, while a List property fails and belongs
                // under MODELS.
                if (serverType.isPrimitive() || serverType.isArray()
                        || Collection.class.isAssignableFrom(serverType)
                        || Map.class.isAssignableFrom(serverType)) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case MODELS:
                // MODELS requires List or a subtype; for example, ArrayList passes, but Set or
                // Collection fails because neither is assignable to List.
                if (!List.class.isAssignableFrom(serverType)) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case PASSWORD:
                // PASSWORD needs the CdPassword wrapper exactly, whereas PASSWORD_HASH below takes
                // a plain String.
                if (serverType != CdPassword.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case PASSWORD_HASH:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case RADIO:
                if (!serverType.isEnum() && serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case ROLE_APPLICATIONS:
                // The ROLE_* kinds each require one exact definition type via ==, so a property
                // declared as an implementing class instead of the listed type fails.
                if (serverType != OlapRoleApplicationsDefinition.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case ROLE_SCHEMAS:
                if (serverType != IOlapRoleSchemasDefinition.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case ROLE_AI:
                if (serverType != IOlapRoleAIDefinition.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case ROLE_DASHBOARDS:
                if (serverType != IOlapRoleDashboardsDefinition.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case ROLE_DOCS:
                if (serverType != IOlapRoleDocsDefinition.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case SQL:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case STRING:
                // STRING accepts String plus four builder identifier or column-reference classes,
                // all by exact class.
                if (serverType != String.class
                        && serverType != OlapBuilderTypeUIXmlIdentifier.class
                        && serverType != OlapBuilderTabularDataXmlIdentifier.class
                        && serverType != OlapBuilderCubeXmlIdentifier.class
                        && serverType != OlapBuilderDataColumnRef.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case CHECKBOXES:
                // CHECKBOXES has the same List rule as MODELS.
                if (!List.class.isAssignableFrom(serverType)) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case STRINGS:
            case STRINGS_DUPLICATED:
                // STRINGS and STRINGS_DUPLICATED accept any List or the tabular-data identifiers
                // class exactly.
                if (!List.class.isAssignableFrom(serverType) && serverType != OlapBuilderTabularDataXmlIdentifiers.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case TABLE_NAME:
                // TABLE_NAME uses isAssignableFrom, so subclasses of the tabular-data identifier
                // pass here even though STRING only accepts that class itself.
                if (!OlapBuilderTabularDataXmlIdentifier.class.isAssignableFrom(serverType)) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case TEXT:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case URL:
                if (serverType != String.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            case VALIDATION:
                // VALIDATION properties must be typed UxValidationResult exactly.
                if (serverType != UxValidationResult.class) {
                    onError(type, property, serverType, uiKind);
                }
                break;
            default:
                // Any UxFieldKind without a case above lands here, so adding a new kind makes the
                // consistency check throw until a case is written for it.
                throw new RuntimeException("UX model type error: unexpected property type [" + uiKind + "]");
        }
    }

    /**
     * Always throws; for example, a BOOLEAN property named flag typed String in a type
     * FooModelType gives "UX model type [FooModelType] error: unexpected BOOLEAN property [flag]
     * type [String]".
     */
    private static void onError(UxModelType<?> type, UxModelProperty property, Class<?> serverType, UxFieldKind uiKind) {
        throw new RuntimeException("UX model type [" + type.getClass().getSimpleName() + "] error: unexpected " + uiKind + " property [" + property.getName() + "] type [" + serverType.getSimpleName() + "]");
    }

    /**
     * Looks the type up by the persistent id stored in the UI model and builds it with no owner or
     * server model; the cast to T is unchecked, so a wrong T only fails where the caller uses the
     * result.
     */
    public <T extends UxModelType> T createTypeFromUiModel(UxQueryContext context, UxModel model) {
        String persistentId = model.getTypePersistentId();
        TypeFactoryEx factory = factoriesPerId.get(persistentId);
        if (factory == null) {
            // An id with no registered type, for example one from an unregistered plugin type, is
            // an error rather than a null result.
            throw new RuntimeException("UX model type error: missing type for id [" + persistentId + "]");
        }
        return (T) factory.create(context, null, null);
    }

    /**
     * Uses the model's runtime class, so the model must be non-null and its exact class, not a
     * supertype, must be registered or be a UxAutomodel.
     */
    public <T extends UxModelType> T createTypeFromServerModel(UxQueryContext context, @Nullable Object modelOwner, Object model) {
        Class<?> clazz = model.getClass();
        return createTypeFromServerModelClass(context, clazz, modelOwner, model);
    }

    /**
     * Builds a type for a class with no owner and no instance; with a null model the UxAutomodel
     * fallback is never taken, so an unregistered class always throws here.
     */
    public <T extends UxModelType> T createTypeFromServerModelClass(UxQueryContext context, Class<?> clazz) {
        return createTypeFromServerModelClass(context, clazz, null, null);
    }

    /**
     * Resolution order: an exact-class factory first, then automodel generation if the instance
     * implements UxAutomodel, otherwise an error naming the class.
     */
    public <T extends UxModelType> T createTypeFromServerModelClass(UxQueryContext context, Class<?> clazz, @Nullable Object modelOwner, @Nullable Object model) {
        TypeFactoryEx factory = factoriesPerServerModelClass.get(clazz);
        if (factory == null) {
            // Generation registers the new type, so later lookups for the same class find it in
            // the map and do not generate it again.
            if (model instanceof UxAutomodel) {
                return createUxModelFromProperties(context, modelOwner, model);
            }
            throw new RuntimeException("UX model type error: missing type for class [" + clazz.getName() + "]");
        }
        return (T) factory.create(context, modelOwner, model);
    }

    /**
     * Generates and registers a type for the model's class, then builds it, all under LOCK so
     * concurrent generations do not interleave their map writes.
     */
    private <T extends UxModelType> T createUxModelFromProperties(UxQueryContext context, @Nullable Object modelOwner, @NotNull Object model) {
        UxModelType type;
        synchronized (LOCK) {
            // The fully qualified class name serves as the persistent id, so it cannot collide
            // with catalogue ids unless a catalogue type uses the same string.
            String name = model.getClass().getName();
            TypeFactoryEx instance = createUxModel(model, name);
            // put overwrites any existing entry for the same name or class, so a second generation
            // for that class replaces the earlier factory in both maps.
            factoriesPerId.put(name, instance);
            factoriesPerServerModelClass.put(model.getClass(), instance);
            type = instance.create(context, modelOwner, model);
        }
        return (T) type;
    }

    /**
     * Builds a factory bound to this particular model instance: its property list is read once
     * here, and every type it creates sets itself up against this same instance.
     */
    private static TypeFactoryEx createUxModel(Object model, String uxName) {
        // Collects all declared properties of the model's class; a class with none cannot produce
        // a form and is rejected.
        List<CdProperty> properties = CdPropertyHelper.getAllDeclaredPropertiesAsList(model.getClass());
        if (properties.isEmpty()) {
            throw new RuntimeException("Can not create a UxModel from an empty model " + model.getClass().getName());
        }
        // The factory's own owner and model arguments are not used: each call builds a new
        // anonymous type named uxName for the model's class and sets it up with a null owner and
        // the captured instance.
        return (context, modelOwner, fakeModel) -> {
            UxModelType modelType = new UxModelType(uxName, model.getClass()) {
                @Override
                protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable Object fakeModel) {
                    // Accepts a null model or this exact captured instance (identity, not equals);
                    // any other object, even of the same class, is reported as an inconsistency.
                    if (fakeModel != null && fakeModel != model) {
                        throw new RuntimeException("Inconsistency issue " + model.getClass().getName() + " -> " + fakeModel.getClass().getName());
                    }
                    properties.forEach(property -> {
                        // Each property gets the default field type derived from the property and
                        // the captured model, and its UI visibility, read-only and mandatory flags
                        // are copied from the property's own settings.
                        UxFieldTypeInfo type = UxModelType.getDefaultFieldType(context, property, null, model);
                        addProperty(context, property, type, property.isVisibleInUi(), property.isReadOnlyInUi(), property.isMandatoryInUI());
                    });
                }

                // Delegates to the base class unchanged, so empty server models for generated
                // types are built the same way as for any other type.
                @Override
                public Object createEmptyServerModel() {
                    return super.createEmptyServerModel();
                }
            };
            // Setup always receives the captured instance, so the identity check in
            // doSetupProperties passes on this path.
            modelType.setupProperties(context, null, model);
            return modelType;
        };
    }

    /**
     * Plain no-argument factory used by register; it is called once at registration as a probe and
     * again on every lookup, so it must return a new instance each time.
     */
    public interface TypeFactory {
        UxModelType create();
    }

    /**
     * Internal factory stored in both maps; each call returns a type already set up with the given
     * context, owner and model, any of which may be null except the context.
     */
    @FunctionalInterface
    private interface TypeFactoryEx {
        UxModelType create(UxQueryContext context, @Nullable Object modelOwner, @Nullable Object model);
    }
}
