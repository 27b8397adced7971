/*
 * Reports the schema service's cache statistics as a two-column property table. Each statistic
 * from the service becomes one row holding a name and a value, and the headers are the translated
 * "property" and "value" labels. Any table options sent with the request are combined with default
 * options before the table is built. The reply is tied to the schema definitions cache use case
 * taken from the query context.
 */
package rallemex.iccube.ux.builder.queries.schema;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.builder.UxBuilderQuery;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaCacheStats;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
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

import org.jetbrains.annotations.Nullable;

public class UxSchemaDefsCacheQuery extends UxBuilderQuery {
  /**
   * Options sent with the request; may be null, and are combined with defaults at execution.
   */
  @Nullable
  private final UxTableOptions tableOptions;

  protected UxSchemaDefsCacheQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    // The statistics are read once per execution, so the table shows their state at that moment.
    UxBuilderSchemaCacheStats props = service.cacheStats();

    List<UxTableRow> rows = new ArrayList<>();
    for (UxBuilderSchemaCacheStats.Prop prop : props.getProps()) {
      // Rows keep the order in which the service lists its properties, one row per property.
      rows.add(UxTableRow.createAsPreValue(prop.name, prop.value));
    }

    UxBabylonService babylon = queryContext.getUxBabylonService();
    // Combines the request's options with UxTableOptions.create() as the fallback, so a null
    // tableOptions still yields usable options.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
    // The header labels are passed through the translation service, so these keys must exist as
    // translations.
    UxTableHeaders header = UxTableHeaders.create(
        babylon,
        "property",
        "value");
    UxTable table = UxTable.create(options, header, rows);
    return UxReply.success(new UxPropertyTableReplyPayload(table));
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // The use case is fetched by name from the query context rather than built here, unlike the
    // file query in this package.
    reply.withUseCase(queryContext.getUseCase(UxBuilderUseCaseName.SchemaDefsCache));
  }
}
