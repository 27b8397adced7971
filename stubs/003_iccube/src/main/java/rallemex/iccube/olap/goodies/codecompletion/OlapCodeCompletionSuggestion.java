// Stand-in for the OLAP engine's OlapCodeCompletionSuggestion: the engine is not part of this build.
package rallemex.iccube.olap.goodies.codecompletion;

/**
 * A completion of the MDX being typed: the text inserted and its caption.
 */
public class OlapCodeCompletionSuggestion {

    private final String completion;
    private final String caption;

    public OlapCodeCompletionSuggestion(final String completion, final String caption) {
        this.completion = completion;
        this.caption = caption;
    }

    public String getCompletion() {
        return completion;
    }

    public String getCaption() {
        return caption;
    }
}
