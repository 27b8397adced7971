// Stand-in for the OLAP engine's OlapEvaluationException: the engine is not part of this build.
package rallemex.iccube.olap.eval.exception;

public class OlapEvaluationException extends Exception {
}
