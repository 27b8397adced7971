/*
 * Engine session context for cache-rebuild sessions. It differs from its parent only in reporting
 * isForMdxCacheRebuild as true, so a check of that flag on a session identifies these replays.
 */
package rallemex.iccube.server.request.processor.cache;

import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapEngineSessionContext;
import rallemex.iccube.pub.principal.OlapPrincipal;

public class OlapEngineMdxResultCacheSessionContext extends OlapEngineSessionContext {
	public OlapEngineMdxResultCacheSessionContext(OlapEngineApplicationContext applicationContext,
						      boolean sessionLess,
						      String sessionId,
						      OlapPrincipal principal) {
		super(applicationContext, sessionLess, sessionId, principal);
	}

	@Override
	public boolean isForMdxCacheRebuild() {
		return true;
	}
}
