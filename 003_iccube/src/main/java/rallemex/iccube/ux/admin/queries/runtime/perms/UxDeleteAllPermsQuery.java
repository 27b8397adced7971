/*
 * Admin action that removes every on-the-fly permission set through the permissions service and
 * replies with a plain action success.
 */
package rallemex.iccube.ux.admin.queries.runtime.perms;

import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import rallemex.iccube.ux.admin.queries.roles.UxAbstractRoleQuery;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxReply;

public class UxDeleteAllPermsQuery extends UxAbstractRoleQuery {

  public UxDeleteAllPermsQuery(UxQueryMeta meta, OlapRequestId requestId) {
    super(meta, requestId);
  }

  @Override
  public boolean isForAllSchemas() {
    // The query is declared for all schemas rather than a single one.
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
    // Only on-the-fly permission sets are passed to the service for deletion here.
    service.deleteAllOnTheFlyPermissions();
    return UxReply.actionSuccess();
  }

}
