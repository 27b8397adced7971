/*
 * Tool response that holds either a data-set JSON string or an error message with an optional line
 * location; the two private constructors keep these cases apart. jsonPayload returns the data set
 * as it is, with no re-encoding. Otherwise it serializes an object with error and location keys,
 * or an empty object when neither case applies.
 */
package rallemex.iccube.server.request.processor.mcp.response;

import com.google.gson.Gson;

import rallemex.common.exception.CdErrorLocation;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class MCPToolMdxResult implements MCPToolResponse {
    @Nullable private final String dataSet;
    @Nullable private final String error;
    @Nullable private final MCPToolMdxLocation location;

    private MCPToolMdxResult(String dataSet) {
        this.dataSet = dataSet;
        this.error = null;
        this.location = null;
    }

    private MCPToolMdxResult(String error, @Nullable MCPToolMdxLocation location) {
        this.dataSet = null;
        this.error = error;
        this.location = location;
    }

    public static MCPToolMdxResult ok(String dataSet) {
        return new MCPToolMdxResult(dataSet);
    }

    public static MCPToolMdxResult error(String error) {
        return error(error, null);
    }

    public static MCPToolMdxResult error(String error, @Nullable CdErrorLocation location) {
        // Only the line number of the CdErrorLocation is kept; a null location becomes a null
        // field.
        return new MCPToolMdxResult(error, location != null ? new MCPToolMdxLocation(location.lineNumber()) : null);
    }

    @Override
    public String jsonPayload() {
        if (dataSet != null) {
            return dataSet;
        }

        if (error != null) {
            Map<String, Object> response = new HashMap<>();
            // A null location is left out of the JSON, because Gson skips null map values by
            // default.
            response.put("error", error);
            response.put("location", location);
            return new Gson().toJson(response);
        }


        // An empty JSON object when both the data set and the error are null.
        return new Gson().toJson(Collections.emptyMap());
    }
}
