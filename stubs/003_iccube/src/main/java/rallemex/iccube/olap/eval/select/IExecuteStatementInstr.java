// Stand-in for the OLAP engine's IExecuteStatementInstr: the engine is not part of this build.
package rallemex.iccube.olap.eval.select;

import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;

/**
 * A compiled MDX statement or script, ready to run.
 */
public interface IExecuteStatementInstr {

    /**
     * How the schema is locked while running (e.g. READ for a SELECT).
     */
    IcCubeSchemaAccessLockMode getSchemaAccessLockMode();
}
