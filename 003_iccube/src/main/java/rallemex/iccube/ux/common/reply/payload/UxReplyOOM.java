/*
 * Holds one fixed info string, used for out-of-memory and license-expiry notices.
 */
package rallemex.iccube.ux.common.reply.payload;

public class UxReplyOOM {

    private final String info;

    public UxReplyOOM(String info) {
        this.info = info;
    }

}
