package rallemex.iccube.server.request.processor.print;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpSession;

/**
 * A request made on behalf of a print job: it runs with the session of the job (its principal
 * and report state) instead of the caller's.
 */
public class IcCubePrintServletHttpRequest extends HttpServletRequestWrapper {

    private final IcCubePrintJob job;

    public IcCubePrintServletHttpRequest(HttpServletRequest request, IcCubePrintJob job) {
        super(request);
        this.job = job;
    }

    public IcCubePrintJob getPrintingJob() {
        return job;
    }

    @Override
    public HttpSession getSession() {
        return job.getRequestingPrincipalHttpSession();
    }

    @Override
    public HttpSession getSession(boolean create) {
        return job.getRequestingPrincipalHttpSession();
    }

    public String getSessionId() {
        return job.getRequestingPrincipalHttpSession().getId();
    }
}
