/*
 * Describes a request to export one table or view of a schema as CSV, reusing the generic request
 * defaults: category and kind OTHER, the requests logger, no life-cycle handling and no tasks. It
 * differs from its parent only by carrying a schema and a data table name, returning that schema
 * from getSchema, and giving its own display name and log text.
 */
package rallemex.iccube.server.request.request.other;

import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatus;
import rallemex.iccube.olap.component.command.builtin.OlapSchemaLifeCycleStatusPhase;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequestCategory;
import rallemex.iccube.request.request.IcCubeRequestKind;
import rallemex.iccube.server.request.task.IcCubeServerTask;

import java.util.List;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class IcCubeTableExportCsvServerRequest
  extends IcCubeOtherServerRequest {

  /**
   * Both names are stored as given with no null check; a null appears as the text null in
   * getLoggerInfo.
   */
  private final String schema;

  private final String dataTable;

  public IcCubeTableExportCsvServerRequest(OlapRequestId requestId, String schema, String dataTable) {

    super(requestId);

    this.schema = schema;
    this.dataTable = dataTable;
  }

  @Nullable
  @Override
  public String getSchema() {
    return this.schema;
  }

  @Override
  public boolean isUiMonitored() {
    return false;
  }

  @Override
  public IcCubeRequestCategory getCategory() {
    return IcCubeRequestCategory.OTHER;
  }

  @Override
  public IcCubeRequestKind getKind() {
    return IcCubeRequestKind.OTHER;
  }

  @Override
  public String getInternalTypeName() {
    return this.getClass().getSimpleName();
  }

  @Override
  public String getUserFriendlyTypeName() {
    return "Table Export CSV";
  }

  @Override
  public Logger getLogger() {
    return OlapLoggers.REQUESTS;
  }

  /**
   * Builds its text from both names; for example, schema Sales and table Orders give Export CSV
   * Table/View (Sales / Orders).
   */
  @Override
  public String getLoggerInfo() {
    return "Export CSV Table/View (" + this.schema + " / " + this.dataTable + ")";
  }

  @Override
  public boolean isSchemaLifeCycle() {
    return false;
  }

  @Override
  protected String getSchemaLifeCycleName() {
    return null;
  }

  @Override
  protected OlapSchemaLifeCycleStatus getSchemaLifeCycleStatus(IcCubeOtherServerRequestContext requestContext) {
    return null;
  }

  @Override
  protected OlapSchemaLifeCycleStatusPhase getSchemaLifeCycleStatusPhase(IcCubeOtherServerRequestContext requestContext) {
    return null;
  }

  /**
   * Same as the parent: returns true and does not read the context.
   */
  @Override
  protected boolean unsafeSetupTaskSchedulingInfo(IcCubeOtherServerRequestContext requestContext)
    throws Exception {
    return true;
  }

  @Override
  protected void setupTasks(List<IcCubeServerTask> task, IcCubeOtherServerRequestContext requestContext) {
  }
}
