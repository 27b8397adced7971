/*
 * Asks the context to dump the index of a named schema, but only when the runtime reports isIDEA
 * and a schema name is given. Otherwise it replies that nothing was performed. The schema name and
 * the READ lock mode let the request framework take a read lock on that schema while the query
 * runs. An IOException is logged and returned inside a success reply, with the flag false and the
 * exception message.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public class UxDumpSchemaIndexQuery extends UxAbstractSchemaQuery {

	/**
	 * Null when the request named no schema; the dump is then skipped.
	 */
	@Nullable
	private final String schemaName;

	// =================================================================================================================
	protected UxDumpSchemaIndexQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable String schemaName) {
		super(meta, requestId);
		this.schemaName = schemaName;
	}

	// =================================================================================================================
	@Nullable
	@Override
	public String getSchemaName() {
		// Exposes the schema name so that the framework knows which schema the lock mode applies
		// to.
		return schemaName;
	}

	// =================================================================================================================
	@Override
	public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
		// A read lock is enough, because dumping the index only reads the schema.
		return IcCubeSchemaAccessLockMode.READ;
	}

	// =================================================================================================================
	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		try {
			// Both conditions must hold; outside an IDEA runtime the dump never runs, even when a
			// schema name is given.
			if (queryContext.getApplicationContext().getRuntime().isIDEA() && schemaName != null) {
				queryContext.dumpSchemaIndex(schemaName);
				return UxReply.actionSuccess(new UxActionPerformed(true));
			}

			// Skipping is not an error: the reply is a success with the performed flag false.
			return UxReply.actionSuccess(new UxActionPerformed(false));
		} catch (IOException ex) {
			// Dump failures are logged with their stack trace, and the client sees only the
			// message.
			OlapLoggers.UX_REQUEST.error("[DumpSchemaIndex] error", ex);
			// Still an action success: callers must check the performed flag and the message to
			// detect the failure.
			return UxReply.actionSuccess(new UxActionPerformed(false, ex.getMessage()));
		}
	}

}
