// Stand-in for the OLAP engine's OlapResScriptErrorDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.script;

public class OlapResScriptErrorDataSet {
}
