// Stand-in for the XMLA engine's XmlaExecuteQuery: the engine is not part of this build.
package rallemex.xmla.model.message.execute;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import rallemex.xmla.model.message.XmlaQuery;

/**
 * An XMLA Execute request.
 */
public class XmlaExecuteQuery extends XmlaQuery {

    public XmlaExecuteQuery(final String clientUUID, @Nullable final String sessionId, final boolean beginSessionHeader,
                            final boolean endSessionHeader, final Map<String, String> properties) {
        super(clientUUID, "Execute", sessionId, beginSessionHeader, endSessionHeader, properties);
    }
}
