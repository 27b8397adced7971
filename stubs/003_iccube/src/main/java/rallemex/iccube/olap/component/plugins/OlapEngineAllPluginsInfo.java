// Stand-in for the OLAP engine's OlapEngineAllPluginsInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.plugins;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import rallemex.common.exception.CdError;

/**
 * The plugins found in the plugins directories (by location) with their loading errors.
 */
public class OlapEngineAllPluginsInfo {

    private volatile Map<File, OlapEnginePluginInfo> plugins = Map.of();
    private volatile Map<File, List<CdError>> errors = Map.of();

    /**
     * Replaces the plugins found (by the last loading of the plugins).
     */
    public void reset(final Map<File, OlapEnginePluginInfo> plugins, final Map<File, List<CdError>> errors) {
        this.plugins = Map.copyOf(plugins);
        this.errors = Map.copyOf(errors);
    }

    public List<File> getAllPluginLocations() {
        return new ArrayList<>(plugins.keySet());
    }

    @Nullable
    public String getPluginName(final File location) {
        final OlapEnginePluginInfo plugin = plugins.get(location);
        return plugin != null ? plugin.getName() : null;
    }

    public boolean hasErrors(final File location) {
        final List<CdError> list = errors.get(location);
        return list != null && !list.isEmpty();
    }

    @Nullable
    public List<CdError> getErrors(final File location) {
        return errors.get(location);
    }

    @Nullable
    public OlapEnginePluginInfo lookupPlugin(final String name) {
        for (final OlapEnginePluginInfo plugin : plugins.values()) {
            if (plugin.getName().equalsIgnoreCase(name)) {
                return plugin;
            }
        }
        return null;
    }
}
