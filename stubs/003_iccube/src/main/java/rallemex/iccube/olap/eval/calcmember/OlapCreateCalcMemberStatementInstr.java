// Stand-in for the OLAP engine's OlapCreateCalcMemberStatementInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.calcmember;

public class OlapCreateCalcMemberStatementInstr {
}
