/*
 * Pairs a source text with the list of errors found in it; both are stored and returned as given,
 * so the caller and this object share the same list.
 */
package rallemex.iccube.gwt.base.shared.model.validation;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import java.util.List;

public class GwtJavaNativeErrors implements GwtInfo {

    private String sourceCode;
    private List<GwtJavaNativeError> errors;

    public GwtJavaNativeErrors() {
    }

    public GwtJavaNativeErrors(String sourceCode, List<GwtJavaNativeError> errors) {
        this.sourceCode = sourceCode;
        this.errors = errors;
    }


    public String getSourceCode() {
        return sourceCode;
    }

    public List<GwtJavaNativeError> getErrors() {
        return errors;
    }
}
