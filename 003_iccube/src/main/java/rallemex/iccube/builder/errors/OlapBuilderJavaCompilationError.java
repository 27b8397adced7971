package rallemex.iccube.builder.errors;

import rallemex.common.javacompiler.CompilationException;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * The compilation of the Java code of a data view failed: the error keeps the line of the code in error.
 */
public class OlapBuilderJavaCompilationError extends OlapBuilderError {

    private static final long serialVersionUID = -5513186024460972517L;

    private final int lineNumber;

    @Nullable
    private final String source;

    @Nullable
    private final CompilationException compilationError;

    public OlapBuilderJavaCompilationError(int lineNumber, String viewName, String message) {
        super(OlapBuilderErrorCode.JAVA_VIEW_ERROR, new Serializable[]{viewName, message});
        this.lineNumber = lineNumber;
        this.source = null;
        this.compilationError = null;
    }

    public OlapBuilderJavaCompilationError(String viewName, String source, CompilationException compilationError) {
        super(OlapBuilderErrorCode.JAVA_VIEW_ERROR, new Serializable[]{viewName, compilationError.getMessage()});
        this.lineNumber = compilationError.getErrors().isEmpty() ? -1 : compilationError.getErrors().get(0).getLineNumber();
        this.source = source;
        this.compilationError = compilationError;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * The Java code of the view.
     */
    @Nullable
    public String getSource() {
        return source;
    }

    /**
     * The errors of the compilation.
     */
    @Nullable
    public CompilationException getCompilationError() {
        return compilationError;
    }
}
