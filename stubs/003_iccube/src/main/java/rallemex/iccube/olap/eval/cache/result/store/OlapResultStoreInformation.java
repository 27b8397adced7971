// Stand-in for the OLAP engine's OlapResultStoreInformation: the engine is not part of this build.
package rallemex.iccube.olap.eval.cache.result.store;

import java.util.Date;
import java.util.Objects;

import jakarta.servlet.http.HttpServletResponse;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;
import rallemex.iccube.olap.entity.result.script.OlapResScriptDataSet;

/**
 * What a cached result was computed for (locale, role, schema and its refresh, permissions, MDX)
 * and by which request.
 */
public class OlapResultStoreInformation {

    public final String locale;
    public final String roleName;
    public final String schemaName;
    public final String schemaId;
    @Nullable
    public final Date schemaRefreshTime;
    public final String schemaPermsId;
    public final String mdxHash;
    public final long requestId;

    public OlapResultStoreInformation(final String locale, final String roleName, final String schemaName, final String schemaId,
                                      @Nullable final Date schemaRefreshTime, final String schemaPermsId, final String mdxHash,
                                      final long requestId) {
        this.locale = locale;
        this.roleName = roleName;
        this.schemaName = schemaName;
        this.schemaId = schemaId;
        this.schemaRefreshTime = schemaRefreshTime;
        this.schemaPermsId = schemaPermsId;
        this.mdxHash = mdxHash;
        this.requestId = requestId;
    }

    public void log(final Logger logger, final String prefix, final OlapResStatementDataSet result) {
        logger.info(prefix + this + " [schema:" + result.getSchemaName() + "] [error:" + result.isError() + "]");
    }

    public void log(final Logger logger, final String prefix, final OlapResScriptDataSet result) {
        logger.info(prefix + this + " [script:" + result.getName() + "] [error:" + result.isError() + "]");
    }

    public void log(final Logger logger, final String prefix, @Nullable final OlapResultStoreInformation current) {
        logger.debug(prefix + "cached " + this + " current " + current);
    }

    /**
     * Logs an error when the cached result was not computed for what the current request asks.
     */
    public void assertConsistency(final Logger logger, final String prefix, @Nullable final OlapResultStoreInformation current) {
        if (current == null) {
            return;
        }
        if (!Objects.equals(locale, current.locale) || !Objects.equals(roleName, current.roleName)
            || !Objects.equals(schemaName, current.schemaName) || !Objects.equals(schemaId, current.schemaId)
            || !Objects.equals(schemaRefreshTime, current.schemaRefreshTime) || !Objects.equals(schemaPermsId, current.schemaPermsId)
            || !Objects.equals(mdxHash, current.mdxHash)) {
            logger.error(prefix + "inconsistent cached result : cached " + this + " current " + current);
        }
    }

    /**
     * Tells the client which request computed the (cached) result.
     */
    public void setResponseHeaders(final HttpServletResponse response) {
        response.setHeader("X-ic3-result-request-id", String.valueOf(requestId));
    }

    @Override
    public String toString() {
        return "[locale:" + locale + "] [role:" + roleName + "] [schema:" + schemaName + "/" + schemaId + "/" + schemaRefreshTime
            + "] [perms:" + schemaPermsId + "] [mdx:" + mdxHash + "] [request-id:" + requestId + "]";
    }
}
