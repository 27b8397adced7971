package rallemex.iccube.restapi.client.reply.file;

/**
 * Outcomes of a file read; declaration order fixes each constant's ordinal.
 */
public enum RestApiClientFileStatus {
    FILE_UNKNOWN,
    FILE_NOT_FOUND,
    FILE_IO_ERROR,
    FILE_TRUNCATED,
    FILE_OK,
}
