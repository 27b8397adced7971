// Stand-in for the XMLA engine's XmlaLocaleIdentifierProperty: the engine is not part of this build.
package rallemex.xmla.model.message.property;

import rallemex.common.locale.CdLanguageIdentifier;

/**
 * The LocaleIdentifier property of an XMLA request (a Windows LCID).
 */
public class XmlaLocaleIdentifierProperty {

    private final CdLanguageIdentifier value;

    public XmlaLocaleIdentifierProperty(final CdLanguageIdentifier value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
