/*
 * Holds one validation finding: an error code, a message, a contextual path, and optionally a text
 * range and a set of native errors. The constructors chain down to the four-argument one, which
 * defaults the path to an empty string and the range to null. Native errors are attached afterward
 * through a fluent setter.
 */
package rallemex.iccube.gwt.base.shared.model.validation;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.base.shared.model.mdx.GwtMdxQueryRange;

import org.jetbrains.annotations.Nullable;

public class GwtValidationMessage implements GwtInfo {

    private static final long serialVersionUID = 3966117095878257941L;

    private String errorCode;
    private String message;
    private String contextualPath;

    @Nullable
    private GwtMdxQueryRange range;

    @Nullable
    private GwtJavaNativeErrors javaNativeErrors;

    public GwtValidationMessage(String errorCode, String message) {
        this(errorCode, message, "");
    }

    public GwtValidationMessage(String errorCode, String message, String contextualPath) {
        this(errorCode, message, contextualPath, null);
    }

    public GwtValidationMessage(String errorCode, String message, String contextualPath, @Nullable GwtMdxQueryRange range) {
        this.errorCode = errorCode;
        this.message = message;
        this.contextualPath = contextualPath;
        this.range = range;
    }

    public GwtValidationMessage withJavaNativeErrors(GwtJavaNativeErrors javaNativeErrors) {
        // Returns this, so the call can be chained right after construction.
        this.javaNativeErrors = javaNativeErrors;
        return this;
    }

    public String asString() {
        // For code E1, message Bad and path a/b, this gives "Bad (E1) a/b".
        return message + " (" + errorCode + ") " + contextualPath;
    }

    @Override
    public String toString() {
        return errorCode + "." + message + " : " + contextualPath;
    }


}
