/*
 * Result of the MDX validation tool, in one of two forms: a success marker, or a list of error
 * messages with an optional line location. isError and jsonPayload tell the forms apart by which
 * field is non-null. The error overloads all go through error(List, CdErrorLocation), which
 * reduces the location to its line number. The success text itself is never sent; the ok payload
 * is always {"validation":"ok"}.
 */
package rallemex.iccube.server.request.processor.mcp.response;

import com.google.gson.Gson;

import rallemex.common.exception.CdErrorLocation;
import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class MCPToolMdxValidation implements MCPToolResponse {
    @Nullable private final String success;
    @Nullable private final List<String> errors;
    private final @Nullable MCPToolMdxLocation location;

    private MCPToolMdxValidation(String success) {
        this.success = success;
        this.errors = null;
        this.location = null;
    }

    private MCPToolMdxValidation(List<String> errors, @Nullable MCPToolMdxLocation location) {
        this.success = null;
        this.errors = errors;
        this.location = location;
    }

    public static MCPToolMdxValidation ok() {
        return new MCPToolMdxValidation("The MDX is valid.");
    }

    public static MCPToolMdxValidation error(String error) {
        return error(List.of(error));
    }

    public static MCPToolMdxValidation error(String error, @Nullable CdErrorLocation location) {
        return error(List.of(error), location);
    }

    public static MCPToolMdxValidation error(List<String> errors) {
        return error(errors, null);
    }

    public static MCPToolMdxValidation error(List<String> errors, @Nullable CdErrorLocation location) {
        // A null location gives a null field, which Gson then leaves out of the errors payload.
        return new MCPToolMdxValidation(errors, location != null ? new MCPToolMdxLocation(location.lineNumber()) : null);
    }

    @Override
    public boolean isError() {
        // Only an errors list marks an error; the ok form leaves it null.
        return errors != null;
    }

    @Override
    public String jsonPayload() {
        // The success field is only checked for null; its text does not appear in the JSON.
        if (success != null) {
            Map<String, Object> response = new HashMap<>();
            response.put("validation", "ok");
            return new Gson().toJson(response);
        }

        if (errors != null) {
            Map<String, Object> response = new HashMap<>();
            response.put("errors", errors);
            response.put("location", location);
            return new Gson().toJson(response);
        }


        // Reached only when both fields are null, for example when error(List) is given a null
        // list.
        return new Gson().toJson(Collections.emptyMap());
    }
}
