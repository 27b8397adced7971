/*
 * Four coarse progress states, serializable for the client.
 */
package rallemex.iccube.ux.admin.queries.runtime.request;

import rallemex.iccube.ux.UxSerializable;

public enum UxRequestProgressInfoStatus implements UxSerializable {

    UNKNOWN,
    ONGOING,
    CANCELLING,
    COMPLETED

}
