package rallemex.iccube.request.task;

import org.jetbrains.annotations.Nullable;

/**
 * The schema access a task needs: one schema (or all of them) in a mode; the task executor runs
 * the writes of a schema alone.
 */
public final class IcCubeSchemaAccessLock {

    private final boolean allSchema;
    @Nullable
    private final String schema;
    private final IcCubeSchemaAccessLockMode mode;

    private IcCubeSchemaAccessLock(boolean allSchema, @Nullable String schema, IcCubeSchemaAccessLockMode mode) {
        this.allSchema = allSchema;
        this.schema = schema;
        // a task of no schema (and not of all of them) locks none
        this.mode = !allSchema && schema == null ? IcCubeSchemaAccessLockMode.NONE : mode;
    }

    public static IcCubeSchemaAccessLock create(@Nullable String schema, IcCubeSchemaAccessLockMode mode) {
        return new IcCubeSchemaAccessLock(false, schema, mode);
    }

    public static IcCubeSchemaAccessLock create(boolean allSchema, @Nullable String schema, IcCubeSchemaAccessLockMode mode) {
        return new IcCubeSchemaAccessLock(allSchema, schema, mode);
    }

    public boolean isAllSchema() {
        return allSchema;
    }

    @Nullable
    public String getSchema() {
        return schema;
    }

    public IcCubeSchemaAccessLockMode getMode() {
        return mode;
    }

    @Override
    public String toString() {
        return (allSchema ? "*" : schema) + ":" + mode;
    }
}
