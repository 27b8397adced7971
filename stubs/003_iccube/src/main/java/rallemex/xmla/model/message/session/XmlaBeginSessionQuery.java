// Stand-in for the XMLA engine's XmlaBeginSessionQuery: the engine is not part of this build.
package rallemex.xmla.model.message.session;

import java.util.Map;

import rallemex.xmla.model.message.XmlaQuery;

/**
 * An XMLA request that only begins a session (BeginSession header, empty body).
 */
public class XmlaBeginSessionQuery extends XmlaQuery {

    public XmlaBeginSessionQuery(final String clientUUID, final Map<String, String> properties) {
        super(clientUUID, "BeginSession", null, true, false, properties);
    }
}
