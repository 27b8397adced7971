/*
 * Carries the current user's tenant, name, role and photo URL back to the console; tenant may be
 * null and the other values are stored without checks.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;
import rallemex.iccube.ux.common.url.UxUrl;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings ( "unused" )
public class UxConsoleUserInfoReplyPayload extends UxReplyPayload
{
  @Nullable
  private final String tenant;

  private final String name;

  private final String role;

  private final UxUrl photo;

  public UxConsoleUserInfoReplyPayload ( @Nullable String tenant, String name, String role, UxUrl photo )
  {
    this.tenant = tenant;
    this.name = name;
    this.role = role;
    this.photo = photo;
  }
}
