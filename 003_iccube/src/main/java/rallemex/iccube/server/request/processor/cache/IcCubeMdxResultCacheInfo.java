/*
 * Replays the query behind a cached MDX result so that the cache entry can be rebuilt. Each
 * subclass keeps its own query data. This base class keeps the cache key and reads the schema,
 * role and locale from it. It builds a throwaway server session for an internal principal and runs
 * the subclass's work through execute, which turns any runtime failure into an
 * IcCubeMdxResultCacheException.
 */
package rallemex.iccube.server.request.processor.cache;

import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapEngineSessionContext;
import rallemex.iccube.olap.eval.cache.result.cache.OlapResultCacheKey;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.pub.principal.OlapInternalPrincipal;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;

import java.util.Locale;
import java.util.UUID;

public abstract class IcCubeMdxResultCacheInfo {
	private final OlapResultCacheKey cacheKey;

	public IcCubeMdxResultCacheInfo(OlapResultCacheKey cacheKey) {
		this.cacheKey = cacheKey;
	}

	public String getSchemaName() {
		return cacheKey.getSchemaName();
	}

	public OlapSchema getSchema() {
		return cacheKey.getSchema();
	}

	/**
	 * Each call makes a new session with a random UUID id and an internal principal carrying the
	 * key's role and locale, so the rerun query runs under the role and locale recorded in the
	 * key. The caller owns the returned context and must destroy it when done.
	 */
	public IcCubeServerSessionContext setupServerSessionContext(IcCubeServerApplicationContext applicationContext) {
		String sessionId = UUID.randomUUID().toString();
		OlapEngineApplicationContext engineApplicationContext = applicationContext.getOlapEngineApplicationContext();
		String roleName = cacheKey.getRoleName();
		Locale locale = cacheKey.getLocale();
		OlapPrincipal principal = new OlapInternalPrincipal("mdx-cache-user", roleName, locale);
		boolean sessionLess = false;
		OlapEngineSessionContext engineSessionContext = new OlapEngineMdxResultCacheSessionContext(engineApplicationContext, sessionLess, sessionId, principal);
		return new IcCubeServerSessionContext(applicationContext, null, sessionId, engineSessionContext);
	}

	/**
	 * Final, so every runtime failure from a subclass is rewrapped with the execution message,
	 * including an IcCubeMdxResultCacheException already thrown during setup.
	 */
	public final void execute(IcCubeServerApplicationContext applicationContext) {
		try {
			unsafeExecute(applicationContext);
		} catch (RuntimeException ex) {
			throw new IcCubeMdxResultCacheException("MDX result cache rebuild : failed to execute the request", ex);
		}
	}

	protected abstract void unsafeExecute(IcCubeServerApplicationContext applicationContext);
}
