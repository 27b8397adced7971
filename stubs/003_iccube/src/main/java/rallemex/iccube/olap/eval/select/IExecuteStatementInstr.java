// Stand-in for the OLAP engine's IExecuteStatementInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.select;

public interface IExecuteStatementInstr {
}
