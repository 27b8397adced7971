/*
 * Declares the move measure group query. Parsing reads the info parameter plus three named
 * parameters: the measure group unique name, its current cube name and the target cube name.
 * createAction builds the client action that presets these parameters. It returns null when the
 * name yields no cube, and attaches cube name completion to the target field only when the schema
 * id holds a schema name.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderCubeUniqueName;
import rallemex.iccube.ux.builder.model.UxBuilderMeasureGroupUniqueName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxMoveMeasureGroupQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxMoveMeasureGroupQueryMeta MoveMeasureGroup = new UxMoveMeasureGroupQueryMeta();

    protected UxMoveMeasureGroupQueryMeta() {
        super(UxConsoleConstants.QueryName.MoveMeasureGroup);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        String info = params.getInfoParameter();
        // These three parameter names must stay equal to the field names set in createAction, or
        // submitted actions will not parse.
        UxBuilderMeasureGroupUniqueName measureGroupName = params.getExistingMeasureGroupNameParameter("measureGroupName");
        String cubeName = params.getExistingStringParameter("measureGroupCubeName");
        String newCubeName = params.getExistingStringParameter("measureGroupNewCubeName");

        return new UxMoveMeasureGroupQuery(
            this, params.getRequestId(), info, schemaId, measureGroupName, cubeName, newCubeName
        );
    }

    /**
     * Returns null, so no move action is offered, when the unique name has no cube unique name;
     * name itself must be non-null.
     */
    @Nullable
    public static UxAction createAction(
        UxQueryContext context, UxSchemaId schemaId, UxBuilderMeasureGroupUniqueName name
    ) {
        UxBuilderCubeUniqueName cubeUniqueName = name.getCubeUniqueName();
        if (cubeUniqueName == null) {
            return null;
        }

        UxBabylonService babylon = context.getUxBabylonService();

        String schemaName = schemaId.schemaName;
        // Without a schema name, the completion action is null and the target cube field is built
        // without one.
        UxAction cubeCompletion = schemaName != null ?
            UxCompleteQueryMeta.createAction(context,
                UxCompletionType.cubeNames, schemaName
            ) : null;

        // The first field carries the unique name in URL parameter form, which doParseQuery reads
        // back under "measureGroupName". The current cube field is prefilled, and the new cube
        // field starts empty with a creatable editor and the optional completion.
        return new UxActionBuilder(context, MoveMeasureGroup, schemaId).withParams(
            new UxField(babylon, "measureGroupName",
                new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                new UxFieldValue(name.asUrlParam())
            ),
            new UxField(babylon, "measureGroupCubeName",
                new UxFieldMeta(UxFieldTypes.STRING, true, true, true),
                    new UxFieldValue(cubeUniqueName.getCubeName())
            ),
            new UxField(babylon, "measureGroupNewCubeName",
                new UxFieldMeta(UxFieldTypes.STRING,
                    UxFieldEditorMeta.createForCreatable(),
                    cubeCompletion,
                    true, true, false, true
                ),
                new UxFieldValue()
            )
        ).build();
    }
}
