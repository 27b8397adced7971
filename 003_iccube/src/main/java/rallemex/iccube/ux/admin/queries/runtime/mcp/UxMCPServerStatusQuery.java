/*
 * Builds the MCP server status report as a two-column property/value table, returned either for
 * display or as a CSV attachment. executeQuery first fills an ordered map with status properties,
 * depending on whether the MCP component exists and whether its configuration is active. Each map
 * entry then becomes a row, and one more row is appended for each tool in MCPTools.TOOLS. The
 * download flag set at parse time picks between the attachment reply and a property-table payload
 * reply.
 */
package rallemex.iccube.ux.admin.queries.runtime.mcp;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;
import rallemex.iccube.server.request.processor.mcp.MCPTools;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxPropertyTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.processor.UxBabylonService;

import io.modelcontextprotocol.server.McpStatelessServerFeatures;
import io.modelcontextprotocol.spec.McpSchema;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxMCPServerStatusQuery extends UxAdminQuery {
  @Nullable
  private final UxTableOptions tableOptions;
  /**
   * When true, the reply is a CSV attachment and the table is built without options.
   */
  private final boolean download;

  protected UxMCPServerStatusQuery(
    UxQueryMeta meta, OlapRequestId requestId,
    @Nullable UxTableOptions tableOptions,
    boolean download
  ) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
    this.download = download;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    UxBabylonService babylon = queryContext.getUxBabylonService();

    // Options the client left unset are filled from the defaults; tableOptions itself may be null.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
    UxTableHeaders header = UxTableHeaders.create(babylon,"property", "value");

    // LinkedHashMap keeps insertion order, so for an active server the rows come out as endpoint,
    // status, address.
    LinkedHashMap<String, String> values = new LinkedHashMap<>();

    MCPComponent mcp = appContext.getMCPComponent();
    // With no MCP component the report holds a single notEnabled status entry; a component whose
    // configuration is inactive gives notAvailable instead.
    if (mcp == null) {
      pLvL(queryContext, values, "status", "notEnabled");
    } else {
      MCPComponentConfiguration conf = mcp.getConfiguration();
      if (conf.isActive()) {
        values(queryContext, values, mcp);
      } else {
        pLvL(queryContext, values, "status", "notAvailable");
      }
    }

    List<UxTableRow> rows = new ArrayList<>();
    for (Map.Entry<String, String> entry : values.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      rows.add(UxTableRow.createAsPreValue(key, value));
    }

    // Tool rows are added in every branch, even when MCP is not enabled; each is labelled "tool: "
    // plus the tool name and shows the tool description.
    for (McpStatelessServerFeatures.SyncToolSpecification spec : MCPTools.TOOLS) {
      McpSchema.Tool tool = spec.tool();
      rows.add(UxTableRow.createAsPreValue("tool: " + tool.name(), tool.description()));
    }

    // Options are passed only for the on-screen table; the download table gets null options.
    UxTable table = UxTable.create(!download ? options : null, header, rows);
    if (download) {
      return new UxAttachmentReply(table.asFileWrapper(queryContext), "ic3-mcp-server-status.csv");
    }
    return UxReply.success(
      new UxPropertyTableReplyPayload(table)
    );
  }

  /**
   * Adds the three entries for an active server: the configured endpoint URL, the endpointOK
   * status, and the component's address.
   */
  private void values(UxQueryContext queryContext, LinkedHashMap<String, String> values, MCPComponent service) {
    MCPComponentConfiguration conf = service.getConfiguration();

    pLv(queryContext, values, "endpoint", conf.getUrl());
    pLvL(queryContext, values, "status", "endpointOK");
    pLv(queryContext, values, "address", service.getAddress());
  }


  /**
   * Ties the reply to the MCPServerStatus admin use case.
   */
  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(
      queryContext.getUseCase(UxAdminUseCaseName.MCPServerStatus)
    );
  }

}
