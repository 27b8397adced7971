// Stand-in for the OLAP engine's OlapTopLevelSelectInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.select;

/**
 * A compiled top level SELECT statement.
 */
public abstract class OlapTopLevelSelectInstr extends OlapMdxStatementInstr {
}
