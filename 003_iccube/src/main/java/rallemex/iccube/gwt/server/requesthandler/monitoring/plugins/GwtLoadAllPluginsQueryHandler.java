/*
 * Handles a GWT monitoring request that loads every plugin. Authorization is decided only by the
 * role's monitoring-plugins permission. Handling then collects, from the application context and
 * the request, the additional-plugins location, two freshly created plugin class processors, the
 * runtime virtual file system and the OLAP engine request context. It hands them all to a helper
 * that loads the plugins against the engine component's content.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.plugins;

import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.configuration.component.plugins.OlapConfPluginClassProcessor;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.common.GwtMonitoringQueryStatus;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.plugins.GwtLoadAllPluginsQuery;
import rallemex.iccube.olap.component.command.builtin.OlapLoadAllPluginsHelper;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.io.File;

public class GwtLoadAllPluginsQueryHandler
		extends GwtAbstractOlapEngineQueryHandler<GwtLoadAllPluginsQuery, GwtMonitoringQueryStatus> {
	@Override
	protected AssertProcessor createAssertRequestAuthorizedProcessor() {
		return new AssertProcessor<GwtLoadAllPluginsQuery>() {
			// The request itself is ignored; only the role permissions decide whether handling may
			// proceed.
			public void assertRequestAuthorized(IcCubeServerRequestContext requestContext,
					GwtLoadAllPluginsQuery request,
					OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
				permissions.assertMonitoringPluginsEnabled();
			}
		};
	}

	@Override
	protected GwtMonitoringQueryStatus handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext,
			GwtLoadAllPluginsQuery serverRequest) {

		IcCubeServerApplicationContext appContext = icCubeServerRequestContext.getApplicationContext();
		IcCubeServerConfiguration conf = appContext.getConfiguration();
		IcCubeServerProperties props = conf.getProperties();
		// Location of extra plugins taken from the server properties; the helper receives it
		// unchanged.
		File plugins = props.getAdditionalPlugins();

		// Both processors are created anew for each request rather than shared, one per plugin
		// kind the helper handles.
		OlapConfPluginClassProcessor gwtClassProcessor = appContext.createUiModelConverterPluginClassProcessor();
		OlapConfPluginClassProcessor uxClassProcessor = appContext.createUxModelPluginClassProcessor();

		OlapEngineRequestContext olapEngineRequestContext = icCubeServerRequestContext.getOlapEngineRequestContext();
		CdVFileSystem vfs = appContext.getRuntime().getVfs();

		OlapLoadAllPluginsHelper helper = new OlapLoadAllPluginsHelper(vfs, olapEngineRequestContext,
				plugins,
				gwtClassProcessor,
				uxClassProcessor);
		// The same engine request context given to the constructor also supplies the content the
		// plugins are loaded into.
		helper.loadAllPlugins(olapEngineRequestContext.getOlapEngineComponent().getLixContent());

		// The status is built as true whenever loading returns; the helper's outcome is not
		// inspected.
		return new GwtMonitoringQueryStatus(true);
	}
}
