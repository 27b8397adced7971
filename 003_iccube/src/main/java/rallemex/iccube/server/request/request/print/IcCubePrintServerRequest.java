/*
 * Represents a print request tied to one HTTP exchange. The servlet request and response are
 * captured at construction and kept for the life of the object, alongside the request id passed to
 * the shared superclass. Its generic parameters link it to the print context and print reply
 * types, so the superclass works with those types when it handles this request.
 */
package rallemex.iccube.server.request.request.print;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.server.request.request.common.IcCubeServerRequest;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class IcCubePrintServerRequest
  extends IcCubeServerRequest<IcCubePrintServerRequest,IcCubePrintServerRequestReply,IcCubePrintServerRequestContext> {

  /**
   * Stored as given, without a null check; under the servlet rules these objects are only valid
   * while the container is handling that exchange.
   */
  private final HttpServletRequest httpRequest;

  private final HttpServletResponse httpResponse;

  public IcCubePrintServerRequest(
    OlapRequestId requestId,
    HttpServletRequest httpRequest,
    HttpServletResponse httpResponse) {

    super(requestId);

    this.httpRequest = httpRequest;
    this.httpResponse = httpResponse;
  }

  @Override
  public boolean isSchemaLifeCycle() {
    throw new RuntimeException("not yet");
  }

  @Override
  @Nullable
  protected String getSchemaLifeCycleName() {
    throw new RuntimeException("not yet");
  }

  @Override
  @Nullable
  protected OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(IcCubePrintServerRequestContext requestContext) {
    throw new RuntimeException("not yet");
  }

  @Override
  @Nullable
  protected OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(IcCubePrintServerRequestContext requestContext) {
    throw new RuntimeException("not yet");
  }

  @Override
  protected boolean unsafeSetupTaskSchedulingInfo(IcCubePrintServerRequestContext requestContext)
    throws Exception {
    throw new RuntimeException("not yet");
  }

  @Override
  protected void setupTasks(List<IcCubeServerTask> tasks, IcCubePrintServerRequestContext requestContext) {
    throw new RuntimeException("not yet");
  }

  @Nullable
  public String getSchema() {
    throw new RuntimeException("not yet");
  }

  /**
   * No MDX text is held for this request, so this returns null.
   */
  @Nullable
  public String getMdxForCancelReport() {
    return null;
  }

  public boolean isUiMonitored() {
    throw new RuntimeException("not yet");
  }

  public IcCubeRequestCategory getCategory() {
    throw new RuntimeException("not yet");
  }

  public IcCubeRequestKind getKind() {
    throw new RuntimeException("not yet");
  }

  /**
   * Uses the runtime class name, so a subclass reports its own simple name, and this class itself
   * reports IcCubePrintServerRequest.
   */
  public String getInternalTypeName() {
    return this.getClass().getSimpleName();
  }

  public String getUserFriendlyTypeName() {
    throw new RuntimeException("not yet");
  }

  @Override
  public Logger getLogger() {
    throw new RuntimeException("not yet");
  }

  @Override
  public String getLoggerInfo() {
    throw new RuntimeException("not yet");
  }
}
