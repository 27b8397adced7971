/*
 * Reply payload holding the app title, role, user name and optional actions for the console's init
 * data reply, with the app type fixed to missing. It only stores what the constructor receives.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxConsoleInitDataMissingReplyPayload extends UxReplyPayload {
    /**
     * Set on every instance regardless of the constructor arguments.
     */
    private final UxAppType appType = UxAppType.missing;
    private final String roleName;
    private final String userName;
    @Nullable
    private final UxAction registerLixAction;
    @Nullable
    private final List<UxAction> appActions;

    /**
     * Both action arguments may be null and are stored as given.
     */
    public UxConsoleInitDataMissingReplyPayload(String appTitle, String roleName, String userName,
                                                @Nullable List<UxAction> appActions,
                                                @Nullable UxAction registerLixAction) {
        this.appTitle = appTitle;
        this.roleName = roleName;
        this.userName = userName;
        this.appActions = appActions;
        this.registerLixAction = registerLixAction;
    }
}
