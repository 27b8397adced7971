package rallemex.common.exception;

/**
 * Implemented by the checked and the unchecked exceptions that carry a CdError.
 */
public interface ICdException {

    CdError getError();
}
