/*
 * Rebuilds a cached MDX result by replaying its query as a GVI executeMdx request. unsafeExecute
 * opens a temporary session from the base class. setupServerRequest turns the stored MDX and
 * optional limits into a string parameter map and parses it into a GviQuery, which the
 * application's GVI request processor then runs. The response is released unread, and the session
 * is destroyed in a finally block whether or not processing fails.
 */
package rallemex.iccube.server.request.processor.cache;

import rallemex.common.gvi.GviConstants;
import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfoGvi;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.common.GviResponse;
import rallemex.iccube.server.gvi.request.parser.GviQueryParser;
import rallemex.iccube.server.gvi.request.parser.GviQueryParserException;
import rallemex.iccube.server.request.processor.gvi.IcCubeGviRequestProcessor;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequest;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestContext;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class IcCubeMdxResultCacheInfoGvi extends IcCubeMdxResultCacheInfo {
	private final String mdx;
	/**
	 * The optional settings are kept as raw strings. A null setting is left out of the parameter
	 * map rather than sent as an empty value.
	 */
	@Nullable
	private final String initialSelection;
	@Nullable
	private final String cellCountMax;
	@Nullable
	private final String tidyMaxRowCount;
	@Nullable
	private final String timeout;

	public IcCubeMdxResultCacheInfoGvi(OlapMdxResultCacheInfoGvi request) {
		this(request.getCacheKey(), request.getMdx(), request.getInitialSelection(),
			request.getCellCountMax(), request.getTidyMaxRowCount(), request.getTimeout());
	}

	public IcCubeMdxResultCacheInfoGvi(OlapResultCacheKey cacheKey, String mdx,
					   @Nullable String initialSelection,
					   @Nullable String cellCountMax,
					   @Nullable String tidyMaxRowCount,
					   @Nullable String timeout) {
		super(cacheKey);
		this.mdx = mdx;
		this.initialSelection = initialSelection;
		this.cellCountMax = cellCountMax;
		this.tidyMaxRowCount = tidyMaxRowCount;
		this.timeout = timeout;
	}

	@Override
	protected void unsafeExecute(IcCubeServerApplicationContext applicationContext) {
		// The session is opened before the try, so the finally only destroys a session that
		// exists; a parse failure from setupServerRequest still reaches the finally.
		IcCubeServerSessionContext sessionContext = setupServerSessionContext(applicationContext);
		try {
			IcCubeGviServerRequest request = setupServerRequest();
			IcCubeGviServerRequestContext requestContext = new IcCubeGviServerRequestContext(sessionContext, request);
			IcCubeGviRequestProcessor processor = applicationContext.getGviRequestProcessor();
			GviResponse response = processor.processGviRequest(requestContext, request);
			// Released without being read, because the rebuild only needs the query to run.
			response.release();
		} finally {
			sessionContext.onDestroyed();
		}
	}

	/**
	 * Builds the parameters an HTTP GVI call would carry: action executeMdx, a fresh random uuid,
	 * the key's schema name and the MDX, plus each optional setting that is non-null. For example,
	 * with only timeout set, the map holds five entries.
	 */
	private IcCubeGviServerRequestParams setupHttpParams() {
		Map<String, String> params = new HashMap<>();
		params.put(GviConstants.Param.action.name(), GviConstants.Action.executeMdx.name());
		params.put(GviConstants.Param.uuid.name(), UUID.randomUUID().toString());
		params.put(GviConstants.Param.schema.name(), getSchemaName());
		params.put(GviConstants.Param.mdx.name(), mdx);

		if (initialSelection != null) {
			params.put(GviConstants.Param.initialSelection.name(), initialSelection);
		}

		if (cellCountMax != null) {
			params.put(GviConstants.Param.cellCountMax.name(), cellCountMax);
		}

		if (tidyMaxRowCount != null) {
			params.put(GviConstants.Param.tidyMaxRowCount.name(), tidyMaxRowCount);
		}

		if (timeout != null) {
			params.put(GviConstants.Param.timeout.name(), timeout);
		}

		return new IcCubeGviServerRequestParams(params);
	}

	private IcCubeGviServerRequest setupServerRequest() {
		try {
			// Each rebuild takes a new GVI request id. A GviQueryParserException from parsing the
			// map is wrapped as a setup failure, which execute then wraps a second time.
			OlapRequestId requestId = OlapRequestId.next(OlapRequestType.GVI);
			IcCubeGviServerRequestParams httpParams = setupHttpParams();
			GviQuery gviQuery = GviQueryParser.parseQuery(httpParams);
			return new IcCubeGviServerRequest(requestId, httpParams, gviQuery);
		} catch (GviQueryParserException ex) {
			throw new IcCubeMdxResultCacheException("MDX result cache rebuild : failed to setup the request", ex);
		}
	}
}
