/*
 * Installs a license sent by the console: the query checks that the caller is an administrator,
 * decodes the data URL held in lix, has OlapLixVerifier check the bytes, then saves them in the
 * data directory through the virtual file system. Each failure stops the steps and returns an
 * error reply, and success returns an action result.
 */
package rallemex.iccube.ux.console.queries.lix;

import rallemex.common.exception.CdError;
import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionError;
import rallemex.iccube.authorization.errors.OlapRoleDefinitionErrorCode;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.info.OlapLixVerifier;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQuery;

import java.io.IOException;
import java.io.Serializable;
import java.util.Base64;

public class UxRegisterLixQuery extends UxConsoleQuery
{
	private final String lix;

	protected UxRegisterLixQuery ( UxQueryMeta meta, OlapRequestId requestId, String lix )
	{
		super ( meta, requestId );

		this.lix = lix;
	}

	@Override
	protected boolean isAcceptedForMissing ()
	{
		return true;
	}

	@Override
	protected UxReply executeQuery ( UxQueryContext queryContext )
	{
		// Checked again here even though the meta's isAuthorized also requires an administrator;
		// the error names the RegisterLix query.
		if ( ! queryContext.isAdministrator () )
		{
			return UxReply.error ( queryContext,
				( CdError ) new OlapRoleDefinitionError ( OlapRoleDefinitionErrorCode.QUERY_NOT_AUTHORIZED,
					new Serializable[] { UxConsoleConstants.QueryName.RegisterLix.name () } ) );
		}

		OlapLoggers.REQUEST.info ( "[register]" );

		// Only the text after the first comma is decoded; for "data:x;base64,AAAA" the index is 13
		// and the substring is "AAAA".
		int base64pos = lix.indexOf ( "," );

		if ( base64pos == - 1 )
		{
			return UxReply.error ( queryContext,
				CdError.create ( UxErrorCode.ERROR_UNEXPECTED, new Serializable[] { "Invalid Data URL." } ) );
		}

		String base64 = lix.substring ( base64pos + 1 );
		// Malformed Base64 makes decode throw IllegalArgumentException, which this method does not
		// catch.
		byte[] content = Base64.getDecoder ().decode ( base64 );

		OlapLixContent lixContent = OlapLixVerifier.verifyOnRegister ( content );

		// A null result from the verifier means the bytes are not accepted as a license, and
		// nothing is written.
		if ( lixContent == null )
		{
			return UxReply.error ( queryContext,
				CdError.create ( UxErrorCode.ERROR_UNEXPECTED, new Serializable[] { "Invalid license." } ) );
		}

		OlapRuntimeContext rContext = queryContext.asRuntimeContext ();
		OlapDirectoriesResolved directories = rContext.getDirectoriesResolved ();
		CdVFileSystem vfs = rContext.getVfs ();

		try
		{
			vfs.saveLicense ( directories.getDataDirectory (), content );
		}
		catch ( IOException ex )
		{
			return UxReply.error ( queryContext,
				CdError.create ( UxErrorCode.ERROR_UNEXPECTED,
					new Serializable[] { "Could not install the license (" + ex.getMessage () + ")." } ) );
		}

		// The license is only written to disk here; the reply asks for a server restart.
		return UxReply.actionSuccess (
			new UxActionPerformed ( true, "The license has been successfully installed. Please restart your server." ) );
	}
}
