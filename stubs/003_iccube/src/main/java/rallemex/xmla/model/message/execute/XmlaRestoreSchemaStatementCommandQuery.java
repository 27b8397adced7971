// Stand-in for the XMLA engine's XmlaRestoreSchemaStatementCommandQuery: the engine is not part of this build.
package rallemex.xmla.model.message.execute;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import rallemex.xmla.model.message.XmlaQueryKind;

/**
 * An XMLA Execute request restoring a schema from the backup of the given timestamp.
 */
public class XmlaRestoreSchemaStatementCommandQuery extends XmlaExecuteQuery {

    private final String timestamp;

    public XmlaRestoreSchemaStatementCommandQuery(final String clientUUID, @Nullable final String sessionId, final boolean beginSessionHeader,
                                                  final boolean endSessionHeader, final Map<String, String> properties, final String timestamp) {
        super(clientUUID, sessionId, beginSessionHeader, endSessionHeader, properties);
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    @Override
    public XmlaQueryKind getKind() {
        return XmlaQueryKind.LOAD;
    }

    @Override
    public boolean isSchemaLifeCycle() {
        return true;
    }

    @Override
    public boolean isLoadSchema() {
        return true;
    }

    @Override
    public boolean isFullLoadSchema() {
        return true;
    }

    @Override
    public boolean isSchemaWrite() {
        return true;
    }
}
