// Stand-in for the OLAP engine's OlapDrillthroughInstr: the engine is not part of this build.
package rallemex.iccube.olap.goodies.drillthrough;

import rallemex.iccube.olap.eval.select.OlapStatementInstr;

/**
 * A compiled DRILLTHROUGH statement.
 */
public abstract class OlapDrillthroughInstr extends OlapStatementInstr {
}
