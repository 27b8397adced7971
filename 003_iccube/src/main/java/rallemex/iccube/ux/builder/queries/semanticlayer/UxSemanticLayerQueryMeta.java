/*
 * Describes the semantic layer query type to the UX framework: it flags itself as the semantic
 * layer with extra navigation, gives its help link and group name, and parses requests into a
 * semantic layer query. It also builds the actions offered when several schema entities are
 * selected, and those actions are filtered so that no null entries remain.
 */
package rallemex.iccube.ux.builder.queries.semanticlayer;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.UxDeleteSchemaEntitiesQueryMeta;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionUtils;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxSemanticLayerQueryMeta extends UxSchemaBuilderQueryMeta {

    /**
     * Single shared instance, since the constructor is protected and this constant is how the meta
     * is referenced elsewhere.
     */
    public final static UxSemanticLayerQueryMeta SemanticLayer = new UxSemanticLayerQueryMeta();

    protected UxSemanticLayerQueryMeta() {
        super(UxConsoleConstants.QueryName.SemanticLayer);
    }

    @Nullable
    @Override
    public UxUrl helpUrl() {
        return UxUrlConstants.HELP_SCHEMA_SEMANTIC_LAYER;
    }

    /**
     * Both overrides return fixed true values, so every semantic layer query gets the semantic
     * layer treatment and extra navigation.
     */
    @Override
    public boolean isSemanticLayer() {
        return true;
    }

    @Override
    public boolean isWithExtraNavigation() {
        return true;
    }

    @Override
    public String[] getGroup() {
        // A new one-element array is returned on each call, so callers cannot change a shared
        // group array.
        return new String[]{"semanticLayer"};
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        return new UxSemanticLayerQuery(this, params.getRequestId(), schemaId);
    }

    /**
     * Builds the multi-selection actions; right now the only one is delete entities, scoped to the
     * SemanticLayer use case.
     */
    @Nullable
    public static List<UxAction> createMultiSelectionActions(UxQueryContext context, UxSchemaId schemaId) {
        List<UxAction> actions = new ArrayList<>();

        // Delete Entities
        actions.add(UxDeleteSchemaEntitiesQueryMeta.createAction(context, schemaId, UxBuilderUseCaseName.SemanticLayer));

        // The delete action factory may yield null, so nulls are removed and an empty list is a
        // possible result.
        return UxActionUtils.removeNulls(actions);
    }

}
