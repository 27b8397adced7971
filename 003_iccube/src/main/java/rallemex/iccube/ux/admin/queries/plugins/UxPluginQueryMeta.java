/*
 * Describes the single-plugin admin query. It parses the "name" parameter and the table options
 * into a UxPluginQuery, reuses the plugin list's permission check, and builds the URL and use case
 * for one plugin. The static Plugin instance backs createUseCase, which both the detail query and
 * each row of the plugin list call.
 */
package rallemex.iccube.ux.admin.queries.plugins;

import rallemex.iccube.ux.admin.queries.UxAdminQueryMeta;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxPluginQueryMeta extends UxAdminQueryMeta {
  public static final UxPluginQueryMeta Plugin = new UxPluginQueryMeta();

  public UxPluginQueryMeta() {
    super(UxConsoleConstants.QueryName.Plugin);
  }

  @Override
  public boolean isAuthorized(UxQueryContext context) {
    // Delegates to the list query's meta, so any user who may see the plugin list may also open a
    // single plugin.
    return UxPluginsQueryMeta.Plugins.isAuthorized(context);
  }

  @Override
  public List<UxAction> createActions(UxQueryContext context) {
    // Offers no actions.
    return UxArrays.asList();
  }

  @Override
  public UxQuery parseQuery(UxServerRequestParams params) throws UxQueryParserException {
    // The name is not checked here. executeQuery handles a null or blank name by replying
    // PLUGIN_UNKNOWN.
    final String pluginName = params.getStringParameter("name");

    UxTableOptions tableOptions = params.getTableOptions();

    return new UxPluginQuery(this, params.getRequestId(), pluginName, tableOptions);
  }

  /**
   * Adds the plugin name as the "name" parameter of the base query URL, which is the parameter
   * parseQuery reads back.
   */
  public UxUrl createQueryUrl(String pluginName) {
    return createQueryUrl().addParam("name", pluginName);
  }

  /**
   * The id is "Plugin-" plus the name, e.g. "Plugin-sales", and a null name gives "Plugin-null"
   * through string concatenation. The extra title chains the shared Plugins use case, the plugin
   * name and a bookmark of the plugin URL.
   */
  public static UxUseCase createUseCase(UxQueryContext context, @Nullable String pluginName) {
    final UxBabylonService babylon = context.getUxBabylonService();

    return new UxUseCaseBuilder(context, Plugin)
        .withId(UxAdminUseCaseName.Plugin.name() + "-" + pluginName)
        .withCaption(babylon.translateUseCaseCaption(UxAdminUseCaseName.Plugin.name()))
        .withUrl(Plugin.createQueryUrl(pluginName))
        .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxAdminUseCaseName.Plugins), pluginName,
            UxAdminUseCaseRepository.asBookmark(Plugin.createQueryUrl(pluginName))))
        .build(true);
  }
}
