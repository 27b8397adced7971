// Stand-in for the OLAP engine's IOlapMdxAuditListener: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

import org.jetbrains.annotations.Nullable;

/**
 * Told of the MDX statements executed (audit).
 */
public interface IOlapMdxAuditListener {

    void onMdxExecuted(boolean fromCache, @Nullable String reportPath, @Nullable String tenant, String user, String schemaName,
                       @Nullable String cubeName, String statement, long startTimeMS, long elapsedMS);
}
