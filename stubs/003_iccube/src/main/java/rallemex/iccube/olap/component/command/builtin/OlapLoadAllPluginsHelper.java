// Stand-in for the OLAP engine's OlapLoadAllPluginsHelper: the engine is not part of this build.
package rallemex.iccube.olap.component.command.builtin;

public class OlapLoadAllPluginsHelper {
}
