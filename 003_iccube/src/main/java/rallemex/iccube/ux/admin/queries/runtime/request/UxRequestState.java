/*
 * Reduces the detailed request state to two values for the list's "state" filter: COMPLETED when
 * isCompleted, otherwise ACTIVE.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.request.status.IcCubeRequestState;
import rallemex.iccube.ux.UxSerializable;

public enum UxRequestState implements UxSerializable {
    ACTIVE,
    COMPLETED;

    public static UxRequestState from(IcCubeRequestState state) {
        return state.isCompleted() ? COMPLETED : ACTIVE;
    }
}
