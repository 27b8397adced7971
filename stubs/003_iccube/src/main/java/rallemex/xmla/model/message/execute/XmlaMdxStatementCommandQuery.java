// Stand-in for the XMLA engine's XmlaMdxStatementCommandQuery: the engine is not part of this build.
package rallemex.xmla.model.message.execute;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import rallemex.xmla.model.message.XmlaQueryKind;

/**
 * An XMLA Execute request whose command is an MDX statement.
 */
public class XmlaMdxStatementCommandQuery extends XmlaExecuteQuery {

    private final String statement;

    public XmlaMdxStatementCommandQuery(final String clientUUID, @Nullable final String sessionId, final boolean beginSessionHeader,
                                        final boolean endSessionHeader, final Map<String, String> properties, final String statement) {
        super(clientUUID, sessionId, beginSessionHeader, endSessionHeader, properties);
        this.statement = statement;
    }

    public String getStatement() {
        return statement;
    }

    @Override
    public XmlaQueryKind getKind() {
        return XmlaQueryKind.MDX;
    }

    @Override
    public boolean isMdxStatement() {
        return true;
    }

    @Override
    public String getMdxForCancelReport() {
        return statement;
    }
}
