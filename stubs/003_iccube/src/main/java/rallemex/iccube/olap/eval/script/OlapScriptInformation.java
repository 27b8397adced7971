// Stand-in for the OLAP engine's OlapScriptInformation: the engine is not part of this build.
package rallemex.iccube.olap.eval.script;

/**
 * What a script statement applied to a schema did (passed to the session).
 */
public class OlapScriptInformation {
}
