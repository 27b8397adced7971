// Stand-in for the XMLA engine's XmlaQueryHandlerDispatcher: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.message;

import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.xmla.model.message.XmlaQuery;
import rallemex.xmla.server.iccube.server.engine.XmlaQueryContext;

/**
 * Answers an XMLA request. The XMLA engine (discover, MDX execution, schema commands) is not part
 * of this build: every request gets a SOAP fault that says so.
 */
public final class XmlaQueryHandlerDispatcher {

    private XmlaQueryHandlerDispatcher() {
    }

    public static XmlaResponse handle(final XmlaQueryContext context, final XmlaQuery query) {
        final OlapEngineRequestContext eContext = context.getOlapEngineRequestContext();
        return new XmlaFault(query.getSessionId(), eContext != null ? eContext.getBabylonService() : OlapBabylonService.ENGLISH,
            query.getUserFriendlyTypeName() + " : the XMLA engine is not part of this build");
    }
}
