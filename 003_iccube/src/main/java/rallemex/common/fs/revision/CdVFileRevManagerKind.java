package rallemex.common.fs.revision;

/**
 * The kinds of files whose revisions are kept (used in the logs of the revision manager).
 */
public enum CdVFileRevManagerKind {
    SCHEMA_BUILDER,
    SCHEMA_CUBES,
    USERS,
    ROLES,
    TENANTS,
    SCHEDULER_LOAD,
    SCHEDULER_ALERT
}
