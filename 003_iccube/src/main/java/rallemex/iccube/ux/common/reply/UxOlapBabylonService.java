/*
 * Supplies an OlapBabylonService on demand; ENGLISH always returns the English service.
 */
package rallemex.iccube.ux.common.reply;

import rallemex.iccube.babylon.OlapBabylonService;

public interface UxOlapBabylonService {
    UxOlapBabylonService ENGLISH = () -> OlapBabylonService.ENGLISH;

    OlapBabylonService service();
}
