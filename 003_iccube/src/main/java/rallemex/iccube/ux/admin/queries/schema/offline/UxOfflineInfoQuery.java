/*
 * Answers a property table describing one offline snapshot. executeQuery looks the name up through
 * the OLAP engine, resolves the schema factory info for the snapshot's factory, and stores the
 * result in the offline field. setupRows turns that result into translated name, schema, group,
 * timestamp and size rows. attachUseCase later reads the same field, so it builds the use case for
 * the found snapshot, or for no name when the lookup failed.
 */
package rallemex.iccube.ux.admin.queries.schema.offline;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdSizeUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.component.schemas.OlapSnapshotFile;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.schema.UxAbstractSchemaQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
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

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxOfflineInfoQuery extends UxAbstractSchemaQuery {
  @Nullable
  private final String name;

  /**
   * Set only by executeQuery when the snapshot is found, and read afterwards by attachUseCase.
   */
  @Nullable
  private UxOffline offline;

  protected UxOfflineInfoQuery(@NotNull UxQueryMeta meta,
                               @NotNull OlapRequestId logId,
                               @Nullable String name,
                               @Nullable UxTableOptions tableOptions) {
    super(meta, logId, tableOptions);
    this.name = name;
  }

  @Override
  protected UxReply executeQuery(@NotNull UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();

    // A null or blank name skips the engine lookup and leaves offline null.
    if (CdStringUtils.isNotNullAndNotBlank(name)) {
      OlapEngineComponent engine = queryContext.getOlapEngineComponent();
      OlapSnapshotFile snapshotFile = engine.getOfflineSnapshot(queryContext.asRuntimeContext(), name);
      if (snapshotFile != null) {
        // UxOffline accepts a null schema and renders empty schema and group values for it.
        OlapSchemaFactoryInfo schema = engine.getSchemaFactoryInfo(queryContext.asRuntimeContext(), snapshotFile.getFactory());
        offline = new UxOffline(schema, snapshotFile);
      }
    }

    // Blank names and unknown snapshots both end here with SNAPSHOT_UNKNOWN carrying the requested
    // name.
    if (offline == null) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.SNAPSHOT_UNKNOWN, name));
    }

    // The request's table options are completed with values from a freshly created UxTableOptions
    // for any settings they lack.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
    UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
    List<UxTableRow> rows = setupRows(queryContext, offline);

    UxTable table = UxTable.create(options, header, rows);
    return UxReply.success(new UxPropertyTableReplyPayload(table));
  }

  private List<UxTableRow> setupRows(@NotNull UxQueryContext queryContext,
                                     @NotNull UxOffline offline) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    // Each label key is translated using the request's REST-API flag.
    boolean isForRestApi = queryContext.isForRestApi();
    List<UxTableRow> rows = new ArrayList<>();
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "name"), offline.getName()));
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "schema"), offline.getSchemaName()));
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "group"), offline.getSchemaGroup()));
    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "timestamp"),
            offlineCaptionAsDate(babylon, offline.getName())));

    long size = offline.getSize(queryContext.getVfs());
    // A size of -1 drops the size row, leaving four rows; any other size is formatted with the
    // translation locale.
    if (size != -1L) {
      String sizeText = CdSizeUtils.format(babylon.getLocale(), size);
      rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "size"), sizeText));
    }
    return rows;
  }

  @Override
  protected void attachUseCase(@NotNull UxQueryContext queryContext,
                               @NotNull UxPayloadReply reply) {
    // Passes null when no snapshot was found, so the use case is built without actions.
    reply.withUseCase(UxOfflineInfoQueryMeta.createUseCase(queryContext, (offline != null) ? offline.getName() : null));
  }
}
