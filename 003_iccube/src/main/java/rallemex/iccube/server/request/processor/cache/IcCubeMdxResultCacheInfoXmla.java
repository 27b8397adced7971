/*
 * Holds the cache key and MDX text of an XMLA-origin cached result, built either from the
 * engine-side XMLA record or directly from a key and query string.
 */
package rallemex.iccube.server.request.processor.cache;

import rallemex.iccube.olap.component.context.cache.OlapMdxResultCacheInfoXmla;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

public class IcCubeMdxResultCacheInfoXmla extends IcCubeMdxResultCacheInfo {
	private final String mdx;

	/**
	 * Copies only the key and the query from the XMLA record.
	 */
	public IcCubeMdxResultCacheInfoXmla(OlapMdxResultCacheInfoXmla request) {
		this(request.getCacheKey(), request.getMdx());
	}

	public IcCubeMdxResultCacheInfoXmla(OlapResultCacheKey cacheKey, String mdx) {
		super(cacheKey);
		this.mdx = mdx;
	}

	@Override
	protected void unsafeExecute(IcCubeServerApplicationContext applicationContext) {
		throw new RuntimeException();
	}

}
