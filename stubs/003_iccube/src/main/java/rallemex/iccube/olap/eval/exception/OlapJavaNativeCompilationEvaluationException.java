// Stand-in for the OLAP engine's OlapJavaNativeCompilationEvaluationException: the engine is not part of this build.
package rallemex.iccube.olap.eval.exception;

import java.util.List;

import rallemex.common.javacompiler.CompilationException;

/**
 * The Java code of an MDX native function does not compile.
 */
public class OlapJavaNativeCompilationEvaluationException extends OlapEvaluationException {

    private static final long serialVersionUID = 1L;

    private final String sourceCode;
    private final List<CompilationException.Error> compilationErrors;

    public OlapJavaNativeCompilationEvaluationException(final String message, final String sourceCode,
                                                        final List<CompilationException.Error> compilationErrors) {
        super(message);
        this.sourceCode = sourceCode;
        this.compilationErrors = compilationErrors;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public List<CompilationException.Error> getCompilationErrors() {
        return compilationErrors;
    }
}
