/*
 * Builds the admin reply that describes one plugin as a two-column property/value table.
 * executeQuery looks the requested name up in the engine's plugin info and keeps the plugin and
 * its load errors in fields. It then adds rows for the name, container, location and each error,
 * followed by each extension the plugin registered. The reply carries the plugin directory's
 * absolute path as extra info, and attachUseCase links it to the use case UxPluginQueryMeta builds
 * for the same name.
 */
package rallemex.iccube.ux.admin.queries.plugins;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.component.plugins.function.OlapConfJavaTableAgrregatorPlugin;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.plugins.OlapEngineAllPluginsInfo;
import rallemex.iccube.olap.component.plugins.OlapEnginePluginInfo;
import rallemex.iccube.olap.eval.function.OlapFunction;
import rallemex.iccube.olap.eval.method.OlapModuleMethodCallInstrFactory;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.style.UxStyleLevel;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPluginQuery extends UxAdminQuery {
  private final @Nullable String pluginName;
  private final @Nullable UxTableOptions tableOptions;

  /**
   * Set only by executeQuery. Both stay null before it runs, and also when the name is blank or
   * the lookup finds nothing.
   */
  private @Nullable OlapEnginePluginInfo plugin;
  private @Nullable List<CdError> pluginErrors;

  protected UxPluginQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable final String pluginName,
                          @Nullable UxTableOptions tableOptions) {
    super(meta, requestId);
    this.pluginName = pluginName;
    this.tableOptions = tableOptions;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    // A null or blank name skips the lookup, so plugin stays null and the method ends in the
    // PLUGIN_UNKNOWN reply below.
    if (!CdStringUtils.isNullOrBlank(this.pluginName)) {
      final OlapEngineComponent engine = queryContext.getOlapEngineComponent();
      final OlapEngineAllPluginsInfo plugins = engine.getAllPluginsInfo();

      this.plugin = plugins.lookupPlugin(this.pluginName);

      // Errors are looked up by the plugin's location File, not by its name.
      if (this.plugin != null)
        this.pluginErrors = plugins.getErrors(this.plugin.getLocation());
    }

    // The error carries the name exactly as requested, which may be null or blank.
    if (this.plugin == null)
      return UxReply.error(queryContext, CdError.create(UxErrorCode.PLUGIN_UNKNOWN, this.pluginName));

    final UxBabylonService babylon = queryContext.getUxBabylonService();

    // The caller's table options come first, and any value they leave unset is taken from a
    // UxTableOptions.create() with no arguments.
    UxTableOptions options = UxTableOptions.extendWithMissings(this.tableOptions, UxTableOptions.create());

    UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
    final List<UxTableRow> rows = new ArrayList<>();

    // This row shows the requested name, not a name read back from the plugin.
    rows.add(UxTableRow.createAsPreValue("Name", this.pluginName));
    rows.add(UxTableRow.createAsPreValue("Container", this.plugin.getLocation().getName()));
    rows.add(UxTableRow.createAsPreValue("Location", this.plugin.getLocation().getAbsolutePath()));

    // Error messages are rendered with the OLAP babylon service, not the UX one used for the
    // headers, and each error row gets the ERROR style.
    if (this.pluginErrors != null) {
      for (CdError error : this.pluginErrors) {
        rows.add(UxTableRow.createAsPreValue("Error", error.asMessage(queryContext.getOlapBabylonService()))
            .withStyle(UxStyleLevel.ERROR));
      }
    }

    // Rows are added in a fixed order: table aggregators, authentication classes, schema builder
    // classes, module methods, then functions. The table options may still re-sort them.
    for (OlapConfJavaTableAgrregatorPlugin clazz : this.plugin.getRegisteredTableAggregators())
      rows.add(UxTableRow.createAsPreValue("Table Aggregator", clazz.getUxInfo()));

    for (Class clazz : this.plugin.getRegisteredAuthenticationClasses())
      rows.add(UxTableRow.createAsPreValue("Authentication Class", clazz.getName()));

    for (Class clazz : this.plugin.getRegisteredBuilderClasses())
      rows.add(UxTableRow.createAsPreValue("Schema Builder Class", clazz.getName()));

    for (OlapModuleMethodCallInstrFactory methods : this.plugin.getRegisteredModuleMethods())
      rows.add(UxTableRow.createAsPreValue("Method Module Name", methods.getModuleName()));

    // Function names containing "!" get no row. For example, "a!b" is skipped and "myFunc" is
    // listed.
    for (OlapFunction function : this.plugin.getRegisteredFunctions()) {
      final String functionName = function.getName();
      if (!functionName.contains("!"))
        rows.add(UxTableRow.createAsPreValue("Function", functionName));
    }

    final UxTable table = UxTable.create(options, header, rows);

    // The extra info is the same path shown in the Location row.
    final File pluginDirectory = this.plugin.getLocation();
    final String useCaseAdditionalInfo = pluginDirectory.getAbsolutePath();

    return UxReply.success(new UxTableReplyPayload(table, useCaseAdditionalInfo));
  }

  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    // The use case id is built from the same name, e.g. "Plugin-myplugin", and matches the one
    // linked from the plugins list row.
    reply.withUseCase(UxPluginQueryMeta.createUseCase(queryContext, this.pluginName));
  }
}
