// Stand-in for the OLAP engine's OlapEngineMdxStatementCompilationInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.result.OlapResStatementDataSet;
import rallemex.iccube.olap.eval.select.IExecuteStatementInstr;
import rallemex.iccube.olap.eval.select.OlapStatementInstr;

/**
 * A compiled MDX statement: its instruction, or the result of the compilation (an error).
 */
public class OlapEngineMdxStatementCompilationInfo implements ICompilationInfo {

    private final OlapEngineMdxHelper helper;
    @Nullable
    private final OlapStatementInstr statementInstr;
    @Nullable
    private final OlapResStatementDataSet result;

    public OlapEngineMdxStatementCompilationInfo(final OlapEngineMdxHelper helper, @Nullable final OlapStatementInstr statementInstr,
                                                 @Nullable final OlapResStatementDataSet result) {
        this.helper = helper;
        this.statementInstr = statementInstr;
        this.result = result;
    }

    public OlapEngineMdxHelper getHelper() {
        return helper;
    }

    @Nullable
    public OlapStatementInstr getStatementInstr() {
        return statementInstr;
    }

    @Nullable
    public OlapResStatementDataSet getResult() {
        return result;
    }

    @Override
    @Nullable
    public IExecuteStatementInstr getInstr() {
        return statementInstr;
    }
}
