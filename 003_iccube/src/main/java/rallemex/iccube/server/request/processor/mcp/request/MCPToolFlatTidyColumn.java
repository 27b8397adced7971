/*
 * A column of a flat tidy table, holding its name, caption and list of values.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import java.util.List;

public class MCPToolFlatTidyColumn {
    String name;
    String caption;
    List<Object> values;
}
