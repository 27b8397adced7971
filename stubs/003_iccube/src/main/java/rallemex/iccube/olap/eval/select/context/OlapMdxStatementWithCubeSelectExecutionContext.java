// Stand-in for the OLAP engine's OlapMdxStatementWithCubeSelectExecutionContext: the engine is not part of this build.
package rallemex.iccube.olap.eval.select.context;

import org.jetbrains.annotations.Nullable;

import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutionPermit;
import rallemex.iccube.olap.eval.instr.OlapInstrExecListener;
import rallemex.iccube.olap.eval.select.IExecuteStatementInstr;
import rallemex.iccube.olap.schema.OlapSchema;

/**
 * The context of the evaluation of an MDX statement on a cube.
 */
public class OlapMdxStatementWithCubeSelectExecutionContext {

    private final boolean forDebug;
    private final OlapEngineRequestContext context;
    private final OlapProperties properties;
    @Nullable
    private final IExecuteStatementInstr statement;
    @Nullable
    private final OlapInstrExecListener listener;
    private final OlapSchema schema;
    private final OlapCube cube;
    private final boolean withPermit;

    public OlapMdxStatementWithCubeSelectExecutionContext(final boolean forDebug, final OlapEngineRequestContext context,
                                                          final OlapProperties properties, @Nullable final IExecuteStatementInstr statement,
                                                          @Nullable final OlapInstrExecListener listener, final OlapSchema schema,
                                                          final OlapCube cube, final boolean withPermit) {
        this.forDebug = forDebug;
        this.context = context;
        this.properties = properties;
        this.statement = statement;
        this.listener = listener;
        this.schema = schema;
        this.cube = cube;
        this.withPermit = withPermit;
    }

    public OlapEngineRequestContext getContext() {
        return context;
    }

    public OlapSchema getSchema() {
        return schema;
    }

    public OlapCube getCube() {
        return cube;
    }

    /**
     * Waits for the right to run (a bounded number of MDX requests run at the same time).
     */
    public OlapMdxExecutionPermit acquireMdxExecutionPermit() {
        return context.getMdxExecutors().acquirePermit(context);
    }

    public void releaseMdxExecutionPermit(final OlapMdxExecutionPermit permit) {
        context.getMdxExecutors().releasePermit(permit);
    }
}
