/*
 * Undeploys a schema definition factory file named in the request. It resolves the name to a
 * factory file, asks the deployed-factory helper to delete it, logs the outcome and reports it in
 * the reply. The query is marked as monitored.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.fs.OlapFile;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.action.UxActionPerformed;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteSchemaFileQuery extends UxAbstractSchemaQuery {
	// ==============================================================================================
	private final String schemaFile;

	// ==============================================================================================
	protected UxDeleteSchemaFileQuery(UxQueryMeta meta, OlapRequestId requestId, String schemaFile) {
		super(meta, requestId);
		this.schemaFile = schemaFile;
	}

	// ==============================================================================================
	@Override
	public boolean isMonitored() {
		// Deleting a factory file changes server state, so this request is tracked by request
		// monitoring.
		return true;
	}

	// ==============================================================================================
	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		// The name from the request is resolved through the context to the factory file location.
		OlapFile file = queryContext.createSchemaFactoryFile(false, schemaFile);
		OlapEngineSchemaDefFactoryHelper helper = queryContext.getDeployedSchemaDefFactoryHelper();
		// The deletion runs on the underlying file, and the helper reports whether it succeeded.
		boolean deleted = helper.deleteSchemaDefFactoryFile(file.__getUnderlying());
		// The log line records both the outcome and the absolute path that was targeted.
		OlapLoggers.UX_REQUEST.debug("[UX] undeploy (" + deleted + ") schema def. factory [" + file.__getUnderlyingAbsolutePath() + "]");
		// The reply is an action success in every case; a failed delete is reported only through
		// the deleted flag being false.
		return UxReply.actionSuccess(new UxActionPerformed(deleted));
	}
}
