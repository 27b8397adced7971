/*
 * Kinds of file an upload request can name; UxUploadFileQuery switches on them to pick a handler.
 */
package rallemex.iccube.ux.console.queries.upload;

public enum UxFileType {
    ALERTS_SCHEDULE,
    DOCS,
    DOCS_BACKUP,
    DASHBOARDS,
    ROLES,
    SCHEMA_BACKUP,
    SCHEMA_DEF,
    SCHEMA_DEF_DEPLOYED,
    SCHEMA_OFFLINE,
    SCHEMAS_SCHEDULE,
    USER_PROFILE_PHOTO,
    USERS
}
