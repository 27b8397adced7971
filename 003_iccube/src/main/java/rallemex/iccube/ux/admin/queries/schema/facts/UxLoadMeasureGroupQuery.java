/*
 * Runs a load of cube measure groups as an admin query, leaving all loading to the engine-side
 * measure group helper. The query holds the parsed request values, builds engine parameters from
 * them in executeQuery and wraps the resulting schema and load status in a success reply. Because
 * it reports itself as a schema load, the inherited setup also applies the request timeout to the
 * engine request.
 */
package rallemex.iccube.ux.admin.queries.schema.facts;

import rallemex.iccube.olap.component.command.builtin.OlapEngineLoadMeasureGroupParams;
import rallemex.iccube.olap.component.command.builtin.OlapLoadMeasureGroupsHelper;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxAbstractSchemaLifeCycleQuery;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxSchemaLifeCycleStatus;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryKind;
import rallemex.iccube.ux.common.reply.UxReply;

import org.jetbrains.annotations.Nullable;

public class UxLoadMeasureGroupQuery extends UxAbstractSchemaLifeCycleQuery {

	private final String schemaName;
	private final String cubeName;
	/**
	 * Optional; passed to the engine parameters unchanged, including when null.
	 */
	@Nullable
	private final String measureGroupName;

	/**
	 * Both hold -1 when the request omitted them, since the parsing meta uses -1 as the fallback.
	 */
	private final int waitS;
	private final int cancelS;

	protected UxLoadMeasureGroupQuery(UxQueryMeta meta,
	                                  OlapRequestId requestId,
	                                  @Nullable Integer timeoutS,
	                                  String schemaName,
	                                  String cubeName,
	                                  @Nullable String measureGroupName,
	                                  int waitS,
	                                  int cancelS) {
		super(meta, requestId, timeoutS);
		this.schemaName = schemaName;
		this.cubeName = cubeName;
		this.measureGroupName = measureGroupName;
		this.waitS = waitS;
		this.cancelS = cancelS;
	}

	@Override
	public UxQueryKind getKind() {
		return UxQueryKind.LOAD;
	}

	@Override
	public boolean isLoadSchema() {
		return true;
	}

	/**
	 * Returning true for isLoadSchema as well as here makes the base class apply timeoutS in
	 * setupMdxRequestProperties.
	 */
	@Override
	public boolean isLoadMeasureGroup() {
		return true;
	}

	@Nullable
	@Override
	public String getSchemaName() {
		return schemaName;
	}

	@Override
	public String getSchemaLifeCycleName() {
		return schemaName;
	}

	/**
	 * The reply is always an action success; the outcome of the load travels in the returned load
	 * status, not in the reply kind.
	 */
	@Override
	protected UxReply executeQuery(UxQueryContext queryContext) {
		OlapEngineLoadMeasureGroupParams params = new OlapEngineLoadMeasureGroupParams(null, schemaName, cubeName, measureGroupName, waitS, cancelS);

		OlapEngineRequestContext eContext = queryContext.getOlapEngineRequestContext();
		OlapLoadMeasureGroupsHelper helper = new OlapLoadMeasureGroupsHelper(eContext);
		OlapSchemaLifeCycleStatus status = helper.loadMeasureGroup(params);
		return UxReply.actionSuccess(new UxSchemaLifeCycleStatus(status.getSchema(), status.getLoadStatus()));
	}
}
