/*
 * Carries an error flag, a type string and details for one info entry of a script result;
 * isMdxOnError returns the flag as given.
 */
package rallemex.iccube.ux.mdx.queries.execute.result;

import rallemex.iccube.ux.UxSerializable;

public class UxExecuteMdxResultInfo implements UxSerializable
{
  private final boolean error;
  private final String type;
  private final String details;

  public UxExecuteMdxResultInfo( boolean error, String type, String details )
  {
    this.error = error;
    this.type = type;
    this.details = details;
  }

  public boolean isMdxOnError()
  {
    return error;
  }
}
