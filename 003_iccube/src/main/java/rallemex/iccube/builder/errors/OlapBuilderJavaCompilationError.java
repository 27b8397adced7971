package rallemex.iccube.builder.errors;

import java.io.Serializable;

/**
 * The compilation of the Java code of a data view failed: the error keeps the line of the code in error.
 */
public class OlapBuilderJavaCompilationError extends OlapBuilderError {

    private static final long serialVersionUID = -5513186024460972517L;

    private final int lineNumber;

    public OlapBuilderJavaCompilationError(int lineNumber, String viewName, String message) {
        super(OlapBuilderErrorCode.JAVA_VIEW_ERROR, new Serializable[]{viewName, message});
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
