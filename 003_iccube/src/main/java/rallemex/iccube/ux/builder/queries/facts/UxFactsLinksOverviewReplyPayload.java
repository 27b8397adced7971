/*
 * Reply body for the links overview: dimensions label the rows and facts measure groups label the
 * columns, and types[d][m] gives the link between dimensionNames[d] and measureGroupNames[m], or
 * null when they have no link.
 */
package rallemex.iccube.ux.builder.queries.facts;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import java.util.List;

public class UxFactsLinksOverviewReplyPayload extends UxReplyPayload {
    public final List<String> measureGroupNames;
    /**
     * Parallel to measureGroupNames; entry i is the navigation use case of measure group i, and
     * measureGroupCubeNames[i] is the name of its cube.
     */
    private final List<UxUseCase> measureGroupUCs;
    private final List<String> measureGroupCubeNames;
    public final List<String> dimensionNames;
    /**
     * Parallel to dimensionNames; entry d is the navigation use case of dimension d.
     */
    private final List<UxUseCase> dimensionUCs;
    public final Type[][] types;

    public UxFactsLinksOverviewReplyPayload(List<String> measureGroupNames, List<UxUseCase> measureGroupUCs,
                                            List<String> measureGroupCubeNames, List<String> dimensionNames,
                                            List<UxUseCase> dimensionUCs, Type[][] types) {
        this.measureGroupNames = measureGroupNames;
        this.measureGroupUCs = measureGroupUCs;
        this.measureGroupCubeNames = measureGroupCubeNames;
        this.dimensionNames = dimensionNames;
        this.dimensionUCs = dimensionUCs;
        this.types = types;
    }

    /**
     * One grid cell: id holds the link type's enum name and caption holds its translated text.
     */
    public static class Type {
        final String id;
        final String caption;

        public Type(String id, String caption) {
            this.id = id;
            this.caption = caption;
        }
    }
}
