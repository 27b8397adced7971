// Stand-in for the OLAP engine's OlapDefaultNamesContext: the engine is not part of this build.
package rallemex.iccube.olap.component.naming;

public class OlapDefaultNamesContext {
}
