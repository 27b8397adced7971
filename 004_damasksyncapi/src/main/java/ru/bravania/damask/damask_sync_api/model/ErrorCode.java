package ru.bravania.damask.damask_sync_api.model;

/**
 * Error codes of the API, one for each http status.
 */
public enum ErrorCode {

    BAD_REQUEST,
    UNAUTHORIZED,
    FORBIDDEN,
    NOT_FOUND,
    CONFLICT,
    INTERNAL_ERROR;

    /**
     * The error code for a status; a null status gives INTERNAL_ERROR.
     */
    public static ErrorCode fromStatus(HttpStatus status) {
        if (status == null) {
            return INTERNAL_ERROR;
        }
        return ErrorCode.valueOf(status.name());
    }
}
