/*
 * Admin action that deletes the on-the-fly permission set with a given UUID. It is declared for
 * all schemas under a WRITE schema access lock and replies with an action success.
 */
package rallemex.iccube.ux.admin.queries.runtime.perms;

import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.admin.queries.roles.UxAbstractRoleQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeletePermsQuery extends UxAbstractRoleQuery {
  /**
   * UUID of the permission set to delete, stored as the caller passed it.
   */
  private final String uuid;

  public UxDeletePermsQuery(UxQueryMeta meta, OlapRequestId requestId, String uuid) {
    super(meta, requestId);
    this.uuid = uuid;
  }

  @Override
  public boolean isForAllSchemas() {
    return true;
  }

  @Override
  public IcCubeSchemaAccessLockMode getSchemaAccessLockMode() {
    // The deletion asks for a WRITE schema access lock.
    return IcCubeSchemaAccessLockMode.WRITE;
  }

  @Override
  protected UxReply doExecuteQuery(UxQueryContext queryContext) {
    IOlapPermissionsService service = queryContext.getRolePermissionsService();
    // Deletion goes through the permissions service, keyed only by the stored UUID.
    service.deleteOnTheFlyPermissions(uuid);
    return UxReply.actionSuccess();
  }

}
