/*
 * Action result for an MDX script request, tied to a request id. Through the static factories it
 * holds at most one of a script-level error, a list of per-statement results or a list of infos.
 * isMdxOnError combines all three, so the script counts as failed when any part reports an error.
 */
package rallemex.iccube.ux.mdx.queries.execute.result;

import rallemex.iccube.ux.UxActionResult;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxExecuteMdxScriptResult extends UxActionResult
{
  private final String requestId;
  @Nullable
  private final UxExecuteMdxError error;
  @Nullable
  private final List<UxExecuteMdxResult> results;
  @Nullable
  private final List<UxExecuteMdxResultInfo> infos;

  private UxExecuteMdxScriptResult( String requestId,
                                    @Nullable UxExecuteMdxError error,
                                    @Nullable List<UxExecuteMdxResult> results,
                                    @Nullable List<UxExecuteMdxResultInfo> infos )
  {
    this.requestId = requestId;
    this.error = error;
    // Empty lists are turned into null, so an empty list and a missing one look the same
    // afterwards. A non-empty list is kept by reference.
    this.results = results == null || !results.isEmpty() ? results : null;
    this.infos = infos == null || !infos.isEmpty() ? infos : null;
  }

  @Override
  public boolean isMdxOnError()
  {
    // Checks the script-level error first, then each result, then each info, and returns at the
    // first error found. For example, results [ok, error] return true on the second entry.
    if ( this.error != null )
    {
      return true;
    }
    if ( this.results != null )
    {
      for ( UxExecuteMdxResult result : this.results )
      {
        if ( result.isMdxOnError() )
        {
          return true;
        }
      }
    }
    if ( this.infos != null )
    {
      for ( UxExecuteMdxResultInfo info : this.infos )
      {
        if ( info.isMdxOnError() )
        {
          return true;
        }
      }
    }
    return false;
  }

  public static UxExecuteMdxScriptResult empty( String requestId )
  {
    return new UxExecuteMdxScriptResult( requestId, null, null, null );
  }

  public static UxExecuteMdxScriptResult createFromError( String requestId, UxExecuteMdxError error )
  {
    return new UxExecuteMdxScriptResult( requestId, error, null, null );
  }

  public static UxExecuteMdxScriptResult createFromResults( String requestId, List<UxExecuteMdxResult> results )
  {
    return new UxExecuteMdxScriptResult( requestId, null, results, null );
  }

  public static UxExecuteMdxScriptResult createFromInfos( String requestId, @Nullable List<UxExecuteMdxResultInfo> infos )
  {
    return new UxExecuteMdxScriptResult( requestId, null, null, infos );
  }
}
