package rallemex.iccube.request.task;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.request.request.IcCubeRequest;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * A unit of work of a request, named (uid), with the schema access it needs (no lock: no schema
 * access).
 */
public abstract class IcCubeTask<REQUEST extends IcCubeRequest> {

    protected final REQUEST request;
    private final String uid;
    @Nullable
    private final IcCubeSchemaAccessLock lock;

    protected IcCubeTask(REQUEST request, String uid, @Nullable IcCubeSchemaAccessLock lock) {
        this.request = request;
        this.uid = uid;
        this.lock = lock;
    }

    public REQUEST getRequest() {
        return request;
    }

    public String getUid() {
        return uid;
    }

    public String getRequestClientUUID() {
        return request.getClientUUID();
    }

    public Date getRequestStartDate() {
        return request.getStartDate();
    }

    @Nullable
    public IcCubeSchemaAccessLock getLock() {
        return lock;
    }

    public boolean isAllSchema() {
        return lock != null && lock.isAllSchema();
    }

    @Nullable
    public String getSchema() {
        return lock != null ? lock.getSchema() : null;
    }

    public boolean isSchemaNoneAccess() {
        return lock == null || lock.getMode() == IcCubeSchemaAccessLockMode.NONE;
    }

    public boolean isSchemaReadAccess() {
        return lock != null && lock.getMode() == IcCubeSchemaAccessLockMode.READ;
    }

    public boolean isSchemaWriteAccess() {
        return lock != null && lock.getMode() == IcCubeSchemaAccessLockMode.WRITE;
    }

    /**
     * The schema load phase the task stands for (schema life-cycle tasks override it).
     */
    @Nullable
    public OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase() {
        return null;
    }

    @Override
    public String toString() {
        return uid + " [" + request.getClientUUID() + "] " + (lock != null ? lock : "");
    }
}
