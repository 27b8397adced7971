// Stand-in for the XMLA engine's XmlaEndSessionQueryHandler: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.message.session;

import org.jetbrains.annotations.Nullable;

import rallemex.xmla.server.iccube.server.engine.XmlaServerProxy;

/**
 * Ends an XMLA session (EndSession header).
 */
public final class XmlaEndSessionQueryHandler {

    private XmlaEndSessionQueryHandler() {
    }

    public static void closeSession(final XmlaServerProxy xmlaEngine, @Nullable final String sessionId) {
        xmlaEngine.closeSession(sessionId);
    }
}
