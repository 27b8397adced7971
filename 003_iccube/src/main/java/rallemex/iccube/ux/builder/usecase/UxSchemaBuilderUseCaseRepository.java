/*
 * Use case registry for the builder screens of one schema, fixed at construction. The constructor
 * registers each schema use case through one of three private helpers, which wrap UxUseCaseBuilder
 * with the same schema id. Create* use cases are registered with their list use case as parent and
 * through register(true, ...). When the base class asks for actions, registerActions hands the
 * same schema id to every use case. isAttachedToSchemaId lets callers check which schema a
 * repository instance serves.
 */
package rallemex.iccube.ux.builder.usecase;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.colors.UxSchemaColorsQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxDataSourcesQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.create.UxCreateDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.UxDataTablesQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.create.UxCreateDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxDataViewsQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.create.UxCreateDataViewQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxFactsLinksOverviewQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxMeasureGroupsQueryMeta;
import rallemex.iccube.ux.builder.queries.init.UxSchemaBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.queries.localization.UxSchemaLocalizationQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxMeasuresQueryMeta;
import rallemex.iccube.ux.builder.queries.perspective.UxCreatePerspectiveQueryMeta;
import rallemex.iccube.ux.builder.queries.perspective.UxPerspectivesQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDefFileQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDeploymentQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaPropsQueryMeta;
import rallemex.iccube.ux.builder.queries.script.UxSchemaScriptQueryMeta;
import rallemex.iccube.ux.builder.queries.semanticlayer.UxSemanticLayerQueryMeta;
import rallemex.iccube.ux.builder.queries.structure.UxStructureOverviewQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.repository.UxUseCaseRepository;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class UxSchemaBuilderUseCaseRepository extends UxUseCaseRepository {
    /**
     * Schema every use case in this repository is built and set up for; it is assigned before any
     * registration so the helpers and registerActions see it.
     */
    private final UxSchemaId schemaId;

    public UxSchemaBuilderUseCaseRepository(UxQueryContext queryContext, UxSchemaId schemaId) {
        super(queryContext);
        this.schemaId = schemaId;

        // The schemaId argument equals the field just set; the helpers take it as a parameter
        // rather than reading the field.
        registerUseCase(queryContext, UxBuilderUseCaseName.BuilderHomeS, UxSchemaBuilderHomeQueryMeta.BuilderHomeS,
                schemaId);
        registerUseCase(queryContext, UxBuilderUseCaseName.SchemaProps, UxSchemaPropsQueryMeta.SchemaProps, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.DataSources, UxDataSourcesQueryMeta.DataSources, schemaId);
        // Each create use case names the list it belongs to as parent, e.g. CreateDataSource under
        // DataSources, and is registered right after that list.
        registerUseCaseU(queryContext, UxBuilderUseCaseName.CreateDataSource, UxBuilderUseCaseName.DataSources,
                UxCreateDataSourceQueryMeta.CreateDataSource, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.DataTables, UxDataTablesQueryMeta.DataTables, schemaId);
        registerUseCaseU(queryContext, UxBuilderUseCaseName.CreateDataTable, UxBuilderUseCaseName.DataTables,
                UxCreateDataTableQueryMeta.CreateDataTable, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.DataViews, UxDataViewsQueryMeta.DataViews, schemaId);
        registerUseCaseU(queryContext, UxBuilderUseCaseName.CreateDataView, UxBuilderUseCaseName.DataViews,
                UxCreateDataViewQueryMeta.CreateDataView, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.SemanticLayer, UxSemanticLayerQueryMeta.SemanticLayer, schemaId);

        // The number is the order within the use case's group: Measures gets 1, MeasureGroups uses
        // the overload without an order, so the builder's default applies.
        registerUseCase(queryContext, UxBuilderUseCaseName.Measures, UxMeasuresQueryMeta.Measures, 1, schemaId);
        registerUseCase(queryContext, UxBuilderUseCaseName.MeasureGroups, UxMeasureGroupsQueryMeta.MeasureGroups, schemaId);

        // FactsLinksOverview is placed at 2; Perspectives below is 0, then SchemaLocalization 1,
        // SchemaColors 2 and SchemaDefFile 3.
        registerUseCase(queryContext, UxBuilderUseCaseName.FactsLinksOverview, UxFactsLinksOverviewQueryMeta.FactsLinksOverview, 2, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.SchemaScript, UxSchemaScriptQueryMeta.SchemaScript, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.StructureOverview, UxStructureOverviewQueryMeta.StructureOverview, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.Perspectives, UxPerspectivesQueryMeta.Perspectives, 0, schemaId);
        registerUseCaseU(queryContext, UxBuilderUseCaseName.CreatePerspective, UxBuilderUseCaseName.Perspectives,
                UxCreatePerspectiveQueryMeta.CreatePerspective, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.SchemaLocalization,
                UxSchemaLocalizationQueryMeta.SchemaLocalization, 1, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.SchemaColors, UxSchemaColorsQueryMeta.SchemaColors,
                2, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.SchemaDefFile, UxSchemaDefFileQueryMeta.SchemaDefFile,
                3, schemaId);

        registerUseCase(queryContext, UxBuilderUseCaseName.SchemaDeployment, UxSchemaDeploymentQueryMeta.SchemaDeployment,
                schemaId);
    }

    /**
     * Hook from the base repository: every use case in the list sets up its actions for this
     * repository's schema, so actions and use cases point at the same schema.
     */
    @Override
    protected void registerActions(UxQueryContext context, List<UxUseCase> useCases) {
        for (var useCase : useCases) {
            useCase.setupActions(context, schemaId);
        }
    }

    /**
     * Registers a schema use case with an explicit position inside its group; otherwise identical
     * to the overload below.
     */
    private void registerUseCase(UxQueryContext queryContext, UxBuilderUseCaseName id, UxSchemaBuilderQueryMeta meta,
                                 int orderInGroup, UxSchemaId schemaId) {
        var useCase = new UxUseCaseBuilder(queryContext, meta, schemaId)
                .withId(id)
                .withOrderInGroup(orderInGroup)
                .build(false);

        register(useCase);
    }

    /**
     * Same as above but without withOrderInGroup, leaving the order to UxUseCaseBuilder's default.
     */
    private void registerUseCase(UxQueryContext queryContext, UxBuilderUseCaseName id, UxSchemaBuilderQueryMeta meta,
                                 UxSchemaId schemaId) {
        var useCase = new UxUseCaseBuilder(queryContext, meta, schemaId)
                .withId(id)
                .build(false);

        register(useCase);
    }

    /**
     * Registers a create use case under the given parent id; parent may be null, in which case
     * withParentId receives null.
     */
    private void registerUseCaseU(UxQueryContext queryContext, UxBuilderUseCaseName id, @Nullable UxBuilderUseCaseName parent,
                                  UxSchemaBuilderQueryMeta meta, UxSchemaId schemaId) {
        var useCase = new UxUseCaseBuilder(queryContext, meta, schemaId)
                .withId(id)
                .withParentId(parent)
                .build(false);

        // Unlike the other helpers, this passes true to register, the path used for every Create*
        // use case registered here.
        register(true, useCase);
    }

    /**
     * Objects.equals handles null on both sides: a null argument matches only if this repository
     * was built with a null schema id.
     */
    public boolean isAttachedToSchemaId(@Nullable UxSchemaId schemaId) {
        return Objects.equals(this.schemaId, schemaId);
    }

    @Override
    protected String getType() {
        // The label includes the schema id's string form inside brackets, so registries for
        // different schemas can be told apart.
        return "builder [" + schemaId + "]";
    }
}
