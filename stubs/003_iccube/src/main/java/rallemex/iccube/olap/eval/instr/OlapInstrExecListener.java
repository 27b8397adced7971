// Stand-in for the OLAP engine's OlapInstrExecListener: the engine is not part of this build.
package rallemex.iccube.olap.eval.instr;

import rallemex.iccube.exception.OlapException;
import rallemex.iccube.olap.eval.script.OlapScriptInstr;

/**
 * Follows the execution of the instructions of an MDX request (e.g. the MDX debugger).
 */
public interface OlapInstrExecListener {

    /**
     * Throws when the listener cannot follow the execution of the script.
     */
    void assertExecution(OlapScriptInstr script) throws OlapException;
}
