package ru.bravania.damask.damask_sync_api.model.i18n;

import java.text.MessageFormat;

import ru.bravania.damask.damask_sync_api.model.HttpStatus;

/**
 * Messages of the API by number, with their http status and text; {0}, {1}... in the text are
 * replaced by the message arguments. Texts are in English, which is also used for any other
 * language.
 */
public enum Message {

    DME0001(HttpStatus.UNAUTHORIZED, "Invalid username or password for user ''{0}''"),
    DME0002(HttpStatus.BAD_REQUEST, "Username and password are required"),
    DME0003(HttpStatus.NOT_FOUND, "User ''{0}'' not found"),
    DME0004(HttpStatus.BAD_REQUEST, "Username is required"),
    DME0005(HttpStatus.BAD_REQUEST, "Display name is required"),
    DME0006(HttpStatus.BAD_REQUEST, "Email is required"),
    DME0007(HttpStatus.BAD_REQUEST, "Password is required"),
    DME0008(HttpStatus.BAD_REQUEST, "Role ''{0}'' does not exist"),
    DME0009(HttpStatus.CONFLICT, "User with username ''{0}'' already exists"),
    DME0010(HttpStatus.CONFLICT, "User with email ''{0}'' already exists"),
    DME0011(HttpStatus.BAD_REQUEST, "Password must be at least 8 characters long"),
    DME0012(HttpStatus.BAD_REQUEST, "Password must contain an uppercase letter"),
    DME0013(HttpStatus.BAD_REQUEST, "Password must contain a lowercase letter"),
    DME0014(HttpStatus.BAD_REQUEST, "Password must contain a digit"),
    DME0015(HttpStatus.BAD_REQUEST, "User ''{0}'' does not have role ''{1}''"),
    DME0016(HttpStatus.BAD_REQUEST, "User ''{0}'' cannot delete himself"),
    DME0017(HttpStatus.BAD_REQUEST, "User ''{0}'' cannot be deleted: at least one admin user must remain"),
    DME0018(HttpStatus.BAD_REQUEST, "User ''{0}'' is protected from deletion"),
    DME0019(HttpStatus.BAD_REQUEST, "Refresh request body is required"),
    DME0020(HttpStatus.BAD_REQUEST, "Access token is required"),
    DME0021(HttpStatus.BAD_REQUEST, "Refresh token is required"),
    DME0022(HttpStatus.UNAUTHORIZED, "Access token is invalid"),
    DME0023(HttpStatus.FORBIDDEN, "User ''{0}'' is disabled"),
    DME0024(HttpStatus.UNAUTHORIZED, "Refresh token not found"),
    DME0025(HttpStatus.UNAUTHORIZED, "Access token has no user id"),
    DME0026(HttpStatus.UNAUTHORIZED, "Refresh token belongs to another user"),
    DME0027(HttpStatus.UNAUTHORIZED, "Refresh token is not valid yet"),
    DME0028(HttpStatus.UNAUTHORIZED, "Refresh token has expired"),
    DME0029(HttpStatus.BAD_REQUEST, "Token is required for token group ''{0}''"),
    DME0030(HttpStatus.BAD_REQUEST, "Unknown metric type ''{0}''"),
    DME0031(HttpStatus.BAD_REQUEST, "Unknown metric scale ''{0}''"),
    DME0032(HttpStatus.BAD_REQUEST, "Dataset has no rows"),
    DME0033(HttpStatus.BAD_REQUEST, "Dataset has no columns"),
    DME0034(HttpStatus.BAD_REQUEST, "Cluster is not active"),
    DME0035(HttpStatus.BAD_REQUEST, "Cluster is already active"),
    DME0036(HttpStatus.BAD_REQUEST, "Cluster is active in read-only mode"),
    DME0037(HttpStatus.FORBIDDEN, "User ''{0}'' is locked out"),
    DME0038(HttpStatus.BAD_REQUEST, "Database is not initialized"),
    DME0039(HttpStatus.BAD_REQUEST, "Database is already initialized"),
    DME0040(HttpStatus.BAD_REQUEST, "User ''{0}'' cannot unlock himself"),
    DME0041(HttpStatus.BAD_REQUEST, "Unknown search field, allowed fields: {0}"),
    DME0042(HttpStatus.BAD_REQUEST, "Search query has no condition"),
    DME0043(HttpStatus.BAD_REQUEST, "Unknown search condition"),
    DME0044(HttpStatus.BAD_REQUEST, "Unknown sort field, allowed fields: {0}"),
    DME0045(HttpStatus.BAD_REQUEST, "Sort order must be ASC or DESC"),
    DME0046(HttpStatus.NOT_FOUND, "User group ''{0}'' not found"),
    DME0047(HttpStatus.BAD_REQUEST, "User group name is required"),
    DME0048(HttpStatus.CONFLICT, "User group ''{0}'' already exists"),
    DME0049(HttpStatus.BAD_REQUEST, "User group name cannot be empty"),
    DME0050(HttpStatus.BAD_REQUEST, "User ''{0}'' is not a member of user group ''{1}''"),
    DME0051(HttpStatus.BAD_REQUEST, "User group ''{0}'' is used in permissions"),
    DME0052(HttpStatus.BAD_REQUEST, "Unknown language"),
    DME0053(HttpStatus.FORBIDDEN, "Not allowed to update user ''{0}''"),
    DME1001(HttpStatus.NOT_FOUND, "Token group ''{0}'' not found"),
    DME1002(HttpStatus.FORBIDDEN, "No detokenize access to token group ''{0}''"),
    DME1003(HttpStatus.FORBIDDEN, "No tokenize access to token group ''{0}''"),
    DME1004(HttpStatus.NOT_FOUND, "Token group with id ''{0}'' not found"),
    DME1005(HttpStatus.BAD_REQUEST, "Token group name is required"),
    DME1006(HttpStatus.BAD_REQUEST, "Token group default template is required"),
    DME1007(HttpStatus.CONFLICT, "Token group ''{0}'' already exists"),
    DME1008(HttpStatus.BAD_REQUEST, "Token group update is empty"),
    DME1009(HttpStatus.BAD_REQUEST, "Token group id cannot be changed"),
    DME1010(HttpStatus.FORBIDDEN, "No search access to token group ''{0}''"),
    DME1402(HttpStatus.NOT_FOUND, "Dictionary ''{0}'' not found"),
    DME1404(HttpStatus.BAD_REQUEST, "Dictionary id is required"),
    DME1405(HttpStatus.BAD_REQUEST, "Dictionary name is required"),
    DME1406(HttpStatus.CONFLICT, "Dictionary ''{0}'' already exists"),
    DME1407(HttpStatus.BAD_REQUEST, "No items given for dictionary ''{0}''"),
    DME1409(HttpStatus.BAD_REQUEST, "Id is required"),
    DME1501(HttpStatus.BAD_REQUEST, "Permission is required"),
    DME1502(HttpStatus.BAD_REQUEST, "Permission ''{0}'' is not allowed for {1}, allowed: {2}"),
    DME1503(HttpStatus.BAD_REQUEST, "Object type is required"),
    DME1504(HttpStatus.BAD_REQUEST, "Object type ''{0}'' is not allowed, allowed: {1}"),
    DME1505(HttpStatus.BAD_REQUEST, "Object id is required"),
    DME1506(HttpStatus.NOT_FOUND, "Permission ''{0}'' of {2} ''{1}'' on {4} ''{3}'' not found"),
    DME1507(HttpStatus.BAD_REQUEST, "A masking rule can only be set for the detokenize permission"),
    DME2001(HttpStatus.NOT_FOUND, "Token template ''{0}'' not found"),
    DME2002(HttpStatus.BAD_REQUEST, "Template parameter ''{0}'' must be a string"),
    DME2003(HttpStatus.BAD_REQUEST, "Template parameter ''{0}'' must name a dictionary"),
    DME2004(HttpStatus.BAD_REQUEST, "Template parameters are required"),
    DME2101(HttpStatus.NOT_FOUND, "Masking rule type ''{0}'' not found"),
    DME2102(HttpStatus.BAD_REQUEST, "Masking rule name is required"),
    DME2103(HttpStatus.CONFLICT, "Masking rule ''{0}'' already exists"),
    DME2104(HttpStatus.BAD_REQUEST, "Masking rule type is required"),
    DME2105(HttpStatus.BAD_REQUEST, "Entity name is required for masking rule type ''{0}''"),
    DME2106(HttpStatus.BAD_REQUEST, "Empty parameter name ''{0}'' for masking rule type ''{1}''"),
    DME2107(HttpStatus.BAD_REQUEST, "Parameter ''{0}'' of masking rule type ''{1}'' has no value"),
    DME2108(HttpStatus.BAD_REQUEST, "Unknown parameter ''{0}'' for masking rule type ''{1}''"),
    DME2109(HttpStatus.NOT_FOUND, "Masking rule ''{0}'' not found"),
    DME2110(HttpStatus.BAD_REQUEST, "Masking rule id is required"),
    DME2111(HttpStatus.BAD_REQUEST, "Masking rule ''{0}'' is used in permissions"),
    DME2112(HttpStatus.BAD_REQUEST, "Entity ''{0}'' appears more than once in masking schemas"),
    DME2113(HttpStatus.BAD_REQUEST, "Parameter ''{0}'' is required for masking rule type ''{1}''"),
    DME2114(HttpStatus.BAD_REQUEST, "Parameter ''{0}'' of masking rule type ''{1}'' cannot be null"),
    DME2115(HttpStatus.BAD_REQUEST, "Parameter ''{0}'' of masking rule type ''{1}'' must be {2}, got {3}"),
    DME2116(HttpStatus.BAD_REQUEST, "Entity name ''{0}'' is reserved"),
    DME2501(HttpStatus.BAD_REQUEST, "Search type is required for token group ''{0}''"),
    DME2502(HttpStatus.BAD_REQUEST, "Search type must be LIKE or NOT LIKE for token group ''{0}''"),
    DME2503(HttpStatus.BAD_REQUEST, "Search query is required for token group ''{0}''"),
    DME2504(HttpStatus.BAD_REQUEST, "Search query ''%'' matches everything in token group ''{0}''"),
    DME2601(HttpStatus.NOT_FOUND, "Node ''{0}'' not found"),
    DME3001(HttpStatus.NOT_FOUND, "Profiler project or table ''{0}'' not found"),
    DME3002(HttpStatus.NOT_FOUND, "Profiler task group ''{0}'' not found"),
    DME3004(HttpStatus.BAD_REQUEST, "Profiler project id is required"),
    DME3005(HttpStatus.BAD_REQUEST, "Task group id is required"),
    DME3007(HttpStatus.BAD_REQUEST, "Unknown task state filter ''{0}'', allowed: NOT_STARTED, STALLED, ALL"),
    DME3008(HttpStatus.BAD_REQUEST, "Worker id is required"),
    DME3009(HttpStatus.NOT_FOUND, "Profiler task ''{0}'' not found"),
    DME3010(HttpStatus.BAD_REQUEST, "Unknown or not allowed task state ''{0}''"),
    DME3011(HttpStatus.BAD_REQUEST, "Task state ''{0}'' requires an error text"),
    DME3012(HttpStatus.BAD_REQUEST, "Task state ''{0}'' requires the number of rows processed"),
    DME3013(HttpStatus.BAD_REQUEST, "Task state ''{0}'' requires the last keys");

    private final HttpStatus status;
    private final String text;

    Message(HttpStatus status, String text) {
        this.status = status;
        this.text = text;
    }

    public HttpStatus getStatus() {
        return this.status;
    }

    /**
     * The message text with its arguments filled in; the language is accepted for every language
     * and the text is the English one.
     */
    public static String format(Message msgId, String lang, Object... args) {
        if (msgId == null) {
            return null;
        }
        return msgId.name() + ": " + MessageFormat.format(msgId.text, args);
    }
}
