// Stand-in for the XMLA engine's XmlaManagementApiQueryHandler: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.message.common;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.xmla.model.message.execute.XmlaExecuteQuery;
import rallemex.xmla.server.iccube.server.engine.XmlaQueryContext;
import rallemex.xmla.server.iccube.server.message.XmlaEmptyResponse;
import rallemex.xmla.server.iccube.server.message.XmlaResponse;

/**
 * The answer to a schema life-cycle request (load, unload...) with its status.
 */
public final class XmlaManagementApiQueryHandler {

    private XmlaManagementApiQueryHandler() {
    }

    public static XmlaResponse createSchemaLifeCycleXmlaResponse(final XmlaQueryContext context, final XmlaExecuteQuery query,
                                                                 final OlapSchemaLifeCycleStatus status, @Nullable final Throwable error) {
        return new XmlaEmptyResponse(query.getSessionId(), status);
    }
}
