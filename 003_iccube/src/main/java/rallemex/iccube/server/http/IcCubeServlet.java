/*
 * Base for servlets that handle GET and POST through one abstract method, report the kind of
 * request they serve, and can reach the server application context kept in their servlet context.
 */
package rallemex.iccube.server.http;

import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

public abstract class IcCubeServlet extends HttpServlet {

    /**
     * Read by the holder for every request to choose the type of the new request id.
     */
    public abstract OlapRequestType getRequestType();

    /**
     * Final, so subclasses cannot treat GET and POST differently; both go to doHandle.
     */
    @Override
    protected final void doGet(
            HttpServletRequest request,
            HttpServletResponse response
    )
            throws ServletException, IOException {
        doHandle(request, response);
    }

    @Override
    protected final void doPost(
            HttpServletRequest request,
            HttpServletResponse response
    )
            throws ServletException, IOException {
        doHandle(request, response);
    }

    protected abstract void doHandle(
            HttpServletRequest request,
            HttpServletResponse response
    )
            throws ServletException, IOException;

    protected IcCubeServerApplicationContext getAppContext() {
        return IcCubeServerApplicationContext.getApplicationContext(getServletContext());
    }
}
