package rallemex.iccube.request.status;

import org.jetbrains.annotations.Nullable;

/**
 * The final state of a request and, when cancelled, whether on timeout and why.
 */
public class IcCubeRequestStateEx {

    public final IcCubeRequestState state;

    public final boolean stateOnTimeout;

    @Nullable
    public final String stateExtraInfo;

    public IcCubeRequestStateEx(IcCubeRequestState state, boolean stateOnTimeout, @Nullable String stateExtraInfo) {
        this.state = state;
        this.stateOnTimeout = stateOnTimeout;
        this.stateExtraInfo = stateExtraInfo;
    }
}
