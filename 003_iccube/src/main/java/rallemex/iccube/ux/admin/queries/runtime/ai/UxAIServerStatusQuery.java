/*
 * Reports the AI server's status as property and value rows, shown as a table or downloaded as a
 * CSV file. executeQuery fills an insertion-ordered map, turns each entry into a row in that
 * order, and picks the reply type from the download flag. Without an AI component the only entry
 * is "notEnabled", and with an inactive configuration it is "notAvailable". Otherwise, values
 * queries the component for its endpoint, version and status details.
 */
package rallemex.iccube.ux.admin.queries.runtime.ai;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.ai.AIComponent;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxAIServerStatusQuery extends UxAdminQuery {
  @Nullable
  private final UxTableOptions tableOptions;
  private final boolean download;

  protected UxAIServerStatusQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions, boolean download) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
    this.download = download;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    UxBabylonService babylon = queryContext.getUxBabylonService();
    // The client's table options are completed from a freshly created default set, and they are
    // used only when the result is not downloaded.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
    UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
    LinkedHashMap<String, String> values = new LinkedHashMap<>();
    AIComponent ai = appContext.getAIComponent();
    if (ai == null) {
      pLvL(queryContext, values, "status", "notEnabled");
    }
    else {
      AIComponentConfiguration conf = ai.getConfiguration();
      if (conf.isActive()) {
        values(queryContext, values, ai);
      }
      else {
        pLvL(queryContext, values, "status", "notAvailable");
      }
    }
    List<UxTableRow> rows = new ArrayList<>();
    for (Map.Entry<String, String> entry : values.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      rows.add(UxTableRow.createAsPreValue(key, value));
    }
    UxTable table = UxTable.create(!download ? options : null, header, rows);
    if (download) {
      return new UxAttachmentReply(table.asFileWrapper(queryContext), "ic3-ai-server-status.csv");
    }
    else {
      return UxReply.success(new UxPropertyTableReplyPayload(table));
    }
  }

  /**
   * Entries are added in a fixed order: the endpoint URL and server from the configuration, then
   * the reachability status, then the version and build date, and finally each status attribute.
   */
  private void values(UxQueryContext queryContext, LinkedHashMap<String, String> values, AIComponent service) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    AIComponentConfiguration conf = service.getConfiguration();
    pLv(queryContext, values, "endpoint", conf.getUrl());
    pLv(queryContext, values, "server", conf.getServer());
    Map<String, Object> attrs = service.version(queryContext);
    // The version call doubles as a reachability probe: a null answer records "endpointKO" and
    // skips the version details.
    pLvL(queryContext, values, "status", attrs != null ? "endpointOK" : "endpointKO");
    if (attrs != null) {
      Object v = attrs.get("version");
      // The version and build date are added only when present as strings; other types and missing
      // keys are skipped.
      if (v instanceof String version) {
        pLvL(queryContext, values, "version", version);
      }
      Object d = attrs.get("buildDate");
      if (d instanceof String buildDate) {
        pLvL(queryContext, values, "buildDate", buildDate);
      }
    }
    // A null status map adds no further rows, even when the version call succeeded.
    Map<String, Object> attrs1 = service.status(queryContext);
    if (attrs1 != null) {
      for (String key : attrs1.keySet()) {
        // The MCP status is translated instead of shown raw, and its first three characters are
        // dropped in both branches. For example, "ok:ready" yields mcpStatusIcCubeOK with "ready".
        if ("mcp.status".equals(key)) {
          String status = String.valueOf(i(attrs1.get(key)));
          pLvL(queryContext, values, "mcpStatusIcCube",
            status.startsWith("ok:") ? babylon.translate("mcpStatusIcCubeOK", status.substring(3))
              : babylon.translate("mcpStatusIcCubeKO", status.substring(3)));
        }
        else {
          // Every other status attribute is copied under its own key, rendered through
          // String.valueOf.
          pLvL(queryContext, values, key, String.valueOf(i(attrs1.get(key))));
        }
      }
    }
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.AIServerStatus));
  }
}
