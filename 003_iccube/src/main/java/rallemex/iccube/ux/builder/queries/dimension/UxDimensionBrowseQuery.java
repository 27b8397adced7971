/*
 * Serves a browse of one dimension of a persistent builder schema by loading a small temporary
 * OLAP schema holding only that dimension and the data it needs. executeQueryForPersistentSchema
 * removes the schema's definition from the service, reads a clone, and calls setupFakeSchema
 * inside the read callback. setupFakeSchema resolves the dimension's tabular data plus any enabled
 * localization and colors tables, groups their underlying tables by data source, builds a schema
 * definition from them and loads it. The loaded schema is cached in the session under its uuid,
 * which then serves as the tree id for the first browse action and tree fetch; load errors become
 * a validation-error reply.
 */
package rallemex.iccube.ux.builder.queries.dimension;

import rallemex.common.collection.CdSetList;
import rallemex.iccube.builder.OlapBuilderReferenceSolver;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.factory.schema.OlapBuilderSchemaDefFactory;
import rallemex.iccube.builder.model.def.IOlapBuilderColorsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.colors.OlapBuilderColors;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderStatisticalDimension;
import rallemex.iccube.builder.model.impl.localization.OlapBuilderLocalization;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderViewCycleDetector;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.contextual.OlapContextualBigException;
import rallemex.iccube.contextual.OlapContextualError;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.command.builtin.OlapEngineOfflineMode;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.eval.function.OlapFunctionRepository;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.localization.OlapSchemaLocalization;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.ux.UxResultDockName;
import rallemex.iccube.ux.UxResultDockType;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.utils.UxUtils;
import rallemex.iccube.ux.common.validation.UxValidationResult;
import rallemex.iccube.ux.mdx.queries.browser.result.UxSchemaBrowsingTree;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class UxDimensionBrowseQuery extends UxSchemaBuilderQuery {

  /**
   * Unique name of the dimension to browse; used to find its definition and, as a plain name, to
   * label the result dock.
   */
  private final UxBuilderDimensionUniqueName dimensionName;

  public UxDimensionBrowseQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId,
      UxBuilderDimensionUniqueName dimensionName) {
    super(meta, requestId, schemaId);
    this.dimensionName = dimensionName;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    service.removeSchemaDefinition(schemaId);
    OlapSchemaFactoryInfo info = service.getSchemaShortInfo(schemaId, false);
    // The real schema's XML file is read before the callback and handed to the temporary schema's
    // factory and load parameters.
    File xmlFile = info.getFile();
    // A clone is read rather than the schema itself; whatever the callback returns becomes this
    // query's reply.
    return service.readSchemaClone(schemaId, -1, (lock, schema) -> {
      // The plain dimension name is passed for both text arguments of the dock name.
      UxResultDockName dockName = new UxResultDockName(UxResultDockType.DIMENSION_BROWSE, dimensionName.getDimensionName(), dimensionName.getDimensionName());
      try {
        OlapSchema fakeSchema = setupFakeSchema(queryContext, lock, schema, xmlFile);
        // This uuid is the key setupFakeSchema used for the session cache, and it becomes the tree
        // id for the browse action and tree fetch.
        String treeId = fakeSchema.getUuid();
        // The loaded schema's own name, not the builder dimension name, is what the browse action
        // and the tree fetch receive as the dimension name.
        String schemaDimensionName = fakeSchema.getName();
        UxAction browse = UxBrowseSchemaDimensionQueryMeta.createAction(queryContext, schemaId, schemaDimensionName, treeId);
        UxSchemaBrowsingTree iTree = UxBrowseSchemaDimensionQuery.fetchTree(queryContext, fakeSchema, treeId, schemaDimensionName, null);
        return UxReply.actionSuccess(new UxDimensionBrowse(dimensionName.getDimensionName(), fakeSchema.getUuid(), browse, iTree), dockName);
      }
      catch (OlapContextualBigException ex) {
        OlapLoggers.BUILDER.error("[builder] validation error(s)", ex);
        List<? extends OlapContextualError> exErrors = ex.getErrors();
        UxValidationResult errors = UxUtils.setupValidationResult(queryContext, queryContext.getOlapBabylonService(), exErrors);
        return UxReply.validationErrors(errors);
      }
    });
  }

  /**
   * Every definition is read through the schema lock. Steps run in order: resolve up to three
   * tabular data sources, solve view columns best-effort, solve references and collect tables per
   * data source and all views, assemble the schema definition, load it with builder executors set
   * up around the load, resolve localization keys, then cache it in the session.
   */
  private OlapSchema setupFakeSchema(UxQueryContext context, UxBuilderSchemaLock lock, UxBuilderSchema schema, File xmlFile) throws OlapContextualBigException {
    IOlapBuilderSchemaDef schemaDef = schema.getDefinition(lock);
    IOlapBuilderDimensionDef dimensionDef = schema.getExistingDimension(lock, dimensionName);
    IOlapBuilderLocalizationDef localizationDef = schema.getLocalization(lock);
    IOlapBuilderColorsDef colorsDef = schema.getColors(lock);
    OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager(true);
    OlapBuilderReferenceSolver solver = OlapBuilderSchemaMain.createReferenceSolver(errorManager, schemaDef);
    // Statistical dimensions get no tabular data, so nothing from a data table is pulled in for
    // them; other dimensions look up their data table id through the solver.
    IOlapBuilderTabularDataDef dimensionTabularData = dimensionDef instanceof OlapBuilderStatisticalDimension ? null : solver.getTabularData(dimensionDef.getDataTableId());
    IOlapBuilderTabularDataDef localizationDefTabularData;
    // Localization tables are used only when a localization definition exists, is enabled and
    // names a data table; any other case leaves the value null so the later steps skip it.
    if (localizationDef != null && localizationDef.isEnabled()) {
      String id = localizationDef.getDataTableId();
      if (id != null) {
        localizationDefTabularData = solver.getTabularData(id);
      } else {
        localizationDefTabularData = null;
      }
    } else {
      localizationDefTabularData = null;
    }
    IOlapBuilderTabularDataDef colorsDefTabularData;
    // Same rule as for localization: colors need a definition that is enabled and names a data
    // table.
    if (colorsDef != null && colorsDef.isEnabled()) {
      String id = colorsDef.getDataTableId();
      if (id != null) {
        colorsDefTabularData = solver.getTabularData(id);
      } else {
        colorsDefTabularData = null;
      }
    } else {
      colorsDefTabularData = null;
    }
    // Only data views get their columns solved best-effort here; plain tables skip this step.
    if (dimensionTabularData instanceof OlapBuilderBaseDataView) {
      OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(true, schemaDef, (IOlapBuilderDataViewDef) dimensionTabularData);
    }
    if (localizationDefTabularData instanceof OlapBuilderBaseDataView) {
      OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(true, schemaDef, (IOlapBuilderDataViewDef) localizationDefTabularData);
    }
    if (colorsDefTabularData instanceof OlapBuilderBaseDataView) {
      OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(true, schemaDef, (IOlapBuilderDataViewDef) colorsDefTabularData);
    }
    // Maps each data source to the tables the temporary schema needs from it; the sets drop
    // repeats, e.g. a table reached from both the dimension view and the localization view is
    // added once.
    Map<IOlapBuilderDataSource, Set<IOlapBuilderDataTableDef>> allRequiredDataTables = new HashMap<>();
    if (dimensionTabularData != null) {
      // References are solved before asking for underlying tables, and each of the three sources
      // gets its own new cycle detector.
      dimensionTabularData.solveReferences(solver, new OlapBuilderViewCycleDetector());
      CdSetList<IOlapBuilderDataTableDef> tables = dimensionTabularData.getUnderlyingTables();
      for (IOlapBuilderDataTableDef table : tables) {
        IOlapBuilderDataSource dataSource = table.getDataSource();
        Set<IOlapBuilderDataTableDef> dsTables = allRequiredDataTables.get(dataSource);
        if (dsTables == null) {
          // Creates the set the first time a data source is seen; the assignment inside put leaves
          // dsTables pointing at the new set for the add below.
          allRequiredDataTables.put(dataSource, dsTables = new HashSet<>());
        }
        dsTables.add(table);
      }
    }
    if (localizationDefTabularData != null) {
      localizationDefTabularData.solveReferences(solver, new OlapBuilderViewCycleDetector());
      CdSetList<IOlapBuilderDataTableDef> tables = localizationDefTabularData.getUnderlyingTables();
      for (IOlapBuilderDataTableDef table : tables) {
        IOlapBuilderDataSource dataSource = table.getDataSource();
        Set<IOlapBuilderDataTableDef> dsTables = allRequiredDataTables.get(dataSource);
        if (dsTables == null) {
          allRequiredDataTables.put(dataSource, dsTables = new HashSet<>());
        }
        dsTables.add(table);
      }
    }
    if (colorsDefTabularData != null) {
      colorsDefTabularData.solveReferences(solver, new OlapBuilderViewCycleDetector());
      CdSetList<IOlapBuilderDataTableDef> tables = colorsDefTabularData.getUnderlyingTables();
      for (IOlapBuilderDataTableDef table : tables) {
        IOlapBuilderDataSource dataSource = table.getDataSource();
        Set<IOlapBuilderDataTableDef> dsTables = allRequiredDataTables.get(dataSource);
        if (dsTables == null) {
          allRequiredDataTables.put(dataSource, dsTables = new HashSet<>());
        }
        dsTables.add(table);
      }
    }
    // Every view used by any of the three sources is gathered and handed to the temporary schema
    // through setViews.
    Set<IOlapBuilderDataViewDef> requiredViews = new HashSet<>();
    if (dimensionTabularData != null) {
      requiredViews.addAll(dimensionTabularData.getAllViews());
    }
    if (localizationDefTabularData != null) {
      requiredViews.addAll(localizationDefTabularData.getAllViews());
    }
    if (colorsDefTabularData != null) {
      requiredViews.addAll(colorsDefTabularData.getAllViews());
    }
    // Example: a dimension named Time gives the text "Dimension Time", passed for all three
    // constructor arguments.
    String root = "Dimension " + dimensionDef.getName();
    OlapBuilderSchema fakeSchemaDef = new OlapBuilderSchema(root, root, root);
    fakeSchemaDef.setForFakeSchema(schema.getFactory(), dimensionDef);
    fakeSchemaDef.setSchemaLocalizationFallbackLocale(schemaDef.getSchemaLocalizationFallbackLocale());
    fakeSchemaDef.setMembersUpperLowerCaseStrategy(schemaDef.membersUpperLowerCaseStrategy());
    // A missing localization or colors definition is replaced by a new one built with false, so
    // the temporary schema always has both set.
    if (localizationDef != null) {
      fakeSchemaDef.setLocalization(localizationDef);
    } else {
      fakeSchemaDef.setLocalization(new OlapBuilderLocalization(false));
    }
    if (colorsDef != null) {
      fakeSchemaDef.setColors(colorsDef);
    } else {
      fakeSchemaDef.setColors(new OlapBuilderColors(false));
    }
    fakeSchemaDef.setViews(requiredViews);
    fakeSchemaDef.setLocaleForStringCompare(schemaDef.getLocaleForStringCompare());
    // Each data source is cloned with only the tables collected for it, and the clone, not the
    // original, is added to the temporary schema.
    for (Map.Entry<IOlapBuilderDataSource, Set<IOlapBuilderDataTableDef>> entry : allRequiredDataTables.entrySet()) {
      IOlapBuilderDataSource requiredDataSource = entry.getKey();
      Set<IOlapBuilderDataTableDef> requiredDataTables = entry.getValue();
      IOlapBuilderDataSource clone = requiredDataSource.cloneForDimensionBrowsing(requiredDataTables);
      fakeSchemaDef.addDataSource(clone);
    }
    OlapBuilderSchemaDefFactory fakeSchemaFactory = new OlapBuilderSchemaDefFactory(fakeSchemaDef);
    fakeSchemaFactory.setXmlFile(xmlFile);
    OlapEngineRequestContext engineRequestContext = context.getOlapEngineRequestContext();
    OlapEngineComponent olapEngine = engineRequestContext.getOlapEngineComponent();
    OlapProperties olapProperties = engineRequestContext.getOlapEngineProperties();
    OlapFunctionRepository functionRepository = olapEngine.getFunctionRepository();
    OlapEngineRequestContext olapEngineRequestContext = context.getOlapEngineRequestContext();
    String snapshot = context.getBuilderSnapshot();
    // With a builder snapshot, offline mode is READ and that snapshot is passed; without one,
    // offline mode is OFF and the snapshot argument is null.
    OlapEngineLoadSchemaParams params = new OlapEngineLoadSchemaParams(fakeSchemaFactory.getXmlFile(),
        false, -1, -1, snapshot != null ? OlapEngineOfflineMode.READ : OlapEngineOfflineMode.OFF, snapshot, false);
    OlapSchema fakeSchema;
    try {
      // Builder load executors are set up just before the load and released in the outer finally,
      // so a failed load still releases them.
      olapEngineRequestContext.setupBuilderLoadExecutors(false);
      fakeSchema = OlapBuilderSchemaMain.create(olapEngineRequestContext, params, olapProperties, functionRepository, false, fakeSchemaFactory);
      // Localization post-processing
      Logger logger = olapEngineRequestContext.getLoggers().builder();
      try {
        // Localization keys are resolved only after the schema has been created; the inner finally
        // logs the end message even if resolution throws.
        OlapSchemaLocalization localization = fakeSchema.getLocalization();
        if (logger.isInfoEnabled()) {
          logger.info("[schema] schema [" + fakeSchema.getName() + "] localization post-processing started");
        }
        localization.resolveLocalisationKeys(logger, fakeSchema);
      } finally {
        if (logger.isInfoEnabled()) {
          logger.info("[schema] schema [" + fakeSchema.getName() + "] localization post-processing done");
        }
      }
    } finally {
      olapEngineRequestContext.releaseBuilderLoadExecutors(false);
    }
    // The schema is stored in the session cache under a soft key of its uuid, which the caller
    // then passes on as the tree id.
    context.getSessionContext().addToCache(new IcCubeServerSessionContext.SoftKey(fakeSchema.getUuid()), fakeSchema);
    return fakeSchema;
  }

}
