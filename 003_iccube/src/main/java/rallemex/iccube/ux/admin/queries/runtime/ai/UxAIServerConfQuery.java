/*
 * Lists the AI component's configuration as property and value rows, either as a table reply or as
 * a CSV attachment. executeQuery collects entries into an insertion-ordered map and then turns
 * each entry into a row in that same order. Without an AI component the only entry is a
 * "notEnabled" status, and with an inactive configuration it is "notAvailable". Otherwise, values
 * adds one entry for each attribute the component reports.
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

public class UxAIServerConfQuery extends UxAdminQuery {
  @Nullable
  private final UxTableOptions tableOptions;
  /**
   * True when the client asked for the table as a downloadable file instead of a displayed reply.
   */
  private final boolean download;

  protected UxAIServerConfQuery(
    UxQueryMeta meta,
    OlapRequestId requestId,
    @Nullable UxTableOptions tableOptions,
    boolean download) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
    this.download = download;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    UxBabylonService babylon = queryContext.getUxBabylonService();
    // Settings missing from the client's options are filled from a freshly created default set.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
    UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
    LinkedHashMap<String, String> values = new LinkedHashMap<>();
    AIComponent ai = appContext.getAIComponent();
    if (ai == null) {
      pLvL(queryContext, values, "status", "notEnabled");
    } else {
      AIComponentConfiguration conf = ai.getConfiguration();
      if (conf.isActive()) {
        values(queryContext, values, ai);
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
    // Table options are applied only to the on-screen reply; the downloaded file is built with
    // null options.
    UxTable table = UxTable.create(!download ? options : null, header, rows);
    if (download) {
      return new UxAttachmentReply(table.asFileWrapper(queryContext), "ic3-ai-server-status.csv");
    } else {
      return UxReply.success(new UxPropertyTableReplyPayload(table));
    }
  }

  /**
   * Adds one entry per configuration attribute, with each value rendered through String.valueOf. A
   * null attribute map adds nothing, which leaves the table empty.
   */
  private void values(
    UxQueryContext queryContext, LinkedHashMap<String, String> values, AIComponent service) {
    Map<String, Object> attrs = service.configuration(queryContext);
    if (attrs != null) {
      for (String key : attrs.keySet()) {
        pLvL(queryContext, values, key, String.valueOf(i(attrs.get(key))));
      }
    }
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.AIServerConf));
  }
}
