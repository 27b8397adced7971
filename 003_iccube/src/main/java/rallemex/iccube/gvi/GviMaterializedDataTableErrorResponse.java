package rallemex.iccube.gvi;

import rallemex.common.exception.CdErrorCode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The error of a GVI request as written in the "errors" array of the error reply.
 */
public class GviMaterializedDataTableErrorResponse {

    private final List<Error> errors;

    public GviMaterializedDataTableErrorResponse(@Nullable String schema, CdErrorCode code, String message,
                                                 @Nullable String additionalInformation, @Nullable String location) {
        this.errors = List.of(new Error(schema, code.getValue(), message, additionalInformation, location));
    }

    public List<Error> getErrors() {
        return errors;
    }

    /**
     * Gson writes the fields by name; null ones are left out.
     */
    public static class Error {
        @Nullable
        private final String schema;
        private final String code;
        private final String message;
        @Nullable
        private final String additionalInformation;
        @Nullable
        private final String location;

        Error(@Nullable String schema, String code, String message, @Nullable String additionalInformation, @Nullable String location) {
            this.schema = schema;
            this.code = code;
            this.message = message;
            this.additionalInformation = additionalInformation;
            this.location = location;
        }
    }
}
