/*
 * Builds the print server status report as a two-column property/value table, either returned for
 * display or sent as a CSV attachment. executeQuery picks one of two values overloads by the
 * runtime type of the configured print service, and each overload fills a shared LinkedHashMap
 * whose insertion order becomes the row order. For REST API requests, version details go out as
 * separate keys; otherwise they are folded into one preformatted multi-line value under the
 * Chrome|Chromium key.
 */
package rallemex.iccube.ux.admin.queries.runtime.printing;

import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.iccube.server.request.processor.print.chrome.IcCubeChromePrintService;
import rallemex.iccube.server.request.processor.print.chrome.IcCubeDockerPrintService;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxPropertyTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.processor.UxBabylonService;

import io.webfolder.cdp.type.browser.GetVersionResult;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class UxPrintServerStatusQuery extends UxAdminQuery {

  /**
   * Null when the request carried no table options.
   */
  @Nullable
  private final UxTableOptions tableOptions;
  /**
   * True when the table is to be returned as a CSV file instead of a property-table payload.
   */
  private final boolean download;

  protected UxPrintServerStatusQuery(UxQueryMeta meta, OlapRequestId requestId, @Nullable UxTableOptions tableOptions, boolean download) {
    super(meta, requestId);

    this.tableOptions = tableOptions;
    this.download = download;
  }

  @Override
  protected UxReply executeQuery(UxQueryContext queryContext) {
    IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
    UxBabylonService babylon = queryContext.getUxBabylonService();

    // tableOptions may be null, so it is combined with a fresh UxTableOptions.create() result
    // before being used for display.
    UxTableOptions options = UxTableOptions.extendWithMissings(this.tableOptions, UxTableOptions.create());
    UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");

    // Insertion order is kept, so rows appear in the order values are put; putting an existing key
    // again replaces its value but keeps its first position.
    LinkedHashMap<String, String> values = new LinkedHashMap<>();

    IcCubePrintService service = appContext.getPrintService();
    // The Chrome service type is tested first. A null service reaches the final branch as
    // notEnabled, and any other service type is reported as notAvailable.
    if (service instanceof IcCubeChromePrintService) {
      IcCubeChromePrintService svc = (IcCubeChromePrintService) service;

      values(queryContext, values, svc);

    } else if (service instanceof IcCubeDockerPrintService) {
      IcCubeDockerPrintService svc = (IcCubeDockerPrintService) service;

      values(queryContext, values, svc);

    } else if (service != null) {
      pLvL(queryContext, values, "status", "notAvailable");
    } else {
      pLvL(queryContext, values, "status", "notEnabled");
    }

    List<UxTableRow> rows = new ArrayList<>();
    for (Map.Entry<String, String> entry : values.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();

      rows.add(UxTableRow.createAsPreValue(key, value));
    }

    // The display options are dropped for downloads, so only the on-screen table receives them.
    UxTable table = UxTable.create(!this.download ? options : null, header, rows);
    if (this.download) {
      return new UxAttachmentReply(table.asFileWrapper(queryContext), "ic3-print-server-status.csv");
    }

    return UxReply.success(new UxPropertyTableReplyPayload(table));
  }

  /**
   * Chrome overload: reads counters, running flag, version, PID, debug text, start time and job
   * counts straight from the service. A null PID, debug text or start time falls back to a
   * notAvailable entry rather than being skipped, while a null version leaves out the Chrome rows
   * entirely.
   */
  private void values(UxQueryContext queryContext, LinkedHashMap<String, String> values, IcCubeChromePrintService service) {
    pLv(queryContext, values, "psMaxActiveCount", "" + service.getMaxActiveCount());
    pLv(queryContext, values, "psJobPermits", "" + service.getPermitCount());
    pLvL(queryContext, values, "psRunning", service.isRunning() ? "psYes" : "psNo");

    GetVersionResult version = service.getVersion();
    if (version != null) {
      boolean isForRestApi = queryContext.isForRestApi();
      if (!isForRestApi) {
        // Labels are padded by hand so the colons line up when the value is shown as preformatted
        // text, and each line ends with a newline.
        values.put("Chrome|Chromium", "Product    : " + version.getProduct() + "\n"
            + "Revision   : " + version.getRevision() + "\n"
            + "User Agent : " + version.getUserAgent() + "\n"
            + "Protocol   : " + version.getProtocolVersion() + "\n"
            + "Javascript : " + version.getJsVersion() + "\n");
      } else {
        values.put("chromeProduct", version.getProduct());
        values.put("chromeRevision", version.getRevision());
        values.put("chromeUserAgent", version.getUserAgent());
        values.put("chromeProtocolVersion", version.getProtocolVersion());
        values.put("chromeJsVersion", version.getJsVersion());
      }
    }

    String pid = service.getPID();
    if (pid != null) {
      pLv(queryContext, values, "psPID", pid);
    } else {
      pLvL(queryContext, values, "psPID", "notAvailable");
    }

    String debug = service.getDebug();
    if (debug != null) {
      pLv(queryContext, values, "psDebugInfo", debug);
    } else {
      pLvL(queryContext, values, "psDebugInfo", "notAvailable");
    }

    pLv(queryContext, values, "psJobCountTotal", "" + service.getJobCountTotal());

    Date startTime = service.getStartTime();
    if (startTime != null) {
      pLv(queryContext, values, "psStartTime", CdTimeUtils.formatServerTimeForRequest(startTime));
    } else {
      pLvL(queryContext, values, "psStartTime", "notAvailable");
    }

    pLv(queryContext, values, "psJobCountUptime", "" + service.getJobCountUptime());
  }

  /**
   * Docker overload: the status map is walked twice, first for keys starting with chrome and then
   * for all others, so the Chrome entries come before the remaining ones in the table.
   */
  private void values(UxQueryContext queryContext, LinkedHashMap<String, String> values, IcCubeDockerPrintService service) {
    UxBabylonService babylon = queryContext.getUxBabylonService();
    boolean isForRestApi = queryContext.isForRestApi();

    LinkedHashMap<String, Object> status = service.getStatus();

    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, Object> entry : status.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();

      if (key.startsWith("chrome")) {
        if (!isForRestApi) {
          // %15.15s right-aligns the translated label in 15 characters and truncates longer
          // labels. For example, Product becomes eight spaces followed by Product, then ': ' and
          // the value.
          sb.append(String.format("%15.15s: %s\n", babylon.translate(key), value));
        } else {
          values.put(key, String.valueOf(value));
        }
      }
    }

    if (!isForRestApi) {
      // When the status has no chrome keys, the block still appears and holds the translated
      // notAvailable text.
      if (sb.isEmpty()) {
        sb.append(babylon.translate("notAvailable"));
      }

      values.put("Chrome|Chromium", sb.toString());
    }

    for (Map.Entry<String, Object> entry : status.entrySet()) {
      String key = entry.getKey();
      Object value = entry.getValue();

      if (!key.startsWith("chrome")) {
        // REST API output keeps the raw value text, while the display path passes values through
        // fixInt first.
        if (isForRestApi) {
          values.put(key, String.valueOf(value));
        } else {
          pLv(queryContext, values, key, String.valueOf(fixInt(value)));
        }
      }
    }
  }

  /**
   * Turns a whole-valued number into an Integer so it prints without a fraction: 3.0 becomes 3,
   * while 2.5 stays 2.5. A value outside int range, such as 1e10, saturates in the (int) cast,
   * fails the comparison and is returned unchanged, and NaN fails it too. Non-numbers pass through
   * untouched.
   */
  private Object fixInt(Object value) {
    if (value instanceof Number) {
      Number valueN = (Number) value;
      double valueD = valueN.doubleValue();

      if (valueD == (int) valueD) {
        return valueN.intValue();
      }
    }

    return value;
  }

  /**
   * Tags the reply with the PrintServerStatus use case taken from the query context.
   */
  @Override
  protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
    reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.PrintServerStatus));
  }
}
