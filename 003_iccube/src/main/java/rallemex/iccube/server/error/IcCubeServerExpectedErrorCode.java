/*
 * Defines fixed error codes for expected server errors. The constructor is private, so the only
 * codes that exist are the constants declared here, such as role validation.
 */
package rallemex.iccube.server.error;

import rallemex.common.exception.CdErrorCode;

public class IcCubeServerExpectedErrorCode extends CdErrorCode {
  private static final long serialVersionUID = -6817957045626214952L;

  public static final String PREFIX = "IC_";

  public static final IcCubeServerExpectedErrorCode ROLE_VALIDATION_ERRORS = new IcCubeServerExpectedErrorCode("IC_ROLE_VALIDATION_ERRORS");

  /**
   * Create error code.
   *
   * @param value Error code value.
   */
  private IcCubeServerExpectedErrorCode(String value) {
    super(value);
  }
}
