/*
 * Builds the admin table of loggers, showing each logger's name, level and translated description,
 * with free-text search, name and level filters, and a save action. executeQuery reads the levels
 * from the context's OlapLoggerLevelManager, filters them, turns each into a row, and replies with
 * the table plus its meta. UxSaveLogLevelQuery also calls createRow to return the edited row, so
 * both produce the same cell layout. The level shown is the overridden one when set, otherwise the
 * default.
 */
package rallemex.iccube.ux.admin.queries.runtime.logs;

import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.loggers.OlapLoggerLevelManager;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.filter.UxEnumFilterType;
import rallemex.iccube.ux.common.filter.UxFilterMeta;
import rallemex.iccube.ux.common.filter.UxFilterMetas;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStylePresentation;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeader;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableMeta;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableRowSearcher;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.jetbrains.annotations.Nullable;

public class UxLoggersQuery extends UxAdminQuery {
  @Nullable
  private final UxTableOptions tableOptions;

  protected UxLoggersQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    UxBabylonService babylon = queryContext.getUxBabylonService();

    // The level column carries field meta built from the log4j Level enum; it pairs with the cell
    // in createRow that holds both the overridden and the default level.
    UxTableHeaders header = new UxTableHeaders(
      new UxTableHeader("logger", babylon.translate("logger")),
      new UxTableHeader("level", babylon.translate("level"), levelMeta(babylon)),
      new UxTableHeader("description", babylon.translate("description"))
    );
    // Both filters read a LoggerLevel: one its name, the other its effective level, which is the
    // override when hasOverriddenLevel is true and the default otherwise.
    UxFilterMetas filterMetas = new UxFilterMetas(
      new UxFilterMeta<OlapLoggerLevelManager.LoggerLevel>("logger", babylon.translate("filterLoggerName"), loggerLevel -> loggerLevel.name),
      new UxFilterMeta<OlapLoggerLevelManager.LoggerLevel>("level", babylon.translate("filterLoggerLevel"), UxEnumFilterType.create(babylon, Level.class), loggerLevel ->
        loggerLevel.hasOverriddenLevel ? loggerLevel.overriddenLevel : loggerLevel.defaultLevel
      )
    );
    UxTableRowSearcher searcher = new UxTableRowSearcher<OlapLoggerLevelManager.LoggerLevel>() {
      @Override
      public boolean isAccepting(OlapLoggerLevelManager.LoggerLevel row, String searchText) {
        // Search text is checked against the name and the effective level only; a default level
        // hidden by an override is not searched.
        return isContaining(searchText, row.name, row.hasOverriddenLevel ? row.overriddenLevel : row.defaultLevel);
      }
    };
    // The default sort is by logger name, ascending, combined with whatever options the request
    // gave.
    UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create("logger", UxTableSortType.asc));
    List<UxTableRow> rows = new ArrayList<>();
    OlapLoggerLevelManager manager = queryContext.getLoggerLevelManager();
    // Filtering uses the raw request options, which may be null, together with the searcher and
    // the filter metas.
    List<OlapLoggerLevelManager.LoggerLevel> loggers = filter(tableOptions, searcher, filterMetas, manager.getLoggerLevels());
    for (OlapLoggerLevelManager.LoggerLevel logger : loggers) {
      rows.add(createRow(babylon, logger));
    }
    UxTable table = UxTable.create(options, header, rows);
    // createAction is nullable; the action, or null, goes into the table meta as the save action.
    UxAction saveAction = UxSaveLogLevelQueryMeta.createAction(queryContext);
    boolean editable = saveAction != null;
    UxTableMeta tableMeta = new UxTableMeta(searcher != null, filterMetas, saveAction);
    return UxReply.success(new UxTableReplyPayload(tableMeta, table));
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Loggers));
  }

  /**
   * Builds three cells in header order: name, level, description. The level cell holds the
   * override first and the default second.
   */
  protected static UxTableRow createRow(UxBabylonService babylon, OlapLoggerLevelManager.LoggerLevel logger) {
    String name = logger.name;
    String overriddenLevel = logger.overriddenLevel;
    String defaultLevel = logger.defaultLevel;
    String description = loggerDescription(babylon, name);

    List<UxTableCell> cells = new ArrayList<>();
    cells.add(new UxTableCell(name).withStyle(UxStylePresentation.PRE));
    cells.add(new UxTableCell(overriddenLevel, defaultLevel));
    cells.add(new UxTableCell(description));
    return new UxTableRow(cells);
  }

  /**
   * Looks up the translation of the name plus ".description" and returns null when translate gives
   * back the tag unchanged, so a logger with no such entry has no description.
   */
  @Nullable
  private static String loggerDescription(UxBabylonService babylon, String name) {
    String tag = name + ".description";
    String description = babylon.translate(tag);
    return tag.equals(description) ? null : description;
  }

  private static UxFieldMeta levelMeta(UxBabylonService babylon) {
    // Enum field type built from log4j's Level class, used for the level column.
    return new UxFieldMeta(UxFieldTypes.ENUM(babylon, Level.class), true, false, false);
  }
}
