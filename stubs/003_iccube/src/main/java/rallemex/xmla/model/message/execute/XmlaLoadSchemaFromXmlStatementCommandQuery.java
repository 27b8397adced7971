// Stand-in for the XMLA engine's XmlaLoadSchemaFromXmlStatementCommandQuery: the engine is not part of this build.
package rallemex.xmla.model.message.execute;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

import rallemex.xmla.model.message.XmlaQueryKind;

/**
 * An XMLA Execute request loading a schema from the XML definition it carries (optionally saved
 * into the cubes directory under the writeTo name).
 */
public class XmlaLoadSchemaFromXmlStatementCommandQuery extends XmlaExecuteQuery {

    private final String schemaDefinition;
    @Nullable
    private final String writeTo;

    public XmlaLoadSchemaFromXmlStatementCommandQuery(final String clientUUID, @Nullable final String sessionId, final boolean beginSessionHeader,
                                                      final boolean endSessionHeader, final Map<String, String> properties,
                                                      final String schemaDefinition, @Nullable final String writeTo) {
        super(clientUUID, sessionId, beginSessionHeader, endSessionHeader, properties);
        this.schemaDefinition = schemaDefinition;
        this.writeTo = writeTo;
    }

    @Nullable
    public String getWriteTo() {
        return writeTo;
    }

    @Override
    public String getSchemaDefinition() {
        return schemaDefinition;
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
    public boolean isSchemaWrite() {
        return true;
    }
}
