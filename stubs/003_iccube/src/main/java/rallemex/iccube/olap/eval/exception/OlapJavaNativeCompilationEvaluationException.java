// Stand-in for the OLAP engine's OlapJavaNativeCompilationEvaluationException: the engine is not part of this build.
package rallemex.iccube.olap.eval.exception;

public class OlapJavaNativeCompilationEvaluationException extends Exception {
}
