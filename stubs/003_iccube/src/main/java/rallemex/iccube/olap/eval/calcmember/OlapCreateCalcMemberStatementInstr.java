// Stand-in for the OLAP engine's OlapCreateCalcMemberStatementInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.calcmember;

import rallemex.iccube.olap.entity.id.OlapEntityIdentifier;
import rallemex.iccube.olap.eval.select.OlapStatementInstr;

/**
 * A compiled CREATE MEMBER statement.
 */
public abstract class OlapCreateCalcMemberStatementInstr extends OlapStatementInstr {

    public abstract OlapEntityIdentifier getId();
}
