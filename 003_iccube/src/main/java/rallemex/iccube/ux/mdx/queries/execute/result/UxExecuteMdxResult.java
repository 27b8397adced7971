/*
 * Holds the outcome of one MDX statement: an error, a data set of any type, or neither. Only the
 * error field decides isMdxOnError.
 */
package rallemex.iccube.ux.mdx.queries.execute.result;

import rallemex.iccube.ux.UxSerializable;

import org.jetbrains.annotations.Nullable;

public class UxExecuteMdxResult implements UxSerializable
{
  @Nullable
  private final UxExecuteMdxError error;
  @Nullable
  private final Object dataSet;

  public UxExecuteMdxResult()
  {
    this( null, null );
  }

  public UxExecuteMdxResult( @Nullable UxExecuteMdxError error )
  {
    this( error, null );
  }

  /**
   * An argument whose static type is UxExecuteMdxError selects the error constructor above
   * instead, because overload choice uses the declared type.
   */
  public UxExecuteMdxResult( Object dataSet )
  {
    this( null, dataSet );
  }

  private UxExecuteMdxResult( @Nullable UxExecuteMdxError error, @Nullable Object dataSet )
  {
    this.error = error;
    this.dataSet = dataSet;
  }

  public boolean isMdxOnError()
  {
    return error != null;
  }
}
