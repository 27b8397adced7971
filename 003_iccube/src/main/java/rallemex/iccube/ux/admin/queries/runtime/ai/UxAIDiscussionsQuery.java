/*
 * Builds a table with one row per AI conversation scope, showing each scope's conversation count
 * and size. executeQuery asks the AI component for statistics and sizes the table options from the
 * number of scopes. It then turns each scope into a row through createRow and wraps the table in a
 * success reply. attachUseCase tags that reply with the AI discussions use case. When the server
 * has no AI component, or the component returns no statistics, the reply holds an empty table.
 */
package rallemex.iccube.ux.admin.queries.runtime.ai;

import rallemex.common.utils.CdSizeUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.ai.AIComponent;
import rallemex.iccube.server.ai.AIConversationStats;
import rallemex.iccube.server.ai.AIScopeConversationStats;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAIDiscussionsQuery extends UxAdminQuery {
  /**
   * Paging or sorting options sent by the client, or null when the request carried none.
   */
  @Nullable
  private final UxTableOptions tableOptions;

  protected UxAIDiscussionsQuery(
    UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    UxTableHeaders header = UxTableHeaders.create(babylon, "scope", "count", "size");
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    AIComponent ai = appContext.getAIComponent();
    // No AI component means no statistics, and both null cases fall through to zero rows below.
    AIConversationStats stats = ai != null ? ai.stats(queryContext) : null;
    // The count feeds the first-page defaults: for example, 3 scopes give a total of 3, and an
    // absent component gives 0.
    int totalRowCount = stats != null ? stats.scopes.size() : 0;
    UxTableOptions options =
      UxTableOptions.extendWithMissings(
        tableOptions,
        UxTableOptions.createForFirstPageWithDefaults(queryContext.getApi(), totalRowCount));
    List<UxTableRow> rows = new ArrayList<>();
    if (stats != null) {
      stats.scopes.forEach(scope -> rows.add(createRow(queryContext, scope)));
    }
    UxTable table = UxTable.create(options, header, rows);
    UxTableMeta tableMeta = null;
    return UxReply.success(new UxTableReplyPayload(tableMeta, table));
  }

  /**
   * Each cell shows formatted text, while withValue_ also keeps the raw count or byte size
   * alongside it.
   */
  private static UxTableRow createRow(UxQueryContext queryContext, AIScopeConversationStats scope) {
    List<UxTableCell> cells = new ArrayList<>();
    cells.add(new UxTableCell(scope.scope));
    cells.add(
      new UxTableCell(CdStringUtils.formatNice(scope.count())).withValue_(scope.count()));
    cells.add(
      new UxTableCell(CdSizeUtils.format(scope.sizeInBytes())).withValue_(scope.sizeInBytes()));
    return new UxTableRow(cells);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.AIDiscussions));
  }
}
