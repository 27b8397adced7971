/*
 * In-memory HttpSession for one print job, seeded with the job's principal under
 * "icCube.principal" and given a random UUID as its id. Attributes, report state and report
 * patches share a single lock. After invalidate clears the attributes, attribute reads and writes
 * throw IllegalStateException. Report state and patches are not checked against invalidation, and
 * HttpSession methods with no print use throw a RuntimeException.
 */
package rallemex.iccube.server.request.processor.print;

import rallemex.iccube.pub.principal.OlapPrincipal;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpSession;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public class IcCubePrintServletHttpSession implements HttpSession {
    private final String uuid = UUID.randomUUID().toString();

    private final Object globalLOCK = new Object();
    private final Map<String, Object> attributes = new HashMap<>();

    /**
     * Once set by invalidate, this flag is never reset, so an invalidated session cannot be
     * reused.
     */
    private boolean invalid = false;

    @Nullable
    private IcCubePrintState reportState;

    @Nullable
    private String reportPatches;

    public IcCubePrintServletHttpSession(OlapPrincipal principal) {
        setAttribute("icCube.principal", principal);
    }

    @Override
    public long getCreationTime() {
        throw new RuntimeException("internal error : unexpected print HTTP session usage");
    }

    @Override
    public String getId() {
        return uuid;
    }

    @Override
    public long getLastAccessedTime() {
        throw new RuntimeException("internal error : unexpected print HTTP session usage");
    }

    /**
     * Unlike the attribute accessors, this does not call checkValid, so the value can still be
     * read after invalidate.
     */
    @Nullable
    public IcCubePrintState getReportState() {
        synchronized (globalLOCK) {
            return reportState;
        }
    }

    public void setReportState(IcCubePrintState reportState) {
        synchronized (globalLOCK) {
            this.reportState = reportState;
        }
    }

    @Nullable
    public String getReportPatches() {
        synchronized (globalLOCK) {
            return reportPatches;
        }
    }

    public void setReportPatches(@Nullable String reportPatches) {
        synchronized (globalLOCK) {
            this.reportPatches = reportPatches;
        }
    }

    @Override
    public ServletContext getServletContext() {
        throw new RuntimeException("internal error : unexpected print HTTP session usage");
    }

    @Override
    public void setMaxInactiveInterval(int interval) {
        throw new RuntimeException("internal error : unexpected print HTTP session usage");
    }

    @Override
    public int getMaxInactiveInterval() {
        throw new RuntimeException("internal error : unexpected print HTTP session usage");
    }


    @Override
    public Object getAttribute(String name) {
        synchronized (globalLOCK) {
            checkValid();
            return attributes.get(name);
        }
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        throw new RuntimeException("internal error : unexpected print HTTP session usage");
    }

    @Override
    public void setAttribute(String name, @Nullable Object value) {
        synchronized (globalLOCK) {
            checkValid();
            if (value == null) {
                attributes.remove(name);
            } else {
                attributes.put(name, value);
            }
        }
    }

    @Override
    public void removeAttribute(String name) {
        setAttribute(name, null);
    }

    @Override
    public void invalidate() {
        synchronized (globalLOCK) {
            attributes.clear();
            invalid = true;
        }
    }

    @Override
    public boolean isNew() {
        throw new RuntimeException("internal error : unexpected print HTTP session usage");
    }

    /**
     * Takes the same lock its callers already hold; Java monitors are reentrant, so calling it
     * from inside a synchronized block does not deadlock.
     */
    protected void checkValid() throws IllegalStateException {
        synchronized (globalLOCK) {
            if (invalid) {
                throw new IllegalStateException();
            }
        }
    }

    public boolean isValid() {
        synchronized (globalLOCK) {
            return !invalid;
        }
    }
}
