/*
 * One proposal. completion is the rest of the entry after the typed prefix, and caption is the
 * whole entry.
 */
package rallemex.iccube.ux.builder.code.queries;

import rallemex.iccube.ux.UxSerializable;

@SuppressWarnings({"unused"})
public class UxCodeSuggestion implements UxSerializable {
    private final String completion;
    private final String caption;

    public UxCodeSuggestion(String completion, String caption) {
        this.completion = completion;
        this.caption = caption;
    }

}
