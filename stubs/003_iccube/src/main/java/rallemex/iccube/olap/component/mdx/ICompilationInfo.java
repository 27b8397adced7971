// Stand-in for the OLAP engine's ICompilationInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.eval.select.IExecuteStatementInstr;

/**
 * A compiled MDX statement or script.
 */
public interface ICompilationInfo {

    /**
     * What to run; null when the compilation gave a result of its own (e.g. an error).
     */
    @Nullable
    IExecuteStatementInstr getInstr();
}
