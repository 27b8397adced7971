// Stand-in for the XMLA engine's XmlaServerProxy: the engine is not part of this build.
package rallemex.xmla.server.iccube.server.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import jakarta.servlet.http.HttpSession;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.configuration.component.properties.OlapProperty;
import rallemex.iccube.configuration.component.properties.OlapPropertyDescription;
import rallemex.iccube.configuration.component.properties.OlapPropertyDescriptions;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

/**
 * The XMLA server: it keeps the XMLA sessions. Answering the requests themselves is the XMLA
 * engine's work, which is not part of this build (see XmlaQueryHandlerDispatcher: a SOAP fault).
 */
public class XmlaServerProxy {

    private final Map<String, XmlaQuerySessionContext> sessions = new ConcurrentHashMap<>();

    public XmlaServerProxy() {
    }

    public XmlaQuerySessionContext createSession(@Nullable final HttpSession httpSession, @Nullable final String httpSessionId) {
        final XmlaQuerySessionContext session = new XmlaQuerySessionContext(UUID.randomUUID().toString(), httpSession, httpSessionId);
        sessions.put(session.getSessionId(), session);
        return session;
    }

    @Nullable
    public XmlaQuerySessionContext getSession(final String sessionId) {
        return sessions.get(sessionId);
    }

    public void closeSession(@Nullable final String sessionId) {
        if (sessionId != null) {
            sessions.remove(sessionId);
        }
    }

    public int getXmlaSessionCount() {
        return sessions.size();
    }

    /**
     * The first schema (by name) the caller may access; null when none.
     */
    @Nullable
    public String getFirstAuthorizedSchemaName(final XmlaQueryContext context) {
        final OlapEngineRequestContext eContext = context.getOlapEngineRequestContext();
        if (eContext == null) {
            return null;
        }
        final List<String> names = eContext.getOlapEngineComponent().getAllAuthorizedSchemaNames(eContext.asRuntimeContext(),
            eContext.getApplicationPermissions(), eContext.getSchemasPermissions());
        return names.isEmpty() ? null : names.get(0);
    }

    /**
     * The XMLA properties of a request that are engine properties (by name), with their values.
     */
    public static List<OlapProperty> createIcCubeProperties(final Map<String, String> xmlaProperties) {
        final List<OlapProperty> res = new ArrayList<>();
        for (final OlapPropertyDescription<?> description : OlapPropertyDescriptions.ALL) {
            final String value = xmlaProperties.get(description.getName());
            if (value != null) {
                res.add(property(description, value));
            }
        }
        return res;
    }

    private static <T> OlapProperty<T> property(final OlapPropertyDescription<T> description, final String value) {
        return new OlapProperty<>(description, description.parse(value));
    }
}
