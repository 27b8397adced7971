/*
 * Restricts requests by client IP. The init parameter "addresses" is a comma-separated list,
 * trimmed into a set, and any request whose remote address is not in the set gets 401 before
 * reaching the chain. A missing or blank list leaves the set empty, and then every request passes.
 */
package rallemex.iccube.server.authentication;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.filter.IcCubeAbstractServletFilter;

import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class IcCubeWhiteListFilter extends IcCubeAbstractServletFilter {
    /**
     * Filled by init and read by doFilter on every request, so init must run before the first
     * request.
     */
    protected Set<String> whiteIPs;

    public IcCubeWhiteListFilter() {
        super();
    }

    @Override
    public void init(FilterConfig config) throws ServletException {
        super.init(config);
        whiteIPs = initIPs(config);
        if (!whiteIPs.isEmpty()) {
            if (OlapLoggers.AUTHENTICATION.isInfoEnabled()) {
                OlapLoggers.AUTHENTICATION.info("[auth] white-list : " + whiteIPs);
            }
        }
    }

    protected Set<String> initIPs(FilterConfig config) {
        Set<String> whiteList = new HashSet<>();

        String param = config.getInitParameter("addresses");
        if (CdStringUtils.isNotNullAndNotBlank(param)) {
            String[] parts = param.split(",");
            for (String part : parts) {
                whiteList.add(part.trim());
            }
        }

        return whiteList;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        if (!whiteIPs.isEmpty()) {
            String remoteAddr = request.getRemoteAddr();
            // Matching is exact on the address text, so "::1" in the list does not match a remote
            // address reported as "0:0:0:0:0:0:0:1".
            if (!whiteIPs.contains(remoteAddr)) {
                OlapLoggers.AUTHORIZATION.error("[auth] IP refused [" + remoteAddr + "]");
                response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                return;
            }
        }

        chain.doFilter(req, res);
    }
}
