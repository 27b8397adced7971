/*
 * Holds one error's line number, start and end positions and message; the fields are set only by
 * the four-argument constructor and are read through getters.
 */
package rallemex.iccube.gwt.base.shared.model.validation;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

public class GwtJavaNativeError implements GwtInfo {
    private static final long serialVersionUID = 3355807482376712353L;

    private int lineNumber;
    private int startPosition;
    private int endPosition;
    private String errorMessage;

    /**
     * The no-argument form leaves the numbers at zero and the message null.
     */
    public GwtJavaNativeError() {
    }

    public GwtJavaNativeError(int lineNumber, int startPosition, int endPosition, String errorMessage) {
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
}
