// Stand-in for the OLAP engine's OlapCodeCompletionContextInfo: the engine is not part of this build.
package rallemex.iccube.olap.goodies.codecompletion;

import java.util.Collection;

import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

/**
 * What an MDX completion may suggest (the words known in its context).
 */
public abstract class OlapCodeCompletionContextInfo {

    private final OlapEngineRequestContext context;

    protected OlapCodeCompletionContextInfo(final OlapEngineRequestContext context) {
        this.context = context;
    }

    public OlapEngineRequestContext getContext() {
        return context;
    }

    /**
     * The words (names, keywords) suggested in this context.
     */
    public abstract Collection<String> getWords();
}
