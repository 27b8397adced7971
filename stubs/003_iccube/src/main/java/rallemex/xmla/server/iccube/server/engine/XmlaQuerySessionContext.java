// Stand-in for the XMLA engine's XmlaQuerySessionContext: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.engine;

import jakarta.servlet.http.HttpSession;

import org.jetbrains.annotations.Nullable;

/**
 * An XMLA session (BeginSession ... EndSession), possibly bound to an HTTP session.
 */
public class XmlaQuerySessionContext {

    private final String sessionId;
    @Nullable
    private final HttpSession httpSession;
    @Nullable
    private final String httpSessionId;

    public XmlaQuerySessionContext(final String sessionId, @Nullable final HttpSession httpSession, @Nullable final String httpSessionId) {
        this.sessionId = sessionId;
        this.httpSession = httpSession;
        this.httpSessionId = httpSessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
