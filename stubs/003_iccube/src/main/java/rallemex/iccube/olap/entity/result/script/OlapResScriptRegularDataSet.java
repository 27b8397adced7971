// Stand-in for the OLAP engine's OlapResScriptRegularDataSet: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.script;

public class OlapResScriptRegularDataSet {
}
