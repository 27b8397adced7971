package rallemex.iccube.request.task;

/**
 * How a task accesses its schema(s): not at all, shared (read) or exclusive (write).
 */
public enum IcCubeSchemaAccessLockMode {

    NONE,
    READ,
    WRITE,
}
