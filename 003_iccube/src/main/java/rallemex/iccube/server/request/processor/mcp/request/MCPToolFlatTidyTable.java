/*
 * A flat tidy table, holding the row count, two truncation flags and its columns.
 */
package rallemex.iccube.server.request.processor.mcp.request;

import java.util.List;

public class MCPToolFlatTidyTable {
	public int rowCount;
	public boolean tidyMaxRowCountReached;
	public boolean tidyMaxListCountReached;
	public List<MCPToolFlatTidyColumn> columns;
}
