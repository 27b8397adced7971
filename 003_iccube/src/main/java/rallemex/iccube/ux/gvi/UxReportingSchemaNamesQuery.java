/*
 * Answers the schema-names query by asking the engine for the schemas the current request may see.
 * Every input comes from the request's engine context: the engine, the role's application
 * permissions, the schema permissions and a runtime view of that same context. The engine does the
 * filtering, and its list is returned unchanged inside a UxReportingSchemaNames action reply.
 */
package rallemex.iccube.ux.gvi;

import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

import java.util.List;

public class UxReportingSchemaNamesQuery extends UxQuery {

	protected UxReportingSchemaNamesQuery(UxQueryMeta meta, OlapRequestId requestId) {
		super(meta, requestId);
	}
	
	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		OlapEngineRequestContext engineRequestContext = queryContext.getOlapEngineRequestContext();
		
		OlapEngineComponent engine = engineRequestContext.getOlapEngineComponent();
		//----------------- permissions
        OlapRoleApplicationPermissions applicationPermissions = engineRequestContext.getApplicationPermissions();
		IOlapSchemasPermission schemasPermissions = engineRequestContext.getSchemasPermissions();
		//----------------- call to engine
		OlapRuntimeContext rContext = engineRequestContext.asRuntimeContext();
		// Filtering is left entirely to the engine, which receives both permission sets; this
		// method adds no check of its own.
		List<String> names = engine.getAllAuthorizedSchemaNames(rContext, applicationPermissions, schemasPermissions);
		
		// Uses actionSuccess rather than the success used by the meta-info query, because the
		// payload here is a UxActionResult.
		return UxReply.actionSuccess(
			new UxReportingSchemaNames(names)
		); 
	}

}
