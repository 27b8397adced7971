/*
 * Wraps a servlet filter so that it can be bypassed per request. Once skipRemaining marks a
 * request, every MCPSkippableFilter it passes afterwards hands the request straight to the chain
 * instead of running its delegate. init and destroy always go to the delegate.
 */
package rallemex.iccube.server.mcp;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;

import java.io.IOException;

public class MCPSkippableFilter implements Filter {

    private static final String SKIP_REMAINING_FILTERS = "SKIP_REMAINING_FILTERS";

    private final Filter delegate;

    public MCPSkippableFilter(Filter delegate) {
        this.delegate = delegate;
    }

    /**
     * Marks the request with an attribute; this affects only skippable filters that run after this
     * call, not filters already passed.
     */
    public static void skipRemaining(ServletRequest req) {
        req.setAttribute(SKIP_REMAINING_FILTERS, Boolean.TRUE);
    }

    public Filter getDelegate() {
        return delegate;
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        delegate.init(config);
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        // Any non-null value for the attribute triggers the skip; the delegate is bypassed but the
        // rest of the chain still runs.
        if (req.getAttribute(SKIP_REMAINING_FILTERS) != null) {
            chain.doFilter(req, res);
            return;
        }

        delegate.doFilter(req, res, chain);
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

}
