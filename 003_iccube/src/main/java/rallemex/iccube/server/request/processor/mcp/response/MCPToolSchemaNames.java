/*
 * Serializes a list of schema entries with Gson as a JSON array of objects with name and
 * description keys.
 */
package rallemex.iccube.server.request.processor.mcp.response;

import com.google.gson.Gson;

import rallemex.iccube.server.request.processor.mcp.MCPToolResponse;

import java.util.List;

public class MCPToolSchemaNames implements MCPToolResponse {
    private final List<SchemaInfo> names;

    public MCPToolSchemaNames(List<SchemaInfo> names) {
        this.names = names;
    }

    @Override
    public String jsonPayload() {
        return new Gson().toJson(names);
    }

    /**
     * Gson reads the package-private fields directly; a null description is left out of the
     * output.
     */
    public static class SchemaInfo {
        String name;
        String description;

        public SchemaInfo(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }
}
