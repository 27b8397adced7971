// Stand-in for the OLAP engine's OlapScriptInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.script;

public class OlapScriptInstr {
}
