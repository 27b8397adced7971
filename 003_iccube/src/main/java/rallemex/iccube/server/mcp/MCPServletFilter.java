package rallemex.iccube.server.mcp;

import rallemex.iccube.olap.loggers.OlapLoggers;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

/**
 * First filter of the MCP servlet, ahead of the configured ones: traces each MCP request and passes
 * it on.
 */
public class MCPServletFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        if (OlapLoggers.MCP_REQUEST.isDebugEnabled() && request instanceof HttpServletRequest httpRequest) {
            OlapLoggers.MCP_REQUEST.debug("[MCP] request %s %s".formatted(httpRequest.getMethod(), httpRequest.getRequestURI()));
        }
        chain.doFilter(request, response);
    }
}
