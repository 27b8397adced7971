/*
 * Applies a completed create-data-table wizard to a schema inside the schema service's writeSchema
 * callback. The wizard is rebuilt from the JSON request values and its data source is resolved.
 * The filled-in typed steps are then handed to that data source's typed wizard, which reports
 * either a list of discovered table names or a single created table. The discovered names replace
 * the data source's discovered tables, while a created table is inserted on its own. In every
 * branch the schema is saved with a text describing the operation, and the reply tells the UI to
 * navigate to the DataTables use case.
 */
package rallemex.iccube.ux.builder.queries.datatable.create;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderCreateDataTableWizard;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderCreateTypedDataTableWizard;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.util.CdCaseInsensitiveHashMap;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.wizarddef.UxWizardDef;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionContinuation;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxSaveDataTableWizardQuery extends UxSchemaBuilderQuery {
  /**
   * This holds the raw wizard value from the "props" parameter, which may be null.
   */
  private final @Nullable Object props;
  /**
   * Both step fields are read with getExistingParameter, and both are passed unchanged to the
   * wizard's JSON setup.
   */
  private final Object stepDefs;
  private final Object stepModels;

  public UxSaveDataTableWizardQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable Object props, Object stepDefs,
                                    Object stepModels) {
    super(meta, requestId, schemaId);
    this.props = props;
    this.stepDefs = stepDefs;
    this.stepModels = stepModels;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) {
    final UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    final int revNumber = -1;
    return service.writeSchema(schemaId, revNumber, (lock, schema) -> {
      setModelTypesSetupInfoForDataTable(queryContext, lock, schema, true);

      // Passes -1 in the position where the validate query passes its active step index.
      final UxBuilderCreateDataTableWizard wizard = UxWizardDef.setupCreateDataTableWizardFromJson(queryContext, props, -1, stepDefs, stepModels);

      final IOlapBuilderDataSource dataSource = setupCreateDataTableWizardDataSourceFromUI(queryContext, lock, schema, wizard);

      // -- create tables from wizard
      final OlapBuilderErrorManager errorManager = new OlapBuilderErrorManager(true);

      // This typed wizard is new from the data source. It gets the user's typed steps so it can
      // read the chosen table names or the table definition from them.
      final UxBuilderCreateTypedDataTableWizard typedWizard = dataSource.setupCreateDataTableWizard();

      typedWizard.setSteps(wizard.getTypedWizardSteps());

      final List<String> discoveredTableNames = typedWizard.getDiscoveredTableNamesFromUI();

      final OlapBuilderBaseDataTable createdTable = typedWizard.getCreatedTableFromUI();

      String operation;
      // The discovered names are checked first. When they are non-null, any created table is
      // ignored.
      if (discoveredTableNames != null) {
        // -- discovered tables
        saveDiscoveredTables(queryContext, errorManager, (OlapBuilderBaseDataSource)dataSource, discoveredTableNames);

        // For names A and B, the operation text is "add table(s): [A, B]".
        operation = "add table(s): " + Arrays.toString(discoveredTableNames.toArray(new String[0]));

      } else if (createdTable != null) {
        // -- created table
        discoverAndSelectAllColumns(queryContext.asRuntimeContext(), dataSource, createdTable);

        // The columns are discovered and selected before the table is inserted under the data
        // source's name.
        schema.insertDataTable(lock, dataSource.getName(), (IOlapBuilderDataTableDef)createdTable);

        operation = "add table: " + createdTable.getName();
      } else {
        // When neither result is present, an error is recorded and the operation text is "n/a".
        // The schema is still saved and navigation is still returned.
        errorManager.addError(OlapBuilderErrorCode.UNEXPECTED_ERROR, "missing wizard table(s)");
        operation = "n/a";
      }


      // The user name and the operation text go with the save.
      service.saveSchemaDef(queryContext.getUserName(), lock, schema, operation);

      final UxActionContinuation continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE,
                                                                         queryContext.getUseCase(UxBuilderUseCaseName.DataTables, schemaId));

      return UxReply.actionSuccess(continuation);
    });
  }

  /**
   * Rebuilds the data source's table list from the requested names. Existing tables are split by
   * isDiscoveredInDataSource into case-insensitive maps. A requested name that matches an existing
   * discovered table reuses that table as-is. Any other requested name gets a new empty discovered
   * table, whose columns are filled through one shared connection. The final list is the requested
   * discovered tables in request order, followed by the created tables. Discovered tables that are
   * not requested are dropped. Example: discovered Sales and Old, created Calc, request [sales,
   * New] gives Sales (reused), New (new), Calc.
   */
  private void saveDiscoveredTables(UxQueryContext context, OlapBuilderErrorManager errorManager, OlapBuilderBaseDataSource dataSource,
                                    List<String> discoveredTableNames) {

    final List<IOlapBuilderDataTableDef> dsTables = dataSource.getTables();

    // -- discovered tables in data source
    final Map<String, IOlapBuilderDataTableDef> dsDiscoveredTables = new CdCaseInsensitiveHashMap();

    // -- created tables in data source
    final Map<String, IOlapBuilderDataTableDef> dsCreatedTables = new CdCaseInsensitiveHashMap();

    for (IOlapBuilderDataTableDef dsTable : dsTables) {
      if (dsTable.isDiscoveredInDataSource()) {
        dsDiscoveredTables.put(dsTable.getName(), dsTable);
      } else {
        dsCreatedTables.put(dsTable.getName(), dsTable);
      }
    }

    for (String discoveredTableName : discoveredTableNames) {
      // A requested name that clashes with a created table, ignoring case, is only recorded as
      // DATATABLE_NAME_DUPLICATED. Processing continues, so both tables end up in the list.
      if (dsCreatedTables.get(discoveredTableName) != null) {
        errorManager.addError(OlapBuilderErrorCode.DATATABLE_NAME_DUPLICATED, discoveredTableName);
      }
    }

    final List<IOlapBuilderDataTableDef> newDiscoveredTables = new ArrayList<>();
    // An empty request opens no connection. It leaves only the created tables, which removes every
    // discovered table.
    if (!discoveredTableNames.isEmpty()) {
      final OlapRuntimeContext rContext = context.asRuntimeContext();
      final IOlapBuilderConnection connection = dataSource.createConnection(rContext, false);
      // The finally block closes the connection even when opening it or discovering columns
      // throws.
      try {
        connection.open(rContext);

        for (String discoveredTableName : discoveredTableNames) {
          IOlapBuilderDataTableDef dsDiscoveredTable = dsDiscoveredTables.get(discoveredTableName);
          if (dsDiscoveredTable == null) {
            dsDiscoveredTable = (IOlapBuilderDataTableDef)dataSource.createEmptyDiscoverTable(discoveredTableName);
            dsDiscoveredTable.setDataSource(dataSource);

            discoverAndSelectAllColumns(rContext, errorManager, connection, dataSource, (OlapBuilderBaseDataTable)dsDiscoveredTable);
          }
          newDiscoveredTables.add(dsDiscoveredTable);
        }
      } finally {
        if (connection != null) {
          connection.close();
        }
      }
    }

    final List<IOlapBuilderDataTableDef> newTables = new ArrayList<>();
    newTables.addAll(newDiscoveredTables);
    newTables.addAll(dsCreatedTables.values());

    dataSource.setTables(newTables);
  }
}
