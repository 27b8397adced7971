// Stand-in for the OLAP engine's OlapStatementInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.select;

public class OlapStatementInstr {
}
