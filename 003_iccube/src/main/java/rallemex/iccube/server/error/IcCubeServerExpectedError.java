package rallemex.iccube.server.error;

import rallemex.common.exception.CdError;
import rallemex.common.exception.CdErrorLocation;

import java.io.Serializable;

/**
 * Error raised for expected server-side failures; the code type fixes the location parameter to
 * CdErrorLocation and the code to IcCubeServerExpectedErrorCode.
 */
public class IcCubeServerExpectedError extends CdError<CdErrorLocation, IcCubeServerExpectedErrorCode> {
  private static final long serialVersionUID = 6577379269001321251L;

  /**
   * CONSTRUCTOR Build an error.
   *
   * @param errorCode  Error code.
   * @param parameters Error details.
   */
  public IcCubeServerExpectedError(IcCubeServerExpectedErrorCode errorCode, Serializable ... parameters) {
    super(errorCode, parameters);
  }
}
