package rallemex.iccube.builder;

import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderViewCycleDetector;
import rallemex.iccube.builder.model.validation.OlapBuilderValidationContext;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadSchemaParams;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.eval.function.OlapFunctionRepository;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.OlapSchemaInformation;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Entry points on a schema definition: references, view columns, validation and the schema
 * (engine side) created from a definition.
 */
public class OlapBuilderSchemaMain {

    private OlapBuilderSchemaMain() {
    }

    public static OlapBuilderReferenceSolver createReferenceSolver(OlapBuilderErrorManager errorManager, IOlapBuilderSchemaDef schema) {
        return new OlapBuilderReferenceSolver(errorManager, schema);
    }

    /**
     * Solves the references of the view (and of the views it reads) then its columns; with
     * bestEffort=true, what cannot be solved is left as it is (the UI shows what it can).
     */
    public static void solveViewsColumnsBestEffortUI(boolean bestEffort, IOlapBuilderSchemaDef schema, IOlapBuilderDataViewDef view) {
        final OlapBuilderReferenceSolver solver = createReferenceSolver(new OlapBuilderErrorManager(false), schema);
        try {
            view.solveReferences(solver, new OlapBuilderViewCycleDetector());
            solveColumns(view);
        } catch (RuntimeException ex) {
            if (!bestEffort) {
                throw ex;
            }
        }
    }

    /**
     * The columns of the views read first (depth first), then the ones of the view.
     */
    private static void solveColumns(IOlapBuilderTabularDataDef data) {
        if (data instanceof OlapBuilderBaseDataView<?> view) {
            for (IOlapBuilderTabularDataDef input : view.getInputs()) {
                solveColumns(input);
            }
            view.solveColumns();
        }
    }

    /**
     * Validates the definition: names are unique where they must be, every table / view
     * referenced exists, no view reads itself. Errors go to the error manager of the context.
     */
    public static void validate(OlapBuilderValidationContext context, IOlapBuilderSchemaDefFactory factory) {
        final OlapBuilderErrorManager errors = context.getErrorManager();
        final IOlapBuilderSchemaDef schema = factory.getSchemaDefinition();
        errors.pushContext(schema);
        try {
            if (schema.getName() == null || schema.getName().isBlank()) {
                errors.addError(OlapBuilderErrorCode.SCHEMA_NAME_INVALID, String.valueOf(schema.getName()));
            }
            final OlapBuilderReferenceSolver solver = createReferenceSolver(errors, schema);
            final Set<String> dataSourceNames = new HashSet<>();
            for (IOlapBuilderDataSource dataSource : schema.getDataSources()) {
                if (!dataSourceNames.add(dataSource.getName())) {
                    errors.addError(OlapBuilderErrorCode.DATASOURCE_NAME_DUPLICATED, dataSource.getName());
                }
                final Set<String> tableNames = new HashSet<>();
                for (Object table : dataSource.getTables()) {
                    final String name = ((IOlapBuilderDataTableDef) table).getName();
                    if (!tableNames.add(name)) {
                        errors.addError(OlapBuilderErrorCode.DATATABLE_NAME_DUPLICATED, name);
                    }
                }
            }
            final Set<String> viewNames = new HashSet<>();
            for (IOlapBuilderDataViewDef view : schema.getViews()) {
                if (!viewNames.add(view.getName())) {
                    errors.addError(OlapBuilderErrorCode.DATA_VIEW_NAME_DUPLICATED, view.getName());
                }
                try {
                    view.solveReferences(solver, new OlapBuilderViewCycleDetector());
                } catch (OlapBuilderErrorException ex) {
                    errors.addError(ex.getError());
                }
            }
            final Set<String> dimensionNames = new HashSet<>();
            for (IOlapBuilderDimensionDef<?> dimension : schema.getDimensions()) {
                if (!dimensionNames.add(dimension.getName())) {
                    errors.addError(OlapBuilderErrorCode.DIMENSION_DUPLICATED, dimension.getName());
                }
                if (dimension.getDataTableId() != null) {
                    solver.getTabularData(dimension.getDataTableId());
                }
                final Set<String> hierarchyNames = new HashSet<>();
                for (IOlapBuilderHierarchyDef hierarchy : dimension.getHierarchies()) {
                    if (!hierarchyNames.add(hierarchy.getName())) {
                        errors.addError(OlapBuilderErrorCode.HIERARCHY_NAME_DUPLICATED, hierarchy.getName());
                    }
                    final Set<String> levelNames = new HashSet<>();
                    for (IOlapBuilderBaseHierarchyLevelDef level : hierarchy.getLevelsForUX()) {
                        if (!levelNames.add(level.getName())) {
                            errors.addError(OlapBuilderErrorCode.LEVEL_NAME_DUPLICATED, level.getName());
                        }
                    }
                }
            }
            final Set<String> cubeNames = new HashSet<>();
            for (IOlapBuilderCubeDef cube : schema.getCubes()) {
                if (!cubeNames.add(cube.getName())) {
                    errors.addError(OlapBuilderErrorCode.CUBE_NAME_DUPLICATED, cube.getName());
                }
                final Set<String> factsNames = new HashSet<>();
                final Set<String> measureNames = new HashSet<>();
                for (IOlapBuilderBaseFactsDef<?, ?> facts : cube.getFacts()) {
                    if (!factsNames.add(facts.getMeasureGroupName())) {
                        errors.addError(OlapBuilderErrorCode.FACTS_NAME_DUPLICATED, facts.getMeasureGroupName());
                    }
                    if (facts.getDataTableId() != null) {
                        solver.getTabularData(facts.getDataTableId());
                    }
                    final List<IOlapBuilderMeasureDef> measures = facts.getMeasures();
                    if (measures.isEmpty()) {
                        errors.addError(OlapBuilderErrorCode.CUBE_FACT_MEASURE_MANDATORY, facts.getMeasureGroupName());
                    }
                    for (IOlapBuilderMeasureDef measure : measures) {
                        if (!measureNames.add(measure.getName())) {
                            errors.addError(OlapBuilderErrorCode.CUBE_MEASURE_NAME_DUPLICATED, measure.getName());
                        }
                    }
                }
            }
            if (schema instanceof OlapBuilderSchema builderSchema) {
                final Set<String> perspectiveNames = new HashSet<>();
                builderSchema.getPerspectives().forEach(perspective -> {
                    if (!perspectiveNames.add(perspective.getName())) {
                        errors.addError(OlapBuilderErrorCode.PERSPECTIVE_NAME_DUPLICATED, perspective.getName());
                    }
                });
            }
        } finally {
            errors.popContext();
        }
    }

    /**
     * The schema (engine side) of the definition, as the load of a schema creates it.
     */
    public static OlapSchema create(OlapEngineRequestContext context, OlapEngineLoadSchemaParams params, OlapProperties properties,
                                    OlapFunctionRepository functionRepository, boolean incremental, IOlapBuilderSchemaDefFactory factory) {
        final File file = params.schemaFactoryFile != null ? params.schemaFactoryFile : factory.getXmlFile();
        final OlapSchemaInformation information = new OlapSchemaInformation(String.valueOf(context.getRequestId().getId()), factory.getSchemaGroup(),
            factory.getSchemaName(), file, factory, incremental, params.offlineSnapshot);
        return new OlapSchema(information);
    }
}
