/*
 * Fallback provider that always returns an empty suggestion list; complete never reads the fixed
 * values its constructor passes to the base class.
 */
package rallemex.iccube.ux.builder.code.queries.provider;

import rallemex.iccube.ux.builder.code.queries.UxCodeCompletion;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionKind;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionProvider;
import rallemex.iccube.ux.common.query.UxQueryContext;

import java.util.ArrayList;

public class UxCodeCompletionEmpty extends UxCodeCompletionProvider {
    public UxCodeCompletionEmpty() {
        super(UxCodeCompletionKind.COLUMN_DEFS, -1, "", -1);
    }

    @Override
    public UxCodeCompletion complete(UxQueryContext queryContext) {
        return new UxCodeCompletion(new ArrayList<>());
    }
}
