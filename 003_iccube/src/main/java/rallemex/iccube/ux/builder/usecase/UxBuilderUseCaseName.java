/*
 * Use case identifiers for the builder screens, typed as UxUseCaseName so the shared repository
 * code can accept them. The two repositories below use these constants as ids, BuilderHome-style
 * ones for the general builder and the rest for a single schema, and Create* ones as children of
 * their list use case.
 */
package rallemex.iccube.ux.builder.usecase;

import rallemex.iccube.ux.common.usecase.UxUseCaseName;

public enum UxBuilderUseCaseName implements UxUseCaseName {
    BuilderHome,
    BuilderHomeS,
    BuilderRevDirectories,
    BuilderRevDirectory,
    BuilderWizard,
    CreateDataSource,
    CreateDataTable,
    CreateDataView,
    CreateDimension,
    CreateHierarchy,
    CreateLevel,
    CreateMeasureGroup,
    CreatePerspective,
    CreateSchemaDef,
    Cube,
    DataSource,
    DataSources,
    DataTable,
    DataTables,
    DataTables_,
    DataView,
    DataViews,
    Dimension,
    FactsLinksOverview,
    Hierarchy,
    Level,
    Measure,
    MeasureGroup,
    MeasureGroups,
    Measures,
    Perspective,
    Perspectives,
    SchemaColors,
    SchemaDefFile,
    SchemaDefRevision,
    SchemaDefRevisions,
    SchemaDefs,
    SchemaDefsCache,
    SchemaDeployment,
    SchemaLocalization,
    SchemaProps,
    SchemaScript,
    SemanticLayer,
    StructureOverview,
    TableAnalyse,
    TableBrowse
}
