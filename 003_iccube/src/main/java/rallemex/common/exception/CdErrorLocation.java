package rallemex.common.exception;

import rallemex.common.babylon.CdBabylonService;

import java.io.Serializable;

/**
 * Where an error happened (a range in a statement, a path in a definition, ...).
 */
public interface CdErrorLocation extends Serializable {

    /**
     * Readable form of the location in the language of the babylon service.
     */
    default String asString(CdBabylonService babylon) {
        return toString();
    }

    /**
     * Line number of the location; -1 when unknown.
     */
    default int lineNumber() {
        return -1;
    }
}
