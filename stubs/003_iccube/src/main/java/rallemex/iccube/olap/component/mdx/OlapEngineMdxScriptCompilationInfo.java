// Stand-in for the OLAP engine's OlapEngineMdxScriptCompilationInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.entity.result.script.OlapResScriptDataSet;
import rallemex.iccube.olap.eval.script.OlapScriptInstr;
import rallemex.iccube.olap.eval.select.IExecuteStatementInstr;
import rallemex.iccube.olap.eval.select.OlapStatementInstr;

/**
 * A compiled MDX script: its instruction, or the result of the compilation (an error).
 */
public class OlapEngineMdxScriptCompilationInfo implements ICompilationInfo {

    private final OlapEngineMdxHelper helper;
    private final String schema;
    private final String name;
    @Nullable
    private final OlapScriptInstr scriptInstr;
    @Nullable
    private final OlapResScriptDataSet result;

    public OlapEngineMdxScriptCompilationInfo(final OlapEngineMdxHelper helper, final String schema, final String name,
                                              @Nullable final OlapScriptInstr scriptInstr, @Nullable final OlapResScriptDataSet result) {
        this.helper = helper;
        this.schema = schema;
        this.name = name;
        this.scriptInstr = scriptInstr;
        this.result = result;
    }

    public OlapEngineMdxHelper getHelper() {
        return helper;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public OlapScriptInstr getScriptInstr() {
        return scriptInstr;
    }

    @Nullable
    public OlapResScriptDataSet getResult() {
        return result;
    }

    @Override
    @Nullable
    public IExecuteStatementInstr getInstr() {
        return scriptInstr;
    }

    public OlapEngineMdxScriptExecutionInfo asExecutionInfo() {
        if (scriptInstr == null) {
            throw new IllegalStateException("MDX script [" + name + "] not compiled");
        }
        return new OlapEngineMdxScriptExecutionInfo(name, scriptInstr);
    }

    /**
     * The single statement of the script as a compiled statement.
     */
    public OlapEngineMdxStatementCompilationInfo toStatementCompilationInfo() {
        if (scriptInstr == null || scriptInstr.getStatements().size() != 1) {
            throw new IllegalStateException("MDX script [" + name + "] is not a single statement");
        }
        final OlapStatementInstr statement = scriptInstr.getStatements().get(0);
        return new OlapEngineMdxStatementCompilationInfo(helper, statement, null);
    }
}
