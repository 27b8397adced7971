/*
 * Error reply without an MDX range. The one-argument constructor leaves the extra information
 * null, and GviQuery.asError builds this type for plain errors.
 */
package rallemex.iccube.server.gvi.request.common;

import rallemex.iccube.server.gvi.request.common.errors.GviError;

import org.jetbrains.annotations.Nullable;

public class GviGenericErrorResponse extends GviErrorResponse {

    public GviGenericErrorResponse(GviError error) {
        this(error, null);
    }

    public GviGenericErrorResponse(GviError error, @Nullable String additionalInformation) {
        super(error, additionalInformation);
    }

    @Override public String getFriendlyType() {
        return "error/generic";
    }

}
