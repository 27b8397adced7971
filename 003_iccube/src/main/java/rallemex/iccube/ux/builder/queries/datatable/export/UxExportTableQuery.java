/*
 * Base for exporting one builder table or view as a downloadable attachment, while reporting the
 * export as a server request. executeQueryForPersistentSchema resolves the table or view in a
 * cloned schema and lets the subclass wrap it in an attachment. When that attachment is written,
 * exportTable registers a request, its single task and a cancellable future with the request
 * status manager. It then runs the subclass's doExportTable and reports the task and request as
 * finished even if the export fails.
 */
package rallemex.iccube.ux.builder.queries.datatable.export;

import rallemex.common.exception.CdError;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.request.IcCubeRequest;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.request.task.IcCubeTask;
import rallemex.iccube.server.request.request.other.IcCubeTableExportCsvServerRequest;
import rallemex.iccube.ux.builder.UxSchemaBuilderQuery;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxBuilderTablePathName;
import rallemex.iccube.ux.builder.model.UxBuilderTableReference;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentExReply;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.reply.UxReply;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UxExportTableQuery extends UxSchemaBuilderQuery {
  /**
   * At least one of tableName and viewName must be given. When both are set, tableName wins in
   * executeQueryForPersistentSchema.
   */
  @Nullable
  protected final UxBuilderTablePathName tableName;
  @Nullable
  protected final String viewName;

  public UxExportTableQuery(UxQueryMeta meta, OlapRequestId requestId, UxSchemaId schemaId, @Nullable UxBuilderTablePathName tableName, @Nullable String viewName) {
    super(meta, requestId, schemaId);
    this.tableName = tableName;
    this.viewName = viewName;
  }

  @Override
  protected UxReply executeQueryForPersistentSchema(UxQueryContext queryContext) throws UxBuilderSchemaServiceException {
    // A table name counts as missing only when it is null, while a view name that is null, empty
    // or blank also counts as missing. The error names both parameters as tableName|viewName.
    if (tableName == null && CdStringUtils.isNullOrBlank(viewName)) {
      return UxReply.error(queryContext, CdError.create(UxErrorCode.PARAM_MISSING, new Serializable[]{"tableName|viewName"}));
    }

    UxBuilderSchemaService service = queryContext.getPersistentSchemaService();
    // Works on a schema clone, with -1 passed as given, and the reply returned from the callback
    // becomes the query's result.
    return service.readSchemaClone(schemaId, -1, (lock, schema) -> {
      IOlapBuilderTabularDataDef data;
      if (tableName != null) {
        UxBuilderTableReference table = schema.getDataTable(lock, tableName);
        if (table != null) {
          // The table found is given the data source from its reference before it is handed to the
          // export.
          table.table.setDataSource(table.dataSource);
          data = table.table;
        } else {
          data = null;
        }
        // data is null only when the lookup found no table, and the error reports the kind "table"
        // with the path's error info.
        if (data == null) {
          return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, new Serializable[]{"table", tableName.asErrorInfo()}));
        }
      } else {
        // Views are looked up by name and, when absent, reported with the kind "view".
        data = schema.getDataViewByName(lock, viewName);
        if (data == null) {
          return UxReply.error(queryContext, CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, new Serializable[]{"view", viewName}));
        }
      }

      // The subclass only builds the attachment here; no rows are read until the attachment is
      // written.
      return createAttachement(queryContext, lock, schema, data);
    });
  }

  /**
   * Called from the subclass's attachment callback, with the lock and schema captured when the
   * attachment was created.
   */
  void exportTable(UxQueryContext context, OutputStream out, UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderTabularDataDef table) {
    // configure request status manager
    IcCubeRequestStatusManager statusManager = context.getRequestStatusManager();
    String sessionUUID = context.getSessionContext().getSessionId();
    String userName = context.getUserName();
    OlapTenant userTenant = context.getUserTenant();
    OlapRequestId requestId = context.asServerRequestContext().getRequestId();

    // register the export as a server request with a single task
    IcCubeTableExportCsvServerRequest request = new IcCubeTableExportCsvServerRequest(requestId, schema.getName(), table.getName());

    IcCubeTask task = new SimpleTask(request);
    List<IcCubeTask> tasks = new ArrayList<>();
    tasks.add(task);

    // Created here, so it records the thread running exportTable, which also runs doExportTable,
    // as the thread that cancel may interrupt.
    SimpleFuture future = new SimpleFuture();

    // This call is kept outside the try, so if registration itself throws, no done or completed
    // events are sent. Once it succeeds, the finally block reports the task done and the request
    // completed, even when the export throws or is cancelled.
    statusManager.onRequestReceived(sessionUUID, userName, userTenant, request);
    try {
      // The events follow the request's life in order: processing starts, the single task is
      // generated, and then it is submitted together with the future that doExportTable polls.
      statusManager.onRequestProcessingStarted(request);
      statusManager.onRequestTasksGenerated(request, tasks);
      statusManager.onRequestTaskSubmitted(task, future);
      doExportTable(context, out, lock, schema, table, future);

    } finally {
      statusManager.onRequestTaskDone(task);
      statusManager.onRequestProcessingCompleted(sessionUUID, request, null);
    }
  }

  /**
   * Receives the same future that was given to the status manager; the CSV subclass checks it
   * before every row.
   */
  abstract void doExportTable(UxQueryContext context, OutputStream out, UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderTabularDataDef table, SimpleFuture future);

  @NotNull
  abstract UxAttachmentExReply createAttachement(UxQueryContext queryContext, UxBuilderSchemaLock lock, UxBuilderSchema schema, IOlapBuilderTabularDataDef data);

  /**
   * A future whose only state is the cancelled flag. The flag is volatile, so a cancel from
   * another thread is seen by the export loop.
   */
  public static class SimpleFuture implements Future {
    private final Thread runningThread;
    private volatile boolean cancelled = false;

    public SimpleFuture() {
      this.runningThread = Thread.currentThread();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
      // Only the first call cancels and returns true, and later calls return false. The recorded
      // thread is interrupted only when that is requested and the caller is a different thread, so
      // a thread never interrupts itself.
      if (!cancelled) {
        if (mayInterruptIfRunning && runningThread != Thread.currentThread()) {
          runningThread.interrupt();
        }
        cancelled = true;
        return true;
      } else {
        return false;
      }
    }

    @Override
    public boolean isCancelled() {
      return cancelled;
    }

    @Override
    public boolean isDone() {
      return false;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
      return null;
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
      return null;
    }
  }

  /**
   * The one task registered per export, labelled single-task. Its protected constructor is
   * reachable from the enclosing class, which creates it.
   */
  public static class SimpleTask extends IcCubeTask {
    protected SimpleTask(IcCubeRequest request) {
      super(request, "single-task", null);
    }
  }
}
