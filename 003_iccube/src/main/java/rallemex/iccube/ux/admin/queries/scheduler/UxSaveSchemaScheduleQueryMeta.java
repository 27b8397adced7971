/*
 * Saves one schema schedule job. parseQuery takes the "model" request parameter and wraps it in a
 * UxSaveSchemaScheduleQuery. createAction builds the matching client action, which carries one
 * empty "model" field and can be followed by a move to the job's own page.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.model.UxModel;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxSaveSchemaScheduleQueryMeta extends UxAbstractSchemasScheduleQueryMeta
{
	/**
	 * Shared instance that createAction passes to the action builder, so every save action points
	 * at this meta.
	 */
	public static final UxSaveSchemaScheduleQueryMeta SaveSchemaSchedule = new UxSaveSchemaScheduleQueryMeta();

	protected UxSaveSchemaScheduleQueryMeta()
	{
		super(UxConsoleConstants.QueryName.SaveSchemaSchedule);
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params)
		throws UxQueryParserException
	{
		// The model is passed on as received; this method does not check it.
		UxModel model = params.getModelParameter("model");
		return new UxSaveSchemaScheduleQuery(this, params.getRequestId(), model);
	}

	public static @Nullable UxAction createAction(UxQueryContext context, boolean navigateTo, String uuid)
	{
		UxBabylonService babylon = context.getUxBabylonService();
		// Stays null when navigateTo is false, so the builder gets a null continuation;
		// UxSchemaScheduleQuery uses that case.
		UxUseCase continuation = null;
		if (navigateTo)
		{
			// The name and request uuid are null, so the use case built here gets no request link;
			// it still gets a delete action when uuid is not null.
			continuation = UxSchemaScheduleQueryMeta.createUseCase(context, uuid, null, null);
		}
		// The single "model" field starts with an empty value, for the client to fill with the
		// edited model before sending it back.
		return new UxActionBuilder(context, SaveSchemaSchedule)
			.withParams(new UxField(babylon,
									"model",
									new UxFieldMeta(UxFieldTypes.STRING,
													false,
													false,
													true),
									new UxFieldValue()))
			.withContinuation(continuation)
			.build();
	}
}
