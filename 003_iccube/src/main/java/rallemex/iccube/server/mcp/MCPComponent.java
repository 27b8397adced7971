/*
 * Builds and holds the server side of an MCP endpoint. The constructor wires a stateless HTTP
 * servlet transport to a synchronous MCP server that exposes the MCPTools tool list. It resolves
 * the listening address from the HTTP component. It keeps a concurrent map of principals that
 * other code fills and reads by key. A demo principal can be built when a caller presents the
 * configured demo token. shutdownNow closes the server and logs the outcome even when closing
 * throws.
 */
package rallemex.iccube.server.mcp;

import rallemex.common.utils.CdLocaleUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.pub.principal.OlapRegularPrincipal;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.ai.AIServlet;
import rallemex.iccube.server.http.IcCubeHttpComponent;
import rallemex.iccube.server.request.processor.mcp.MCPTools;
import rallemex.iccube.server.version.IcCubeServerVersion;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;

import io.modelcontextprotocol.server.McpServer;
import io.modelcontextprotocol.server.McpStatelessSyncServer;
import io.modelcontextprotocol.server.transport.HttpServletStatelessServerTransport;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

public class MCPComponent {

    private final MCPComponentConfiguration configuration;
    /**
     * Shared, mutable map from a key string to a principal; MCPTokenClaimsSet.wrapForAuth resolves
     * a token's decrypted payload through a map of this type.
     */
    private final ConcurrentHashMap<String, OlapPrincipal> principals = new ConcurrentHashMap<>();
    private final String address;
    private final AIServlet servlet;
    private final HttpServletStatelessServerTransport transportProvider;
    private final McpStatelessSyncServer syncServer;

    public MCPComponent(IcCubeHttpComponent httpComponent, MCPComponentConfiguration configuration) {
        this.configuration = configuration;
        // The HTTP component derives the address from the configuration; it is resolved once here
        // and is not recomputed.
        this.address = httpComponent.getMCPAddress(configuration);

        this.servlet = new AIServlet();

        this.transportProvider = HttpServletStatelessServerTransport.builder()
            .messageEndpoint(configuration.getUrlForMCP())
            .securityValidator(new MCPSecurityValidator())
            .contextExtractor(new MCPRequestContextExtractor())
            .build();

        // Advertises the tools capability with list-change notifications turned off, because the
        // tool set is fixed at construction.
        final var capabilities = McpSchema.ServerCapabilities
            .builder()
            .tools(false)
            .build();

        // Tool arguments are checked against each tool's input schema before the handler runs. The
        // server reports the name "icCube" and the running server version.
        syncServer = McpServer
            .sync(transportProvider)
            .serverInfo(McpSchema.Implementation.builder("icCube", IcCubeServerVersion.get().toString()).build())
            .validateToolInputs(true)
            .capabilities(capabilities)
            .tools(MCPTools.TOOLS)
            .build();
    }

    public MCPComponentConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Returns the live map, not a copy, so entries added by callers are visible to every other
     * holder.
     */
    public ConcurrentHashMap<String, OlapPrincipal> getPrincipals ()  {
        return principals;
    }

    public String getAddress(){
        return address;
    }

    public HttpServletStatelessServerTransport getTransportProvider() {
        return transportProvider;
    }

    /**
     * Returns a principal only when a demo section exists and tokenS equals its token; tokenS must
     * not be null. With a non-blank tenant name and a tenant manager, an unknown tenant logs an
     * error and yields null. A blank tenant name or a null manager yields a principal with no
     * tenant.
     */
    @Nullable
    public OlapPrincipal createDemoPrincipal(@Nullable OlapTenantManager tenants, String tokenS) {
        MCPDemoConfiguration demo = configuration.getDemo();
        if (demo != null && tokenS.equals(demo.getToken())) {
            String tenantName = demo.getTenantName();

            OlapTenant tenant;
            if (CdStringUtils.isNotNullAndNotBlank(tenantName) && tenants != null) {
                OlapTenantDefinition tenantDefinition = tenants.getTenantDefinitionByName(tenantName);
                if (tenantDefinition == null) {
                    OlapLoggers.AUTHORIZATION_HEADERS.error("[auth] missing tenant [" + tenantName + "]");
                    return null;
                }

                tenant = new OlapTenant(tenantDefinition.getName(), tenantDefinition.getDirectory());
            } else {
                tenant = null;
            }

            String userName = demo.getUserName();
            String roleName = demo.getRoleName();

            // An unset or unrecognised locale name falls back to the null default passed here.
            Locale locale = CdLocaleUtils.fromName(demo.getLocale(), null);

            return new OlapRegularPrincipal(tenant, userName, roleName, locale);
        }

        return null;
    }

    /**
     * Closes the server gracefully. A RuntimeException is logged as a warning and not rethrown,
     * and the finally block always logs completion.
     */
    public void shutdownNow() {
        OlapLoggers.MCP.info("" + "[MCP] MCP server shutdown");

        try {
            syncServer.closeGracefully();
        } catch (RuntimeException ex) {
            OlapLoggers.MCP.warn("[MCP] MCP server shutdown error", ex);
        } finally {
            OlapLoggers.MCP.info("" + "[MCP] MCP server shutdown : done");
        }
    }

}
