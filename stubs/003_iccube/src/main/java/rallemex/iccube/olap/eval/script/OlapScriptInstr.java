// Stand-in for the OLAP engine's OlapScriptInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.script;

import java.util.List;

import rallemex.iccube.olap.eval.select.IExecuteStatementInstr;
import rallemex.iccube.olap.eval.select.OlapStatementInstr;

/**
 * A compiled MDX script: its statements. Only the MDX compiler (not part of this build) creates
 * them.
 */
public abstract class OlapScriptInstr implements IExecuteStatementInstr {

    public abstract List<OlapStatementInstr> getStatements();
}
