// Stand-in for the XMLA engine's XmlaEmptyResponse: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.message;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;

/**
 * An empty ExecuteResponse (e.g., a cancelled request), optionally with the status of the schema
 * life-cycle request it answers.
 */
public class XmlaEmptyResponse extends XmlaResponse {

    @Nullable
    private final OlapSchemaLifeCycleStatus schemaLifeCycleStatus;

    public XmlaEmptyResponse(@Nullable final String sessionId) {
        this(sessionId, null);
    }

    public XmlaEmptyResponse(@Nullable final String sessionId, @Nullable final OlapSchemaLifeCycleStatus schemaLifeCycleStatus) {
        super(sessionId);
        this.schemaLifeCycleStatus = schemaLifeCycleStatus;
    }

    @Override
    @Nullable
    public OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus() {
        return schemaLifeCycleStatus;
    }

    @Override
    protected String getBodyContent() {
        return "<ExecuteResponse xmlns=\"" + XMLA_NS + "\"><return><root xmlns=\"urn:schemas-microsoft-com:xml-analysis:empty\"/></return></ExecuteResponse>";
    }
}
