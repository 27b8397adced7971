/*
 * Handles saving the schemas scheduler file. parseQuery reads the "content" parameter and builds a
 * UxSaveSchemasScheduleFileQuery. createAction builds an action with a "file" field, prefilled
 * with the full file name of the SCHEMAS kind, and an empty "content" text field. The action has a
 * RESULT continuation.
 */
package rallemex.iccube.ux.admin.queries.scheduler;

import rallemex.iccube.server.scheduler.runtime.IcCubeSchedulerKind;
import rallemex.iccube.ux.UxActionContinuationKind;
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

import org.jetbrains.annotations.Nullable;

public class UxSaveSchemasScheduleFileQueryMeta extends UxAbstractSchemasScheduleQueryMeta
{
	public static final UxSaveSchemasScheduleFileQueryMeta SaveSchemasScheduleFile = new UxSaveSchemasScheduleFileQueryMeta();

	protected UxSaveSchemasScheduleFileQueryMeta()
	{
		super(UxConsoleConstants.QueryName.SaveSchemasScheduleFile);
	}

	@Override
	public UxQuery parseQuery(UxServerRequestParams params)
		throws UxQueryParserException
	{
		// The file path is not read from the request; the query always receives null for it.
		String filePath = null;
		// Passed on without checks, so an absent or empty parameter goes straight to the save
		// query.
		String fileContent = params.getStringParameter("content");
		return new UxSaveSchemasScheduleFileQuery(this, params.getRequestId(), filePath, fileContent);
	}

	public static @Nullable UxAction createAction(UxQueryContext context)
	{
		UxBabylonService babylon = context.getUxBabylonService();
		// "file" is a STRING field holding the file name, and "content" is a TEXT field with no
		// initial value. The two fields pass different flag values to UxFieldMeta.
		return new UxActionBuilder(context, SaveSchemasScheduleFile)
			.withParams(new UxField(babylon,
									"file",
									new UxFieldMeta(UxFieldTypes.STRING,
													false,
													true,
													true),
									new UxFieldValue(IcCubeSchedulerKind.SCHEMAS.fullFileName())),
						new UxField(babylon,
									"content",
									new UxFieldMeta(UxFieldTypes.TEXT,
													true,
													false,
													true),
									new UxFieldValue()))
			.withContinuation(UxActionContinuationKind.RESULT)
			.build();
	}
}
