/*
 * Describes the register-license query as the single shared RegisterLix instance, limits it to
 * administrators, turns a request into a UxRegisterLixQuery and builds the console action that
 * lets a user send one.
 */
package rallemex.iccube.ux.console.queries.lix;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRegisterLixQueryMeta extends UxConsoleQueryMeta
{
	public static final UxRegisterLixQueryMeta RegisterLix = new UxRegisterLixQueryMeta ();

	private UxRegisterLixQueryMeta ()
	{
		super ( UxConsoleConstants.QueryName.RegisterLix );
	}

	@Override
	public boolean isAuthorized ( UxQueryContext context )
	{
		return context.isAdministrator ();
	}

	@Override
	public UxQuery parseQuery ( UxServerRequestParams params )
	{
		// Matches the "lix" field that createAction declares.
		String lix = params.getStringParameter ( "lix" );

		return new UxRegisterLixQuery ( this, params.getRequestId (), lix );
	}

	/**
	 * Builds an action aimed at RegisterLix with a RESULT continuation and one string field named
	 * lix holding a new UxFieldValue; the flags of its UxFieldMeta are passed as literals.
	 */
	@Nullable
	public static UxAction createAction ( UxQueryContext context )
	{
		UxBabylonService babylon = context.getUxBabylonService ();

		return new UxActionBuilder ( context, RegisterLix )
			.withContinuation ( UxActionContinuationKind.RESULT )
			.withParams ( new UxField ( babylon, "lix",
				new UxFieldMeta ( UxFieldTypes.STRING, null, true, true, false, true ), new UxFieldValue () ) )
			.build ();
	}
}
