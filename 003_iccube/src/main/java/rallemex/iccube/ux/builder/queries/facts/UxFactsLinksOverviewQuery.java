/*
 * Builds a grid that shows, for each dimension and each facts measure group of a persistent
 * schema, which link type joins them, together with names and navigation use cases for both axes.
 * executeQueryForPersistentSchema reads the schema under a lock through readSchema, and the
 * callback hands lock and schema to createLinksOverview. That method first collects dimensions as
 * rows and facts measure groups as columns. It then walks the measure groups a second time to fill
 * the cells, so both walks must see the same sorted order and apply the same OlapBuilderFacts
 * filter for column indexes to line up. A UxBuilderUniqueNameError raised anywhere in this path
 * becomes a translated error reply instead of an exception.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.common.utils.CdMutableInt;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.datasource.facts.OlapBuilderLinkXmlDefinition;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderDimensionUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupReference;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxBuilderUniqueNameError;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxActionSetup;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UxFactsLinksOverviewQuery extends UxSchemaBuilderQuery {
    public UxFactsLinksOverviewQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId) {
        super(meta, requestId, schemaId);
    }

    /**
     * Only UxBuilderUniqueNameError is caught here: it is logged and turned into an error reply,
     * while UxBuilderSchemaServiceException still propagates to the caller.
     */
    @Override
    protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        try {
            return executeQueryForPersistentSchemaUnsafe(queryContext);
        } catch (UxBuilderUniqueNameError error) {
            OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] unexpected error", error);

            UxBabylonService babylon = queryContext.getUxBabylonService();
            // The translated caption of this query's own action is inserted as the parameter of
            // the "builder.linksOverviewSetupError" message.
            String param = babylon.translateActionCaption(UxFactsLinksOverviewQueryMeta.FactsLinksOverview.queryName().name());
            String information = babylon.translate("builder.linksOverviewSetupError", param);
            return UxReply.error(information);
        }
    }

    private UxReply executeQueryForPersistentSchemaUnsafe(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
        UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
        // The reply returned by the callback becomes the query's reply, and every schema read in
        // createLinksOverview uses the lock handed to that callback.
        return service.readSchema(schemaId, -1, (lock, schema) -> {
            UxFactsLinksOverviewReplyPayload payload = createLinksOverview(queryContext, lock, schemaId, schema);
            return UxReply.success(payload);
        });
    }

    /**
     * The result is laid out with dimensions as rows and facts measure groups as columns, and
     * every list in the payload follows one of those two orders.
     */
    protected static UxFactsLinksOverviewReplyPayload createLinksOverview(UxQueryContext queryContext, UxBuilderSchemaLock lock,
                                                                          UxSchemaId schemaId, UxBuilderSchema schema) {
        List<IOlapBuilderDimensionDef> dimensions = new ArrayList<>();
        // Maps a dimension id to its row index. For example, dimensions A, B and C visited in that
        // order give A→0, B→1 and C→2; if an id repeats, the later put wins.
        Map<String, Integer> dimensionPositions = new HashMap<>();
        schema.forEachDimension(lock, dimension -> {
            dimensionPositions.put(dimension.getId(), dimensions.size());
            dimensions.add(dimension);
        });

        List<UxBuilderMeasureGroupReference> measureGroupReferences = new ArrayList<>();
        List<String> measureGroupNames = new ArrayList<>();
        // Only measure groups backed by OlapBuilderFacts become columns, and the names list and
        // the references list are filled in step so that index i refers to the same measure group
        // in both.
        schema.forEachSortedMeasureGroups(lock, facts -> {
            if (facts.measureGroup instanceof OlapBuilderFacts) {
                measureGroupReferences.add(facts);
                measureGroupNames.add(facts.getMeasureGroupName());
            }
        });

        // Each row gets one slot per facts measure group, and cells start as null, so a dimension
        // with no link to a measure group leaves its cell null.
        UxFactsLinksOverviewReplyPayload.Type[][] types = new UxFactsLinksOverviewReplyPayload.Type[dimensions.size()][];
        for (int dimensionIndex = 0; dimensionIndex < dimensions.size(); dimensionIndex++) {
            types[dimensionIndex] = new UxFactsLinksOverviewReplyPayload.Type[measureGroupNames.size()];
        }

        OlapBabylonService babylon = queryContext.getOlapBabylonService();
        // A mutable holder is used because the lambda cannot assign a local int. It is incremented
        // only for OlapBuilderFacts entries, so it reproduces the column index assigned in the
        // first pass.
        CdMutableInt measureGroupIndex = new CdMutableInt(0);
        schema.forEachSortedMeasureGroups(lock, facts -> {
            if (facts.measureGroup instanceof OlapBuilderFacts) {
                List<OlapBuilderLinkXmlDefinition> links = ((OlapBuilderFacts) facts.measureGroup).getLinks();
                for (OlapBuilderLinkXmlDefinition link : links) {
                    // Links whose dimension id is not in the position map are skipped. If one
                    // measure group has several links to the same dimension, the last one
                    // overwrites the cell.
                    Integer dimensionPosition = dimensionPositions.get(link.getDimensionId());
                    if (dimensionPosition != null) {
                        OlapBuilderDataViewLinksType type = link.getLink().getType();
                        // A cell stores the link type's enum name as its id and the translated
                        // enum value as its caption.
                        types[dimensionPosition][measureGroupIndex.value] =
                                new UxFactsLinksOverviewReplyPayload.Type(type.name(), babylon.translateEnum(OlapBuilderDataViewLinksType.class, type.name()));
                    }
                }

                measureGroupIndex.value++;
            }
        });

        // Built in the order of measureGroupReferences, so these two lists stay parallel with
        // measureGroupNames.
        List<UxUseCase> measureGroupUCs = new ArrayList<>();
        List<String> measureGroupCubeNames = new ArrayList<>();
        for (UxBuilderMeasureGroupReference measureGroupReference : measureGroupReferences) {
            UxBuilderMeasureGroupUniqueName factsName = UxBuilderMeasureGroupUniqueName.create(
                    measureGroupReference.cube, measureGroupReference.measureGroup);
            // With UxActionSetup.NONE the use case carries no actions and is built with false, so
            // each column gets only a navigation target.
            measureGroupUCs.add(UxMeasureGroupQueryMeta.createUseCase(queryContext, UxActionSetup.NONE, schemaId, null, factsName));
            measureGroupCubeNames.add(measureGroupReference.cube.getName());
        }

        List<UxUseCase> dimensionUCs = new ArrayList<>();
        for (int dimensionIndex = 0; dimensionIndex < dimensions.size(); dimensionIndex++) {
            IOlapBuilderDimensionDef dimension = dimensions.get(dimensionIndex);
            dimension.getName();
            // The dimension's create-hierarchy flag is passed to the dimension use case for each
            // row.
            boolean dimensionWithCreateHierarchy = dimension.withCreateHierarchy();
            dimensionUCs.add(
                    UxDimensionQueryMeta.createUseCase(queryContext, UxActionSetup.NONE, schemaId, null,
                            UxBuilderDimensionUniqueName.create(dimension), dimensionWithCreateHierarchy)
            );
        }

        // Names are taken in row order so that dimensionNames[d] labels types[d].
        List<String> dimensionNames = new ArrayList<>();
        for (IOlapBuilderDimensionDef dimension : dimensions) {
            dimensionNames.add(dimension.getName());
        }

        UxFactsLinksOverviewReplyPayload payload = new UxFactsLinksOverviewReplyPayload(
                measureGroupNames, measureGroupUCs, measureGroupCubeNames,
                dimensionNames, dimensionUCs, types
        );
        return payload;
    }

    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        // Attaches the schema-level FactsLinksOverview use case for this schema id.
        reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.FactsLinksOverview, schemaId));
    }
}
