/*
 * Holds the per-request state for a GWT server request: the reply object it will fill and, once
 * set, the MDX script compilation information. Each constructor hands the session context and
 * request to the shared superclass, along with either a locale, role permissions plus a locale, or
 * an existing OLAP engine request context. It then builds a fresh reply bound to the same request.
 * The compilation information must be stored with setMdxCompilationInfo before
 * getMdxCompilationInfo is read.
 */
package rallemex.iccube.server.request.request.gwt;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.mdx.OlapEngineMdxScriptCompilationInfo;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class IcCubeGwtServerRequestContext
  extends IcCubeServerRequestContext<IcCubeGwtServerRequest,IcCubeGwtServerRequestReply> {

  /**
   * Created once per context in every constructor, so getRequestReply returns the same instance
   * for the whole life of the request.
   */
  private final IcCubeGwtServerRequestReply reply;

  @Nullable
  private OlapEngineMdxScriptCompilationInfo mdxCompilationInfo;

  public IcCubeGwtServerRequestContext(IcCubeServerSessionContext sessionContext, IcCubeGwtServerRequest request) {
    super(sessionContext, request, extractLocale(request));
    this.reply = new IcCubeGwtServerRequestReply(request);
  }

  public IcCubeGwtServerRequestContext(
    IcCubeServerSessionContext sessionContext,
    IcCubeGwtServerRequest request,
    OlapRolePermissions permissions) {

    super(sessionContext, request, permissions, extractLocale(request));
    this.reply = new IcCubeGwtServerRequestReply(request);
  }

  public IcCubeGwtServerRequestContext(
    IcCubeServerSessionContext sessionContext,
    IcCubeGwtServerRequest request,
    OlapEngineRequestContext olapEngineRequestContext) {

    super(sessionContext, request, olapEngineRequestContext);
    this.reply = new IcCubeGwtServerRequestReply(request);
  }

  @Nullable
  private static Locale extractLocale(IcCubeGwtServerRequest request) {
    return null;
  }

  @Override
  public IcCubeGwtServerRequestReply getRequestReply() {
    return this.reply;
  }

  /**
   * Throws a RuntimeException instead of returning null when nothing has been stored, so callers
   * can rely on a non-null result.
   */
  public OlapEngineMdxScriptCompilationInfo getMdxCompilationInfo() {

    if (this.mdxCompilationInfo == null) {
      throw new RuntimeException("internal error: missing MDX script compilation information");
    }

    return this.mdxCompilationInfo;
  }

  public void setMdxCompilationInfo(OlapEngineMdxScriptCompilationInfo compilationInfo) {
    this.mdxCompilationInfo = compilationInfo;
  }
}
