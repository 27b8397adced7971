/*
 * Base for builder queries that work on one persistent schema, identified by schemaId.
 * executeQuery binds that schema on the query context before the subclass body runs, then maps
 * builder exceptions to error or validation replies in the same way as its parent. Replies are
 * decorated with the schema id, the schema-scoped use cases with any extra navigation tree, and
 * the builder apps. Shared helpers find tables and views, build discovered tables through a
 * data-source connection, answer model-type questions for the context, and convert wizard steps
 * and validations into UI definitions.
 */
package rallemex.iccube.ux.builder;

import rallemex.common.exception.CdError;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.errors.OlapBuilderErrorsException;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.builder.ux.meta.UxBuilderMetaInfo;
import rallemex.iccube.builder.ux.meta.common.model.UxModelPropertyFilter;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardStep;
import rallemex.iccube.builder.ux.meta.common.wizard.UxBuilderWizardValidation;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceType;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateDataSourceWizard;
import rallemex.iccube.builder.ux.meta.datasource.wizard.UxBuilderCreateTypedDataSourceWizard;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderCreateDataTableWizard;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderDataSourceTableNamesForm;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxResultDockName;
import rallemex.iccube.ux.UxResultDockType;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.model.UxBuilderTableReference;
import rallemex.iccube.ux.builder.model.UxExtraNavigationTree;
import rallemex.iccube.ux.builder.queries.datatable.analyse.UxTableAnalyseExQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTableBrowseExQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.create.discover.UxDiscoverDataTablesQueryMeta;
import rallemex.iccube.ux.builder.queries.revisions.UxSchemaDefRevisionsQueryMeta;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefStep;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDefValidation;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.field.UxHelpText;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayloadWarning;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationSynopsis;
import rallemex.iccube.ux.console.queries.init.UxConsoleInitDataQuery;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class UxSchemaBuilderQuery extends UxBuilderQuery {
  /**
   * The schema this query acts on; it is used for context setup, use-case info, navigation, and
   * every action and use case built here.
   */
  protected final UxSchemaId schemaId;

  protected UxSchemaBuilderQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
    super(meta, requestId);
    this.schemaId = schemaId;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // This must come before the subclass body, which works on the schema bound here; it sits
    // outside the try, so its exceptions are not mapped to replies.
    queryContext.setupPersistentSchema(schemaId);
    try {
      UxReply reply = executeQueryForPersistentSchema(queryContext);
      return reply;
    }
    catch (UxBuilderSchemaServiceException expected) {
      OlapLoggers.UX_REQUEST.error("[UX] service error", expected);

      // Service failures, including the wizard checks further down, reach the client as a plain
      // error reply.
      return UxReply.error(queryContext, expected.error());
    }
    catch (OlapBuilderErrorsException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] builder error(s)", ex);

      // All collected builder errors become one validation result.
      return UxReply.validationErrors(
        UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(), ex.getErrors()));
    }
    catch (OlapBuilderErrorException ex) {
      OlapLoggers.UX_REQUEST.error("[UX] builder error", ex);

      // A single builder error is cast to CdError and wrapped as a one-entry validation result.
      return UxReply.validationErrors(
        UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(), (CdError) ex.getError()));
    }
  }

  @Override
  protected void attachUseCaseAdditionalInfo(UxQueryContext queryContext, UxPayloadReply reply) {
    // Every payload reply gets the schema id as use-case additional info, whether or not it has a
    // use case.
    reply.withUseCaseAdditionalInfo(schemaId.asUseCaseAdditionalInfo());
  }

  @Override
  protected void attachUseCases(UxQueryContext queryContext, UxPayloadReply reply) {
    // UI metadata for use-cases and extra navigation
    UxUseCase currentUseCase = reply.currentUseCase();
    // This stays null when there is no current use case or when its setup throws.
    UxExtraNavigationTree extraNavigation = null;
    // With no current use case, nothing is attached, not even the use-case list.
    if (currentUseCase != null) {
      try {
        // The reply's semantic-layer and measures navigation flags are passed on to the use case
        // that builds the tree.
        extraNavigation = currentUseCase.setupExtraNavigation(queryContext, schemaId,
          reply.isCurrentUseCaseWithSemanticLayerExtraNavigation(), reply.isCurrentUseCaseWithMeasuresExtraNavigation());
      }
      catch (RuntimeException useCaseEX) {
        OlapLoggers.UX_REQUEST_BUILDER.error(
          "[ux.builder] extra navigation setup [" + currentUseCase.id() + "] error", useCaseEX);

        UxBabylonService babylon = queryContext.getUxBabylonService();
        String information = babylon.translate("builder.extraNavigationSetupError", currentUseCase.caption());

        // The revisions use case goes with the warning. If building it also throws, the error is
        // logged and the warning is sent with a null use case.
        UxUseCase revisions = null;
        try {
          revisions = UxSchemaDefRevisionsQueryMeta.createUseCase(queryContext, schemaId, false);
        }
        catch (RuntimeException revisionsEX) {
          OlapLoggers.UX_REQUEST_BUILDER.error(
            "[ux.builder] revisions use-case setup error [" + currentUseCase.id() + "] error", revisionsEX);
        }
        // No warning is added when the reply is itself for the schema definition revisions.
        if (!reply.isForSchemaDefRevisions()) {
          reply.withWarning(new UxReplyPayloadWarning(information, revisions));
        }
      }

      // This runs whether or not navigation setup failed, so the use-case list is always sent once
      // a current use case exists.
      List<UxUseCase> useCases = UxConsoleInitDataQuery.setupBuilderUseCases(queryContext, schemaId);
      reply.withUseCases(null, useCases, extraNavigation);
    }
  }

  @Override
  protected void attachApps(UxQueryContext queryContext, UxPayloadReply reply) {
    // Apps depend on hasUseCase(), which is a different check from the currentUseCase test that
    // attachUseCases uses.
    if (reply.hasUseCase()) {
      reply.withApps(UxConsoleInitDataQuery.setupApps(queryContext, UxAppType.builder));
    }
  }

  /**
   * Builds a table named tableName inside the named existing data source and fills its columns by
   * opening a connection to that source. The cast needs createEmptyDiscoverTable to return an
   * OlapBuilderBaseDataTable.
   */
  protected static IOlapBuilderDataTableDef createDiscoveredTable(UxQueryContext context, UxBuilderSchemaLock lock,
                                                                  UxBuilderSchema schema, String dataSourceName, String tableName) {
    IOlapBuilderDataSource dataSource = schema.getExistingDataSource(lock, dataSourceName);
    IOlapBuilderDataTableDef table = dataSource.createEmptyDiscoverTable(tableName);
    table.setDataSource(dataSource);

    discoverAndSelectAllColumns(context.asRuntimeContext(), dataSource, (OlapBuilderBaseDataTable) table);
    return table;
  }

  /**
   * With tableName set, this returns the data table and never looks at the view. Otherwise it
   * returns the view named viewName, even if that name is null. A null result means not found, and
   * replyTabularDataNotFound builds the matching error for that case.
   */
  protected static IOlapBuilderTabularDataDef getTabularData(UxBuilderSchemaLock lock, UxBuilderSchema schema,
                                                             @Nullable UxBuilderTablePathName tableName, @Nullable String viewName) {
    IOlapBuilderTabularDataDef data;
    if (tableName != null) {
      UxBuilderTableReference table = schema.getDataTable(lock, tableName);
      if (table != null) {
        // The reference holds the table and its data source separately, so the source is set on
        // the table before the table is returned.
        table.table.setDataSource(table.dataSource);

        data = table.table;
      }
      else {
        data = null;
      }
    }
    else {
      data = schema.getDataViewByName(lock, viewName);
    }
    return data;
  }

  /**
   * The error message follows whichever name was given, with the table checked first: "table" plus
   * the table name, else "view" plus the view name, else "table|view" plus "<null>".
   */
  protected static UxReply replyTabularDataNotFound(UxQueryContext context, @Nullable UxBuilderTablePathName tableName,
                                                    @Nullable String viewName) {
    if (tableName != null) {
      return UxReply.error(context,CdError.create(
        UxErrorCode.BUILDER_MODEL_NOT_FOUND_EX, "table", tableName.getTableName()));
    }
    if (viewName != null) {
      return UxReply.error(context,CdError.create(
        UxErrorCode.BUILDER_MODEL_NOT_FOUND_EX, "view", viewName));
    }
    return UxReply.error(context,CdError.create(
      UxErrorCode.BUILDER_MODEL_NOT_FOUND_EX, "table|view", "<null>"));
  }

  /**
   * Registers a callback that the context queries with string keys while it sets up model types
   * for a data table. NAME_WRITE returns nameWRITE. INCR_LOAD and PARTITIONING are read from the
   * schema under the lock each time they are asked. Any other key returns false.
   */
  protected void setModelTypesSetupInfoForDataTable(UxQueryContext context, UxBuilderSchemaLock lock, UxBuilderSchema schema,
                                                    boolean nameWRITE) {
    context.setModelTypeSetupInfo((question) -> {
      if (question.equals("NAME_WRITE")) {
        return nameWRITE;
      }
      if (question.equals("INCR_LOAD")) {
        return schema.incrLoadActive(lock);
      }
      if (question.equals("PARTITIONING")) {
        return schema.useFactPartitioning(lock);
      }
      // default
      return false;
    });
  }

  /**
   * This is the view variant: only NAME_WRITE is answered from the argument. Every other key,
   * including INCR_LOAD and PARTITIONING, returns false.
   */
  protected void setModelTypesSetupInfoForDataView(UxQueryContext context, UxBuilderSchemaLock lock, UxBuilderSchema schema,
                                                   boolean nameWRITE) {
    context.setModelTypeSetupInfo((question) -> {
      if (question.equals("NAME_WRITE")) {
        return nameWRITE;
      }
      // default
      return false;
    });
  }

  /// Wizard

  protected UxWizardDefStep setupWizardStepUI(UxQueryContext context, UxBuilderWizardStep step) {
    // There is no lock or parent model here, so both reach the model conversion as null.
    return setupWizardStepUI(context, null, null, step);
  }

  /**
   * Converts a server wizard step into its UI definition. The step id is also the caption's
   * translation key, the description comes from the step's description tag, and the flags and
   * property filter are copied unchanged. If the step has a model, it is converted with the given
   * lock and parent model; otherwise modelUI is null.
   */
  protected UxWizardDefStep setupWizardStepUI(UxQueryContext context,
                                              @Nullable UxBuilderSchemaLock lock,
                                              @Nullable Object parentServerModel,
                                              UxBuilderWizardStep step) {
    UxBabylonService babylon = context.getUxBabylonService();
    String id = step.getId();
    String caption = babylon.translate(id);
    UxHelpText description = babylon.translateWizardDescription(step.getActualDescriptionTag());
    boolean optional = step.isOptional();
    boolean validate = step.isValidate();
    boolean autoNext = step.isAutoNext();
    boolean modelHideFieldName = step.isModelHideFieldName();
    boolean modelFullWidth = step.isModelFullWidth();
    Object model = step.getModel();
    UxModelPropertyFilter modelProps = step.getModelProps();
    UxModel modelUI;
    if (model != null) {
      modelUI = context.convertToUxModel(-1, lock, parentServerModel, model, modelProps, null);
    }
    else {
      modelUI = null;
    }
    List<UxAction> actions = new ArrayList<>();
    // Only the table-discovery step gets actions: discover, analyse and browse, all for the data
    // source named in the step's form. The model is cast to that form, so this step must carry
    // one.
    if (step.getId().equals("wizard.createDataTable.discoverTables")) {
      String dataSourceName = ((UxBuilderDataSourceTableNamesForm) model).getDataSourceName();

      UxAction discoverTables = UxDiscoverDataTablesQueryMeta.createAction(context, schemaId, dataSourceName);
      UxAction analyseTable = UxTableAnalyseExQueryMeta.createAction(context, schemaId, dataSourceName);
      UxAction browseTable = UxTableBrowseExQueryMeta.createAction(context, schemaId, dataSourceName);
      actions = UxActionUtils.addActions(actions, discoverTables, analyseTable, browseTable);
    }
    return new UxWizardDefStep(id, caption, description, optional, validate, autoNext, modelHideFieldName, modelFullWidth,
      modelUI, modelProps, actions);
  }

  protected UxWizardDefValidation setupWizardValidationUI(UxQueryContext context, UxBuilderWizardValidation validation) {
    return setupWizardValidationUI(context, null, null, validation);
  }

  /**
   * Each step is converted in order with the same lock and parent model, and a null step list
   * gives an empty list. The active step and the use-case title are copied unchanged.
   */
  protected UxWizardDefValidation setupWizardValidationUI(UxQueryContext context,
                                                          @Nullable UxBuilderSchemaLock lock,
                                                          @Nullable Object parentServerModel,
                                                          UxBuilderWizardValidation validation) {
    List<UxWizardDefStep> stepsUI = new ArrayList<>();
    List<UxBuilderWizardStep> steps = validation.getSteps();
    if (steps != null) {
      for (UxBuilderWizardStep step : steps) {
        stepsUI.add(setupWizardStepUI(context, lock, parentServerModel, step));
      }
    }
    String useCaseTitle = validation.getUseCaseTitle();
    return new UxWizardDefValidation(validation.getActiveStep(), stepsUI, useCaseTitle);
  }

  /**
   * Looks up the type chosen in the wizard by name in the builder meta info. A missing name or an
   * unknown type throws UxBuilderSchemaServiceException, which executeQuery turns into an error
   * reply.
   */
  protected UxBuilderDataSourceType setupCreateDataSourceWizardTypeFromUI(UxQueryContext context,
                                                                          UxBuilderCreateDataSourceWizard wizard) {
    String dataSourceTypeName = wizard.getDataSourceTypeName();
    if (dataSourceTypeName == null) {
      throw new UxBuilderSchemaServiceException(CdError.create(
        UxErrorCode.BUILDER_DS_WIZARD_ERROR, "missing data source type"));
    }
    UxBuilderMetaInfo meta = context.getBuilderMetaInfo();
    UxBuilderDataSourceType dataSourceType = meta.getDataSourceType(dataSourceTypeName);
    if (dataSourceType == null) {
      throw new UxBuilderSchemaServiceException(CdError.create(
        UxErrorCode.BUILDER_DS_WIZARD_ERROR, ("unknown data source type [" + dataSourceTypeName + "]")));
    }
    return dataSourceType;
  }

  /**
   * Creates the type-specific wizard from the resolved type and passes it the typed steps exactly
   * as the UI sent them.
   */
  protected UxBuilderCreateTypedDataSourceWizard setupCreateDataSourceTypedWizardFromUI(UxQueryContext context,
                                                                                        UxBuilderCreateDataSourceWizard wizard) {
    UxBuilderDataSourceType dsType = setupCreateDataSourceWizardTypeFromUI(context, wizard);
    UxBuilderCreateTypedDataSourceWizard typedWizard = dsType.createTypedWizard();
    List<UxBuilderWizardStep> typedWizardSteps = wizard.getTypedWizardSteps();
    typedWizard.setSteps(typedWizardSteps);
    return typedWizard;
  }

  /**
   * Only the presence of the name is checked here; resolving it, including unknown names, is left
   * to getExistingDataSource.
   */
  protected IOlapBuilderDataSource setupCreateDataTableWizardDataSourceFromUI(UxQueryContext context,
                                                                              UxBuilderSchemaLock lock,
                                                                              UxBuilderSchema schema,
                                                                              UxBuilderCreateDataTableWizard wizard) {
    String dataSourceName = wizard.getDataSourceName();
    if (dataSourceName == null) {
      throw new UxBuilderSchemaServiceException(CdError.create(
        UxErrorCode.BUILDER_DS_WIZARD_ERROR, "missing data source name"));
    }
    IOlapBuilderDataSource dataSource = schema.getExistingDataSource(lock, dataSourceName);
    return dataSource;
  }

  /**
   * Opens a new connection to the data source and runs discovery with a new error manager. The
   * finally block closes the connection whether open or discovery returned or threw.
   */
  protected static void discoverAndSelectAllColumns(OlapRuntimeContext context, IOlapBuilderDataSource dataSource,
                                                    OlapBuilderBaseDataTable dataTable) {
    IOlapBuilderConnection connection = dataSource.createConnection(context, false);
    try {
      connection.open(context);

      OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager(true);
      discoverAndSelectAllColumns(context, errorManager, connection, dataSource, dataTable);
    }
    finally {
      if (connection != null) {
        connection.close();
      }
    }
  }

  /**
   * Overload for callers that already hold an open connection and an error manager; it does not
   * close the connection. Existing columns are cleared first, so the table ends up with exactly
   * the discovered columns, in discovery order.
   */
  protected static void discoverAndSelectAllColumns(OlapRuntimeContext context, OlapBuilderErrorManager errorManager,
                                                    IOlapBuilderConnection connection, IOlapBuilderDataSource dataSource,
                                                    OlapBuilderBaseDataTable dataTable) {
    dataTable.setDataSource(dataSource);
    dataTable.clearColumns();

    List<IOlapBuilderDataColumnDef> columns = dataTable.discoverAllColumns(context, connection, errorManager);
    for (IOlapBuilderDataColumnDef column : columns) {
      // Columns with an unsupported database type are still added but left unselected; every other
      // column keeps the selection discovery gave it.
      if (column.getType() == OlapBuilderInputType.DB_TYPE_UNSUPPORTED) {
        column.setSelected(false);
      }
      dataTable.addColumn(column);
    }
  }

  /**
   * This is the measure-group variant: NAME_WRITE, NAME_WRITEc and MEASURE_FAST return the values
   * captured when the callback is registered, and any other key returns false.
   */
  protected void setModelTypesSetupInfoForMeasureGroup(UxQueryContext context, UxBuilderSchemaLock lock,
                                                       UxBuilderSchema schema, boolean nameWRITE, boolean nameWRITEc,
                                                       boolean measureFast) {
    context.setModelTypeSetupInfo((question) -> {
      if (question.equals("NAME_WRITE")) {
        return nameWRITE;
      }
      if (question.equals("NAME_WRITEc")) {
        return nameWRITEc;
      }
      if (question.equals("MEASURE_FAST")) {
        return measureFast;
      }
      // default
      return false;
    });
  }

  /**
   * Runs best-effort column solving on each view of the schema, reading the schema definition
   * under the lock for each view; false is passed as the first argument.
   */
  protected static void solveViewsForFactsMappings(UxBuilderSchemaLock lock, UxBuilderSchema schema) {
    schema.forEachView(lock, (view) -> {
      OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(false, schema.getDefinition(lock), view);
    });
  }

  protected static UxValidationSynopsis createSynopsisForValidation(UxQueryContext context, UxBuilderSchema schema) {
    UxBabylonService babylon = context.getUxBabylonService();
    // The caption and the message come from two fixed translation keys.
    String caption = babylon.translate("schemaValidationCaption");
    String message = babylon.translate("schemaValidationMessage");
    return new UxValidationSynopsis(caption, message);
  }

  protected static UxResultDockName createDockNameForValidation(UxBuilderSchema schema) {
    // The schema name fills both name slots, and the dock type is set to schema validation.
    return new UxResultDockName(UxResultDockType.SCHEMA_VALIDATION, schema.getName(), schema.getName());
  }
}
