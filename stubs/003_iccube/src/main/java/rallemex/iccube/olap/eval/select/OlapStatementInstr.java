// Stand-in for the OLAP engine's OlapStatementInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.select;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.eval.instr.OlapInstrLocationRange;

/**
 * A compiled MDX statement. Only the MDX compiler (not part of this build) creates them.
 */
public abstract class OlapStatementInstr implements IExecuteStatementInstr {

    @Nullable
    public abstract OlapInstrLocationRange getLocationRange();

    public abstract boolean isResultCacheEnabled();
}
