// Stand-in for the OLAP engine's OlapMdxDebugNodeCollector: the engine is not part of this build.
package rallemex.iccube.olap.goodies.debugger;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.olap.eval.instr.OlapInstrExecListener;
import rallemex.iccube.olap.eval.script.OlapScriptInstr;
import rallemex.iccube.olap.goodies.debugger.model.OlapMdxDebugNode;

/**
 * The MDX debugger: collects the tree of the evaluation of a statement, done by the MDX engine
 * (not part of this build; nothing is collected).
 */
public class OlapMdxDebugNodeCollector implements OlapInstrExecListener {

    @Nullable
    private OlapMdxDebugNode root;

    @Override
    public void assertExecution(final OlapScriptInstr script) {
    }

    /**
     * Null until an evaluation has been followed.
     */
    @Nullable
    public OlapMdxDebugNode getRoot() {
        return root;
    }
}
