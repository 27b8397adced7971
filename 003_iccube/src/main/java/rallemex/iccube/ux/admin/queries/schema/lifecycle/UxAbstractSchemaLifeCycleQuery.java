/*
 * Base for queries that change a schema's life cycle: it marks them as life-cycle queries and as
 * monitored, timeout included. Its one piece of state, the optional timeout, reaches the engine
 * request only when the subclass reports itself as a schema load.
 */
package rallemex.iccube.ux.admin.queries.schema.lifecycle;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;

import org.jetbrains.annotations.Nullable;

public abstract class UxAbstractSchemaLifeCycleQuery extends UxAbstractSchemaQuery {
	/**
	 * Seconds; may be null when the request gave no timeout.
	 */
	private final Integer timeoutS;

	protected UxAbstractSchemaLifeCycleQuery(UxQueryMeta meta,
	                                         OlapRequestId requestId,
	                                         @Nullable Integer timeoutS) {
		super(meta, requestId);
		this.timeoutS = timeoutS;
	}

	@Override
	public boolean isSchemaLifeCycle() {
		return true;
	}

	@Override
	public boolean isMonitored() {
		return true;
	}

	@Override
	public boolean isMonitoredForTimeout() {
		return true;
	}

	@Override
	public void setupMdxRequestProperties(OlapEngineRequestContext requestContext) {
		// Subclasses that do not report a schema load get no request properties here, so their
		// timeout is ignored.
		if (isLoadSchema()) {
			requestContext.setupMdxRequestProperties(false, null,
					false, null,
					null, null,
					timeoutS);
		}
	}
}
