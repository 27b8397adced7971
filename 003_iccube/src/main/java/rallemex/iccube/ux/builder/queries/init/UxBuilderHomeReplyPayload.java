/*
 * Reply payload for the builder home page: the builder app type plus the optional create and
 * search actions.
 */
package rallemex.iccube.ux.builder.queries.init;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.reply.UxHomeReplyPayload;

import org.jetbrains.annotations.Nullable;

public class UxBuilderHomeReplyPayload extends UxHomeReplyPayload {
    /**
     * Null when no create action was produced for the caller.
     */
    private final @Nullable
    UxAction create;
    /**
     * Null when no search action was produced for the caller.
     */
    private final @Nullable
    UxAction search;

    public UxBuilderHomeReplyPayload(@Nullable UxAction create, @Nullable UxAction search) {
        super(UxAppType.builder);
        this.create = create;
        this.search = search;
    }
}
