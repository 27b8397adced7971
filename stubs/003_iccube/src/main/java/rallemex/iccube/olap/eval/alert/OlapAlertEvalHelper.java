// Stand-in for the OLAP engine's OlapAlertEvalHelper: the engine is not part of this build.
package rallemex.iccube.olap.eval.alert;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.exception.OlapErrorCode;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.eval.evaluator.OlapMdxExecutionPermit;
import rallemex.iccube.olap.eval.exception.OlapEvaluationException;
import rallemex.iccube.olap.schema.OlapAlert;
import rallemex.iccube.olap.schema.OlapSchema;

public final class OlapAlertEvalHelper {

    private OlapAlertEvalHelper() {
    }

    /**
     * The cube of the alert (in the schema, as seen by the request).
     */
    public static OlapCube resolveAlertCube(final OlapEngineRequestContext context, final OlapSchema schema, final OlapAlert alert)
        throws OlapEvaluationException {
        final String cubeName = alert.getCubeName();
        if (CdStringUtils.isNullOrBlank(cubeName)) {
            throw new OlapEvaluationException(OlapErrorCode.ALERT_CUBE_UNSPECIFIED, alert.getName());
        }
        final OlapCube cube = schema.lookupCubeByName(context.getSchemaPermissions(schema), context.getNameContext(), cubeName);
        if (cube == null) {
            throw new OlapEvaluationException(OlapErrorCode.ALERT_MISSING_CUBE, cubeName);
        }
        return cube;
    }

    /**
     * Evaluating the MDX of the alert is the MDX engine's work, which is not part of this build.
     */
    public static Boolean eval(final OlapEngineRequestContext context, final OlapMdxExecutionPermit permit, final OlapSchema schema,
                               final OlapCube cube, final OlapAlert alert) {
        throw new UnsupportedOperationException("alert [" + alert.getName() + "] : " + OlapEvaluationException.NOT_AVAILABLE);
    }
}
