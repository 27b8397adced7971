// Stand-in for the OLAP engine's OlapEngineAllPluginsInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.plugins;

public class OlapEngineAllPluginsInfo {
}
