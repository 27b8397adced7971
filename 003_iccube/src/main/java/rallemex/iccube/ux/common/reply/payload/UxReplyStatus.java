/*
 * The two reply outcomes. lowerCaseString yields "ok" or "error".
 */
package rallemex.iccube.ux.common.reply.payload;

import rallemex.iccube.ux.UxSerializable;

public enum UxReplyStatus implements UxSerializable {
    OK, ERROR;

    public String lowerCaseString() {
        return this.toString().toLowerCase();
    }

}
