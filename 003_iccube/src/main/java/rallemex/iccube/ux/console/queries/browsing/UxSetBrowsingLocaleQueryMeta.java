/*
 * Describes the console query that sets the user's browsing locale, which is only ever offered as
 * a client action and never parsed from a request. createAction packs the current browsing locale
 * into a single "locale" field and asks the client to reload once the action has run.
 */
package rallemex.iccube.ux.console.queries.browsing;

import rallemex.common.exception.programming.CdShouldNotBeHereProgrammingException;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.UxConsoleQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class UxSetBrowsingLocaleQueryMeta extends UxConsoleQueryMeta {
    /**
     * Shared singleton, since the constructor is private; it is also the meta passed to
     * UxActionBuilder in createAction.
     */
    public static final UxSetBrowsingLocaleQueryMeta SetBrowsingLocale = new UxSetBrowsingLocaleQueryMeta();

    private UxSetBrowsingLocaleQueryMeta() {
        super(UxConsoleConstants.QueryName.SetBrowsingLocale);
    }

    @Override
    public UxQuery parseQuery(UxServerRequestParams params) {
        // Should not be here
        throw new CdShouldNotBeHereProgrammingException();
    }

    /**
     * May return null, and the init data query adds the action only when it is non-null.
     */
    @Nullable
    public static UxAction createAction(UxQueryContext context) {
        UxBabylonService babylon = context.getUxBabylonService();
        // With no browsing locale set, the field value is null rather than a locale string;
        // otherwise it is Locale.toString(), for example "en_US".
        Locale locale = context.getBrowsingLocale();
        return new UxActionBuilder(context, SetBrowsingLocale)
            .withContinuation(UxActionContinuationKind.RELOAD)
            .withParams(new UxField(babylon, "locale",
                new UxFieldMeta(UxFieldTypes.LOCALE(babylon), true, false, false),
                new UxFieldValue(locale != null ? locale.toString() : null))).build();
    }
}
