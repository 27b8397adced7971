/*
 * Builds an OLAP schema from an SPSS data source. It opens a connection and turns each reference
 * mapper into a table and a multi-level dimension. It can also add a statistical dimension and an
 * MDX script. Finally it creates or refreshes the fact table and rebuilds a cube called "Cube",
 * with a Count measure, one SUM measure per measure mapper, and a link from every reference
 * dimension to the fact table. All schema changes go through the write lock handed over by the
 * schema service.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssConnection;
import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssDataSource;
import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssMappers;
import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssMappersOptions;
import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssTable;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewLinksDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPropertyDef;
import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.builder.model.impl.OlapBuilderCube;
import rallemex.iccube.builder.model.impl.OlapBuilderDataViewLinks;
import rallemex.iccube.builder.model.impl.OlapBuilderMeasure;
import rallemex.iccube.builder.model.impl.OlapBuilderScript;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderStatisticalDimension;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyLevel;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.queries.datatable.refresh.UxRefreshTableHelper;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

public class UxCreateSchemaDataSourceQuery extends UxSchemaBuilderQuery {
  private final String dataSourceName;
  
  public UxCreateSchemaDataSourceQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, String dataSourceName) {
    super(meta, requestId, schemaId);
    this.dataSourceName = dataSourceName;
  }

  @Override protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    // Runs inside the schema service's write callback, so every change made by createSchema uses
    // this lock. The schema is saved only when changes were made.
    return service.writeSchema(schemaId, -1, (lock, schema) -> {
      IOlapBuilderDataSource dataSource = schema.getExistingDataSource(lock, dataSourceName);
      // Data sources that are not SPSS are left untouched, yet the reply is still a success.
      if (dataSource instanceof OlapBuilderSpssDataSource) {
        createSchema(queryContext, lock, schema, dataSource, queryContext.asRuntimeContext());
        service.saveSchemaDef(queryContext.getUserName(), lock, schema, "create Schema for " + dataSourceName);
      }
      return UxReply.actionSuccess();
    });
  }

  /**
   * Works in a fixed order: tables, dimensions, statistics script, fact table, cube, links. The
   * link loop at the end depends on dimensions having been built in the same order as refTables.
   */
  public static void createSchema(UxQueryContext queryContext, UxBuilderSchemaLock lock,
                                  UxBuilderSchema schema, IOlapBuilderDataSource<?> dataSource, OlapRuntimeContext runtimeContext) {
    OlapBuilderSpssDataSource ds = (OlapBuilderSpssDataSource) dataSource;
    // A new pool is created on every call, and the connection is looked up in it for this data
    // source.
    OlapBuilderConnectionPool connectionPool = new OlapBuilderConnectionPool();
    OlapBuilderSpssConnection con = (OlapBuilderSpssConnection)connectionPool.getOrCreateOpenedConnection(runtimeContext, ds);
    List<OlapBuilderSpssMappers> refTables = con.getRefTables();
    OlapBuilderSpssMappersOptions options = ((OlapBuilderSpssDataSource)con.getDataSource()).getMapperOptions();
    // Maps each reference mapper to its table so that createDimension and the link loop can find
    // it later.
    Map<OlapBuilderSpssMappers, IOlapBuilderDataTableDef> map = new HashMap<>();
    String cubeName = "Cube";
    // With this option set, the previous cube, every dimension and every table of this data source
    // are removed before rebuilding. Without it, only the items rebuilt below are replaced.
    if (options.clearSchemaOnNew) {
      IOlapBuilderCubeDef existingCube = schema.getCubeByName(lock, cubeName);
      if (existingCube != null) {
        schema.deleteCube(lock, UxBuilderCubeUniqueName.create(existingCube));
      }
      schema.deleteAllDimensions(lock);
      schema.deleteAllTables(lock, ds.getName());
    }
    refTables.forEach(ref -> {
      IOlapBuilderDataTableDef table = createAndAddTable(queryContext, lock, schema, dataSource, ds, ref);
      map.put(ref, table);
    });
    List<OlapBuilderMultiLevelDimension> dimensions = new ArrayList<>();
    // Any existing dimension with the same name is deleted first, so running this again replaces
    // dimensions instead of adding duplicates.
    refTables.forEach(ref -> {
      OlapBuilderMultiLevelDimension dimension = createDimension(options, ref, map.get(ref));
      IOlapBuilderDimensionDef existing = schema.getDimensionByName(lock, dimension.getName());
      if (existing != null) {
        schema.deleteDimension(lock, UxBuilderDimensionUniqueName.create(existing));
      }
      dimensions.add(dimension);
      schema.insertDimension(lock, dimension);
    });
    StringBuilder script = new StringBuilder();
    // Only mappers with associated stats take part. Their dimension names become the members of a
    // single "Stats" dimension, which replaces any earlier one.
    if (options.createStats) {
      List<OlapBuilderSpssMappers> withStats = refTables.stream().filter(OlapBuilderSpssMappers::hasAssociatedStats).collect(Collectors.toList());
      if (!withStats.isEmpty()) {
        String[] stats = withStats.stream().map(OlapBuilderSpssMappers::getDimensionName).toArray(String[]::new);
        OlapBuilderStatisticalDimension statDimension = new OlapBuilderStatisticalDimension("Stats", "default", stats);
        IOlapBuilderDimensionDef existingStats = schema.getDimensionByName(lock, "Stats");
        if (existingStats != null) {
          schema.deleteDimension(lock, UxBuilderDimensionUniqueName.create(existingStats));
        }
        schema.insertDimension(lock, statDimension);
        withStats.forEach(mapper -> {
          // The dimension name here follows the same option as createDimension, so the script
          // refers to the names the dimensions actually received.
          String dimName = options.useVariableAsDimensionName ? mapper.getVariableName() : mapper.getDimensionName();
          mapper.addToMdxScript(script, mapper.getDimensionName(), dimName);
        });
      }
    }
    // The header is inserted only when some mapper wrote script text. An empty script leaves the
    // existing schema script alone.
    if (script.length() != 0) {
      // The header starts with DROP * and defines StatsCalcFun, so the mapper-generated text that
      // follows runs against a cleared set of calculated members.
      script.insert(0, "-- \n"
                       + "-- Drop all calc. members, sets and functions declared at schema/cube levels. \n"
                       + "-- \n"
                       + "\n"
                       + "DROP *\n"
                       + "\n"
                       + "-- \n"
                       + "-- Functions \n"
                       + "-- \n"
                       + "\n"
                       + "CREATE FUNCTION StatsCalcFun(_statsMember, _hier) AS \n"
                       + "    eval( \n"
                       + "       FILTER( DESCENDANTS( _hier.contextMember,,LEAVES) as t, t.currentMember.name = _statsMember.name )\n"
                       + "       ,\n"
                       + "       (_statsMember.hierarchy.defaultMember)\n"
                       + "    )\n"
                       + "-- \n"
                       + "-- Sets. \n"
                       + "-- \n"
                       + "\n"
                       + "-- \n"
                       + "-- Calculated Measures/Members. \n"
                       + "--\n");
      schema.setScript(lock, new OlapBuilderScript(script.toString()), true);
    }
    // The fact table is created after the dimension tables. When it already exists, it is updated
    // through the same helper.
    OlapBuilderSpssMappers factRef = con.getRefData();
    IOlapBuilderDataTableDef factTable = createAndAddTable(queryContext, lock, schema, dataSource, ds, factRef);

    // The cube is removed again here because clearSchemaOnNew may be false, and insertCube below
    // must not meet an existing "Cube".
    IOlapBuilderCubeDef existingCube = schema.getCubeByName(lock, cubeName);
    if (existingCube != null) {
      schema.deleteCube(lock, UxBuilderCubeUniqueName.create(existingCube));
    }
    List<IOlapBuilderMeasureDef> measures = new ArrayList<>();
    // Count is computed over the fact mapper's key column. Each measure mapper then adds a SUM
    // over the fact column whose name equals the mapper's table name.
    measures.add(new OlapBuilderMeasure("Count", OlapAggregationType.COUNT, factTable.lookupSelectedColumn(factRef.getKeyColumnName())));
    List<OlapBuilderSpssMappers> measurMappers = con.getMeasures();
    measurMappers.forEach(mapper -> {
      measures.add(new OlapBuilderMeasure(mapper.getMeasureName(), OlapAggregationType.SUM, factTable.lookupSelectedColumn(mapper.getTableName())));
    });
    OlapBuilderFacts factDef = new OlapBuilderFacts("Default", factTable, measures);
    OlapBuilderCube cube = new OlapBuilderCube(cubeName, factDef);
    schema.insertCube(lock, cube);
    // Index i matches dimensions with refTables because both were filled in the same forEach
    // order. For example, i = 0 joins the first mapper's dimension to its table.
    for (int i = 0; i < dimensions.size(); i++) {
      OlapBuilderMultiLevelDimension dim = dimensions.get(i);
      OlapBuilderSpssMappers refMap = refTables.get(i);
      IOlapBuilderDataTableDef dimTable = map.get(refMap);
      IOlapBuilderDataColumnDef dimCol = dimTable.lookupSelectedColumn(refMap.getKeyColumnName());
      // The fact column used in the link has the same name as the reference table. It is joined at
      // the dimension's last level to that table's key column.
      IOlapBuilderDataColumnDef factCol = factTable.lookupSelectedColumn(refMap.getTableName());
      IOlapBuilderDataViewLinksDef link=
        OlapBuilderDataViewLinks.createLink(OlapBuilderDataViewLinksType.LAST_LEVEL, dimCol, factCol);
      factDef.addLink(dim, link);
    }
  }
  
  /**
   * Reuses the table if the data source already has one with this name and only updates its
   * description. Otherwise it creates an SPSS table and registers it. In both cases the table is
   * refreshed, which fills in the columns that later lookups need.
   */
  @NotNull private static IOlapBuilderDataTableDef createAndAddTable(UxQueryContext queryContext, UxBuilderSchemaLock lock,
                                                                     UxBuilderSchema schema, IOlapBuilderDataSource dataSource,
                                                                     OlapBuilderSpssDataSource ds, OlapBuilderSpssMappers ref) {
    String tableName = ref.getTableName();
    IOlapBuilderDataTableDef table = ds.getTableByName(tableName);
    if (table == null) {
      table = new OlapBuilderSpssTable(tableName, ref.getDescription());
      ds.addTable(table);
    } else {
      table.setDescription(ref.getDescription());
    }
    UxRefreshTableHelper.refresh(queryContext, lock, schema, dataSource, table);
    return table;
  }
  
  private static OlapBuilderMultiLevelDimension createDimension(OlapBuilderSpssMappersOptions options, OlapBuilderSpssMappers ref, IOlapBuilderDataTableDef<?> tableDef) {
    OlapBuilderMultiLevelDimension dim = new OlapBuilderMultiLevelDimension();
    // The dimension name follows the option, but the hierarchy below is always named after the
    // mapper's dimension name.
    String dimName = options.useVariableAsDimensionName ? ref.getVariableName() : ref.getDimensionName();
    dim.setName(dimName);
    dim.setDataTableId(tableDef.getId());
    OlapBuilderMultiLevelHierarchy hier = new OlapBuilderMultiLevelHierarchy();
    hier.setName(ref.getDimensionName());
    hier.setHasAllLevel(true);
    // When the mapper's intermediate column is present in the table, the hierarchy gets two
    // levels, "Question - L" and then "Answer - L". Without it, there is one level named " Options
    // - L".
    IOlapBuilderDataColumnDef intermediateLevel = tableDef.lookupSelectedColumn(ref.getIntermediateLevelColumnName());
    if (intermediateLevel != null) {
      hier.addLevelForUX(new OlapBuilderHierarchyLevel("Question - L", null, intermediateLevel, null, new IOlapBuilderPropertyDef[0]));
    }
    IOlapBuilderDataColumnDef nameCol = tableDef.lookupSelectedColumn(ref.getNameColumnName());
    IOlapBuilderDataColumnDef keyCol = tableDef.lookupSelectedColumn(ref.getKeyColumnName());
    // The leaf level shows the name column and is keyed by the key column.
    OlapBuilderHierarchyLevel level = new OlapBuilderHierarchyLevel((intermediateLevel == null) ? " Options - L" : "Answer - L", null, nameCol, keyCol, new IOlapBuilderPropertyDef[0]);
    hier.addLevelForUX(level);
    dim.addHierarchyForUX(hier);
    return dim;
  }

}
