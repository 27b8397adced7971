// Stand-in for the OLAP engine's OlapMdxStatementInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.select;

/**
 * A compiled MDX query statement (SELECT...).
 */
public abstract class OlapMdxStatementInstr extends OlapStatementInstr {
}
