// Stand-in for the OLAP engine's OlapEnginePluginInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.plugins;

public class OlapEnginePluginInfo {
}
