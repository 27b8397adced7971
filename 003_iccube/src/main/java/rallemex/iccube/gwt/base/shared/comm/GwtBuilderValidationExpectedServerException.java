package rallemex.iccube.gwt.base.shared.comm;

import rallemex.iccube.gwt.base.shared.model.validation.GwtValidationResult;

/**
 * Builder exception that also carries a GwtValidationResult. The result is passed in alongside the
 * cause and the English and localized messages, and getValidationErrors returns it unchanged.
 */
public class GwtBuilderValidationExpectedServerException extends GwtBuilderExpectedServerException {
    private static final long serialVersionUID = 7848999578359177859L;

    /**
     * Not final, so GWT serialization, which starts from the no-argument constructor, can fill it
     * in; that constructor leaves it null.
     */
    private GwtValidationResult validationErrors;

    protected GwtBuilderValidationExpectedServerException() {
    }

    public GwtBuilderValidationExpectedServerException(Throwable throwable, GwtValidationResult validationErrors, String englishMessage, String localizedMessage) {
        super(throwable, englishMessage, localizedMessage);

        this.validationErrors = validationErrors;
    }

    public GwtValidationResult getValidationErrors() {
        return validationErrors;
    }
}
