// Stand-in for the OLAP engine's OlapEnginePluginInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.plugins;

import java.io.File;
import java.util.Collections;
import java.util.List;

import rallemex.iccube.configuration.component.plugins.function.OlapConfJavaTableAgrregatorPlugin;
import rallemex.iccube.olap.eval.function.OlapFunction;
import rallemex.iccube.olap.eval.method.OlapModuleMethodCallInstrFactory;

/**
 * A plugin (a directory of the plugins directory) and what it registered. This build does not load
 * plugins: nothing is registered.
 */
public class OlapEnginePluginInfo {

    private final String name;
    private final File location;

    public OlapEnginePluginInfo(final String name, final File location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public File getLocation() {
        return location;
    }

    public List<Class> getRegisteredAuthenticationClasses() {
        return Collections.emptyList();
    }

    public List<Class> getRegisteredBuilderClasses() {
        return Collections.emptyList();
    }

    public List<OlapConfJavaTableAgrregatorPlugin> getRegisteredTableAggregators() {
        return Collections.emptyList();
    }

    public List<OlapModuleMethodCallInstrFactory> getRegisteredModuleMethods() {
        return Collections.emptyList();
    }

    public List<OlapFunction> getRegisteredFunctions() {
        return Collections.emptyList();
    }
}
