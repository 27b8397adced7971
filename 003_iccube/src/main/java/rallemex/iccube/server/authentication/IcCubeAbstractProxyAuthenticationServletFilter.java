/*
 * Abstract base for proxy-based authentication filters that adds no behaviour of its own; its
 * doInit only delegates, so the parent's service lookups and init-parameter parsing apply
 * unchanged.
 */
package rallemex.iccube.server.authentication;

import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;

public abstract class IcCubeAbstractProxyAuthenticationServletFilter extends IcCubeAbstractAuthenticationServletFilter {
    protected IcCubeAbstractProxyAuthenticationServletFilter() {
        super();
    }

    @Override
    public void doInit(IcCubeServerApplicationContext applicationContext, FilterConfig configuration) throws ServletException {
        super.doInit(applicationContext, configuration);
    }
}
