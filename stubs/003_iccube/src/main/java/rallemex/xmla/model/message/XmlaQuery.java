// Stand-in for the XMLA engine's XmlaQuery: the engine is not part of this build.
package rallemex.xmla.model.message;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import rallemex.common.locale.CdLanguageIdentifier;
import rallemex.xmla.model.message.property.XmlaLocaleIdentifierProperty;

/**
 * An XMLA request as read from its SOAP envelope: the session headers, the request type and its
 * property list. Answering it is the XMLA engine's work, which is not part of this build.
 */
public class XmlaQuery {

    private final String clientUUID;
    private final String requestType;
    @Nullable
    private String sessionId;
    private final boolean beginSessionHeader;
    private final boolean endSessionHeader;
    private final Map<String, String> properties;
    @Nullable
    private String catalog;

    public XmlaQuery(final String clientUUID, final String requestType, @Nullable final String sessionId,
                     final boolean beginSessionHeader, final boolean endSessionHeader, final Map<String, String> properties) {
        this.clientUUID = clientUUID;
        this.requestType = requestType;
        this.sessionId = sessionId;
        this.beginSessionHeader = beginSessionHeader;
        this.endSessionHeader = endSessionHeader;
        this.properties = Collections.unmodifiableMap(properties);
        this.catalog = properties.get("Catalog");
    }

    public String getClientUUID() {
        return clientUUID;
    }

    @Nullable
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionIdOnBeginSession(final String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean hasBeginSessionHeader() {
        return beginSessionHeader;
    }

    public boolean hasEndSessionHeader() {
        return endSessionHeader;
    }

    public boolean isEndSession() {
        return endSessionHeader;
    }

    public XmlaQueryKind getKind() {
        return XmlaQueryKind.OTHER;
    }

    /**
     * The property list of the request (name to text value).
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    @Nullable
    public XmlaLocaleIdentifierProperty getLocaleIdentifierProperty() {
        final String lcid = properties.get("LocaleIdentifier");
        if (lcid == null || lcid.isBlank()) {
            return null;
        }
        try {
            return new XmlaLocaleIdentifierProperty(new CdLanguageIdentifier(Integer.parseInt(lcid.trim())));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * The catalog (schema) of the request.
     */
    @Nullable
    public String getSchema() {
        return catalog;
    }

    /**
     * Without a catalog property, the request runs against the schema the supplier names.
     */
    public void fixMissingCatalog(final Supplier<String> firstSchema) {
        if (catalog == null || catalog.isBlank()) {
            catalog = firstSchema.get();
        }
    }

    @Nullable
    public String getMdxForCancelReport() {
        return null;
    }

    @Nullable
    public String getOfflineSnapshot() {
        return null;
    }

    @Nullable
    public String getSchemaDefinition() {
        return null;
    }

    @Nullable
    public String getSchemaFactoryFileName() {
        return null;
    }

    public String getSchemaLifeCycleName() {
        return getUserFriendlyTypeName();
    }

    public String getTrackingInfo() {
        return getUserFriendlyTypeName() + (catalog != null ? " [" + catalog + "]" : "");
    }

    public String getUserFriendlyTypeName() {
        return "XMLA " + requestType;
    }

    public boolean isMonitored() {
        return true;
    }

    public boolean isExecutionModePrepare() {
        return false;
    }

    public boolean isMdxStatement() {
        return false;
    }

    public boolean isSchemaLifeCycle() {
        return false;
    }

    public boolean isSchemaWrite() {
        return false;
    }

    public boolean isApplyPermissions() {
        return false;
    }

    public boolean isLoadSchema() {
        return false;
    }

    public boolean isFullLoadSchema() {
        return false;
    }

    public boolean isLoadSchemaWithOffline() {
        return false;
    }

    public boolean isUnloadSchema() {
        return false;
    }

    public boolean isLoadPartitions() {
        return false;
    }

    public boolean isUnloadPartitions() {
        return false;
    }

    public boolean isLoadMeasureGroup() {
        return false;
    }
}
