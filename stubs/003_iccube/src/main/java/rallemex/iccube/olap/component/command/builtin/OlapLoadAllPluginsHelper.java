// Stand-in for the OLAP engine's OlapLoadAllPluginsHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorCode;
import rallemex.common.fs.CdVFileSystem;
import rallemex.iccube.configuration.component.plugins.OlapConfPluginClassProcessor;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.plugins.OlapEnginePluginInfo;
import rallemex.iccube.olap.loggers.OlapLoggers;

/**
 * (Re)loads the plugins: each directory of the plugins directory (and of the additional one) is a
 * plugin. Loading their classes (functions, authentication, builder, UI models) is the engine's
 * work, which is not part of this build: each plugin found is listed with an error saying so.
 */
public class OlapLoadAllPluginsHelper {

    private final CdVFileSystem vfs;
    private final OlapEngineRequestContext context;
    @Nullable
    private final File additionalPlugins;
    private final OlapConfPluginClassProcessor gwtClassProcessor;
    private final OlapConfPluginClassProcessor uxClassProcessor;

    public OlapLoadAllPluginsHelper(final CdVFileSystem vfs, final OlapEngineRequestContext context, @Nullable final File additionalPlugins,
                                    final OlapConfPluginClassProcessor gwtClassProcessor, final OlapConfPluginClassProcessor uxClassProcessor) {
        this.vfs = vfs;
        this.context = context;
        this.additionalPlugins = additionalPlugins;
        this.gwtClassProcessor = gwtClassProcessor;
        this.uxClassProcessor = uxClassProcessor;
    }

    public void loadAllPlugins(final OlapLixContent lixContent) {
        final OlapEngineComponent engine = context.getOlapEngineComponent();
        final Map<File, OlapEnginePluginInfo> plugins = new LinkedHashMap<>();
        final Map<File, List<CdError>> errors = new LinkedHashMap<>();
        for (final File directory : new File[]{engine.getPluginsDirectory(), additionalPlugins}) {
            final File[] locations = directory != null ? directory.listFiles(File::isDirectory) : null;
            if (locations == null) {
                continue;
            }
            for (final File location : locations) {
                plugins.put(location, new OlapEnginePluginInfo(location.getName(), location));
                errors.put(location, List.of(CdError.create(CdErrorCode.UNEXPECTED,
                    "plugin [" + location.getName() + "] not loaded : plugins are not part of this build")));
                OlapLoggers.SERVER.warn("[plugins] plugin [" + location.getAbsolutePath() + "] not loaded : plugins are not part of this build");
            }
        }
        engine.getAllPluginsInfo().reset(plugins, errors);
    }
}
