/*
 * Admin query that shows the engine's result cache statistics as a two-column property/value table
 * or, when download is set, returns the same rows as a CSV attachment. The statistics come from
 * the cache manager as localized strings keyed by property, and each entry becomes one
 * preformatted row. Options sent by the client are merged with defaults and applied only to the
 * on-screen table. Payload replies are linked to the result cache use case.
 */
package rallemex.iccube.ux.admin.queries.runtime.cache;

import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.olap.eval.cache.OlapCacheManagerStats;
import rallemex.iccube.request.log.OlapRequestId;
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
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxResultCacheQuery extends UxAdminQuery {

  /**
   * Options from the client; null is allowed because missing values are filled from defaults
   * before use.
   */
  @Nullable
  private final UxTableOptions tableOptions;
  private final boolean download;

  protected UxResultCacheQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions, boolean download) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
    this.download = download;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();

    // table
    //
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
    UxTableHeaders header = UxTableHeaders.create(babylon,
        "property",
        "value"
    );

    // stats
    //
    OlapCacheManager cacheManager = queryContext.getCacheManager();
    OlapCacheManagerStats stats = cacheManager.getStats();
    // The statistics are rendered for the caller's locale, so both keys and values are display
    // text; rows follow the map's iteration order.
    Map<String, String> values = stats.getStats(babylon.getLocale());
    List<UxTableRow> rows = new ArrayList<>();
    for (Map.Entry<String, String> entry : values.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      rows.add(UxTableRow.createAsPreValue(key, value));
    }

    // table skeleton
    UxTable table = UxTable.create(!download ? options : null, header, rows);
    // For a download the table was built with null options instead of the merged ones, and the
    // reply is a CSV attachment named ic3-result-cache.csv.
    if (download) {
      return new UxAttachmentReply(table.asFileWrapper(queryContext), "ic3-result-cache.csv");
    }
    // Otherwise the table is wrapped as a property-table payload and returned as a success.
    return UxReply.success(new UxPropertyTableReplyPayload(table));
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // The use case is looked up by name in the query context.
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.ResultCache));
  }
}
