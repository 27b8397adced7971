/*
 * Singleton description of the DeleteMeasure query. It reads the measure from the "measureName"
 * parameter and builds a URL with that same parameter. createAction returns a confirmation action
 * showing the measure name. The action posts to that URL and then continues to the owning measure
 * group's use case. If the name has no measure group, no action is built.
 */
package rallemex.iccube.ux.builder.queries.measures;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureUniqueName;
import rallemex.iccube.ux.builder.queries.facts.UxMeasureGroupQueryMeta;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxDeleteMeasureQueryMeta extends UxSchemaBuilderQueryMeta {

    public static final UxDeleteMeasureQueryMeta DeleteMeasure = new UxDeleteMeasureQueryMeta();

    protected UxDeleteMeasureQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteMeasure);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The parameter name must match the one written in createQueryUrl below.
        UxBuilderMeasureUniqueName measureName = params.getExistingMeasureNameParameter("measureName");
        return new UxDeleteMeasureQuery(this, params.getRequestId(), schemaId, measureName);
    }

    public UxUrl createQueryUrl(UxSchemaId schemaId, UxBuilderMeasureUniqueName measureName) {
        return createQueryUrl(schemaId).addParam("measureName", measureName.asUrlParam());
    }

    public static @Nullable
    UxAction createAction(UxQueryContext context, UxSchemaId schemaId, UxBuilderMeasureUniqueName name) {
        UxBuilderMeasureGroupUniqueName measureGroupUniqueName = name.getMeasureGroupUniqueName();
        // With no owning group there is no continuation target, so no delete action is offered and
        // callers get null.
        if (measureGroupUniqueName == null) {
            return null;
        }

        // The continuation points to the group that holds the measure, so once the measure is
        // deleted the view moves to that group.
        UxUseCase continuation = UxMeasureGroupQueryMeta.createUseCase(context, schemaId, null, measureGroupUniqueName);

        return new UxActionBuilder(context, DeleteMeasure, schemaId)
                .withOkCancelWithParam(name.getMeasureName())
                .withUrl(DeleteMeasure.createQueryUrl(schemaId, name))
                .withContinuation(continuation)
                .build();
    }

}
