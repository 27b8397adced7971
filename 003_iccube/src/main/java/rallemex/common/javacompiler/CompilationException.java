package rallemex.common.javacompiler;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * The compilation of a Java source failed; holds the errors reported by the compiler.
 */
public class CompilationException extends Exception {
    private static final long serialVersionUID = 7376221478420735744L;

    /**
     * An error of the compiler: where (line, start and end positions in the source) and why.
     */
    public static class Error implements Serializable {
        private static final long serialVersionUID = -1838012316426373313L;

        private final int lineNumber;

        private final int startPosition;

        private final int endPosition;

        private final String errorMessage;

        public Error(int lineNumber, int startPosition, int endPosition, String errorMessage) {
            this.lineNumber = lineNumber;
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.errorMessage = errorMessage;
        }

        public int getLineNumber() {
            return lineNumber;
        }

        public int getStartPosition() {
            return startPosition;
        }

        public int getEndPosition() {
            return endPosition;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String toString() {
            return "line " + lineNumber + " : " + errorMessage;
        }
    }

    private final List<Error> errors;

    public CompilationException(String message, List<Error> errors) {
        super(message);
        this.errors = Collections.unmodifiableList(errors);
    }

    public List<Error> getErrors() {
        return errors;
    }
}
