package ru.bravania.damask.damask_sync_api.model;

/**
 * Http statuses the service answers with, each with its numeric code.
 */
public enum HttpStatus {

    BAD_REQUEST(400),
    UNAUTHORIZED(401),
    FORBIDDEN(403),
    NOT_FOUND(404),
    CONFLICT(409),
    INTERNAL_ERROR(500);

    private final int code;

    HttpStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
