/*
 * Holds the cache key and MDX text of an alert-origin cached result, built either from the
 * engine-side alert record or directly from a key and query string.
 */
package rallemex.iccube.server.request.processor.cache;

import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfoAlert;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

public class IcCubeMdxResultCacheInfoAlert extends IcCubeMdxResultCacheInfo {
	private final String mdx;

	/**
	 * Copies only the key and the query from the alert record.
	 */
	public IcCubeMdxResultCacheInfoAlert(OlapMdxResultCacheInfoAlert request) {
		this(request.getCacheKey(), request.getMdx());
	}

	public IcCubeMdxResultCacheInfoAlert(OlapResultCacheKey cacheKey, String mdx) {
		super(cacheKey);
		this.mdx = mdx;
	}

	@Override
	protected void unsafeExecute(IcCubeServerApplicationContext applicationContext) {
		throw new RuntimeException();
	}

}
