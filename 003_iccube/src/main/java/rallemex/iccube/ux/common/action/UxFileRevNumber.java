/*
 * An action result that carries a single file revision number.
 */
package rallemex.iccube.ux.common.action;

import rallemex.iccube.ux.UxActionResult;

public class UxFileRevNumber extends UxActionResult {
    private final int revNumber;
    public UxFileRevNumber(int revNumber) {
        this.revNumber = revNumber;
    }
}
