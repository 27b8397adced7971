/*
 * Lists every plugin location the engine knows as a table of name and translated status, sorted by
 * name ascending unless the caller's options say otherwise. Each name cell carries the detail use
 * case from UxPluginQueryMeta, so selecting a row leads to the single-plugin query. The reply's
 * extra info is the plugins directory path, and the reply is tied to the shared Plugins use case.
 */
package rallemex.iccube.ux.admin.queries.plugins;

import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.plugins.OlapEngineAllPluginsInfo;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableCell;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.table.UxTableSortType;
import rallemex.iccube.ux.common.table.UxTableWithUseCasesReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPluginsQuery extends UxAdminQuery {
  private final @Nullable UxTableOptions tableOptions;

  protected UxPluginsQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);
    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    final UxBabylonService babylon = queryContext.getUxBabylonService();

    // Default sort is "name" ascending, used only where the caller's options leave it unset.
    UxTableOptions options = UxTableOptions.extendWithMissings(this.tableOptions,
        UxTableOptions.create("name", UxTableSortType.asc));

    UxTableHeaders header = UxTableHeaders.create(babylon, "name", "status");
    final List<UxTableRow> rows = new ArrayList<>();

    final OlapEngineComponent engine = queryContext.getOlapEngineComponent();
    final OlapEngineAllPluginsInfo plugins = engine.getAllPluginsInfo();

    final List<File> locations = plugins.getAllPluginLocations();

    for (File location : locations) {
      // A location for which getPluginName returns null gets no row, so the table can hold fewer
      // rows than there are locations.
      String pluginName = plugins.getPluginName(location);
      if (pluginName != null) {
        // The status is "invalid" when the location has any errors and "loaded" otherwise, and
        // both are translated.
        final String status = plugins.hasErrors(location) ?
            babylon.translate("invalid") :
            babylon.translate("loaded");
        rows.add(createRow(queryContext, pluginName, status));
      }
    }

    final UxTable table = UxTable.create(options, header, rows);

    // The path comes from the query context, not from the engine's plugin info.
    final File pluginsDirectory = queryContext.getPluginsDirectory();
    final String useCaseAdditionalInfo = pluginsDirectory.getAbsolutePath();

    return UxReply.success(new UxTableWithUseCasesReplyPayload(table, useCaseAdditionalInfo));
  }

  /**
   * Builds one use case per plugin with the same helper the detail query uses, so the link id
   * matches the detail page, e.g. "Plugin-sales".
   */
  private static UxTableRow createRow(UxQueryContext context, String pluginName, String status) {
    List<UxTableCell> cells = new ArrayList<>();
    final UxUseCase useCase = UxPluginQueryMeta.createUseCase(context, pluginName);

    cells.add(new UxTableCell(pluginName, useCase));
    cells.add(new UxTableCell(status));

    return new UxTableRow(cells);
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // Every plugin list reply shares the single Plugins use case taken from the context.
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.Plugins));
  }
}
