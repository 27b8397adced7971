// Stand-in for the OLAP engine's OlapScriptInformation: the engine is not part of this build.
package rallemex.iccube.olap.eval.script;

public class OlapScriptInformation {
}
