/*
 * Holds one engine error as a serializable value: an error code, a message and an XML path. Each
 * is set once through a constructor and read back through getters.
 */
package rallemex.iccube.gwt.shared.portlets.monitoring.command.common;

import java.io.Serializable;

public class EngineErrorResult implements Serializable {
    private static final long serialVersionUID = -3804450143443260947L;

    private String errorCode;
    private String message;
    private String xmlPath;

    public EngineErrorResult() {
    }

    public EngineErrorResult(String errorCode, String message) {
        // The two-argument form stores an empty path rather than null, so toString ends right
        // after the colon.
        this(errorCode, message, "");
    }

    public EngineErrorResult(String errorCode, String message, String xmlPath) {
        this.errorCode = errorCode;
        this.message = message;
        this.xmlPath = xmlPath;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getXmlPath() {
        return xmlPath;
    }

    @Override
    public String toString() {
        // Example: code E1, message Failed and an empty path give "E1.Failed : "; after the
        // no-argument constructor every part prints as null.
        return errorCode + "." + message + " : " + getXmlPath();
    }
}
