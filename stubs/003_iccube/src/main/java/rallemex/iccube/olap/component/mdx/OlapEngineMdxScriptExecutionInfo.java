// Stand-in for the OLAP engine's OlapEngineMdxScriptExecutionInfo: the engine is not part of this build.
package rallemex.iccube.olap.component.mdx;

import rallemex.iccube.olap.eval.script.OlapScriptInstr;

/**
 * A compiled MDX script ready to run.
 */
public class OlapEngineMdxScriptExecutionInfo {

    private final String name;
    private final OlapScriptInstr scriptInstr;

    public OlapEngineMdxScriptExecutionInfo(final String name, final OlapScriptInstr scriptInstr) {
        this.name = name;
        this.scriptInstr = scriptInstr;
    }

    public String getName() {
        return name;
    }

    public OlapScriptInstr getScriptInstr() {
        return scriptInstr;
    }

    /**
     * The part of the script the schema builder runs (phase I); the whole script here.
     */
    public OlapEngineMdxScriptExecutionInfo asBuilderPhaseI() {
        return this;
    }
}
