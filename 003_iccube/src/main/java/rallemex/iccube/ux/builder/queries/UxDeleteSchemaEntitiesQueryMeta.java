/*
 * Declares the DeleteSchemaEntities query. It turns request parameters into a
 * UxDeleteSchemaEntitiesQuery and builds the UI action that calls that query. createAction fills
 * "usecase" with the name of the use case the action comes from and leaves "selection" empty for
 * the client to fill. doParseQuery reads back the same two parameter names, so the names in both
 * methods must stay matched.
 */
package rallemex.iccube.ux.builder.queries;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderEntityUniqueName;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxDeleteSchemaEntitiesQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance that is passed to each parsed query as its meta and is also the target of
     * the action built by createAction.
     */
    public static final UxDeleteSchemaEntitiesQueryMeta DeleteSchemaEntities = new UxDeleteSchemaEntitiesQueryMeta();

    protected UxDeleteSchemaEntitiesQueryMeta() {
        super(UxConsoleConstants.QueryName.DeleteSchemaEntities);
    }

    @Override
    protected UxQuery doParseQuery(final @NotNull UxServerRequestParams params, final @NotNull UxSchemaId schemaId) throws UxQueryParserException {
        // The usecase value must be present and name a UxBuilderUseCaseName constant; it
        // round-trips the origin.name() value that createAction puts into the field.
        final UxBuilderUseCaseName useCase = params.getExistingEnumParameter(UxBuilderUseCaseName.class, "usecase");
        // The query constructor treats a null selection as an empty list.
        final List<UxBuilderEntityUniqueName> names = params.getSchemaEntityNamesParameter("selection");

        return new UxDeleteSchemaEntitiesQuery(this, params.getRequestId(), schemaId, useCase, names);
    }

    /**
     * Builds the delete action for a schema, recording in its usecase field where the delete was
     * started from.
     */
    @Nullable
    public static UxAction createAction(
            final @NotNull UxQueryContext context, final @NotNull UxSchemaId schemaId, final @NotNull UxBuilderUseCaseName origin
    ) {
        final UxBabylonService babylon = context.getUxBabylonService();
        // The action asks for OK/Cancel confirmation and posts to this query's URL for the schema.
        // It sends a pre-filled usecase field and an initially empty selection field, both typed
        // STRINGS.
        return new UxActionBuilder(context, DeleteSchemaEntities, schemaId).withOkCancel()
                .withUrl(DeleteSchemaEntities.createQueryUrl(schemaId))
                .withPlacement(1)
                .withParams(
                        new UxField(
                                babylon, "usecase", new UxFieldMeta(UxFieldTypes.STRINGS, false, true, true),
                                new UxFieldValue(origin.name())
                        ),
                        new UxField(
                                babylon, "selection", new UxFieldMeta(UxFieldTypes.STRINGS, false, false, true),
                                new UxFieldValue()
                        )
                )
                .build();
    }
}
