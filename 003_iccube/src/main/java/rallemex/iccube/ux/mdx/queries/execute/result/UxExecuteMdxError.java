/*
 * Carries one MDX execution error: a code and a message, plus an optional UxMdxRange and optional
 * UxJavaNativeErrors details.
 */
package rallemex.iccube.ux.mdx.queries.execute.result;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.validation.UxJavaNativeErrors;
import rallemex.iccube.ux.common.validation.UxMdxRange;

import org.jetbrains.annotations.Nullable;

public class UxExecuteMdxError implements UxSerializable
{
  private final String errorCode;
  private final String errorMessage;
  @Nullable
  private final UxMdxRange range;
  @Nullable
  private final UxJavaNativeErrors javaNativeErrors;

  /**
   * Short form for errors that have only a code and a message; range and javaNativeErrors are left
   * null.
   */
  public UxExecuteMdxError( String errorCode, String errorMessage )
  {
    this( errorCode, errorMessage, null, null );
  }

  public UxExecuteMdxError( String errorCode, String errorMessage, @Nullable UxMdxRange range, @Nullable UxJavaNativeErrors javaNativeErrors )
  {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
    this.range = range;
    this.javaNativeErrors = javaNativeErrors;
  }
}
