/*
 * Buffers audit events for opened reports and executed MDX statements, received as listener
 * callbacks, and flushes them to reporters on demand. The static factory parses a comma-separated
 * audit filter into two on/off switches and an MDX duration threshold. Callbacks append to one
 * shared list under its lock, and report() replays that list to each reporter in turn and then
 * clears it. MDX events that came from cache or ran faster than the threshold are skipped for
 * reporters whose isLegalAudit() is false.
 */
package rallemex.iccube.server.bigbrother.audit;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.gwt.server.reporting.audit.IOlapDocsAuditListener;
import rallemex.iccube.olap.component.mdx.IOlapMdxAuditListener;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.bigbrother.IcBigBrotherMgrConfiguration;
import rallemex.iccube.server.bigbrother.IcBigBrotherReporter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

public class IcBigBrotherAuditReportingCollector implements IOlapDocsAuditListener, IOlapMdxAuditListener {

    /**
     * Ten seconds, used for "*" and for an "mdx" entry without a ":seconds" suffix.
     */
    private static final long DEFAULT_EXECUTED_MDX_THRESHOLD_MS = 10 * 1000L;

    /**
     * Shared between the listener callbacks and report(); every access is synchronized on this
     * list.
     */
    private final List<AuditEvent> events = new ArrayList<>();

    private final boolean auditOpenedReport;

    private final boolean auditExecutedMdx;

    /**
     * Held in milliseconds although the filter gives seconds, so "mdx:5" gives 5000; the value
     * -1000, from "mdx:-1", also lets cached MDX events through.
     */
    private final long executedMdxThresholdMS;

    private IcBigBrotherAuditReportingCollector(boolean auditOpenedReport,
                                                boolean auditExecutedMdx,
                                                long executedMdxThresholdMS) {
        this.auditOpenedReport = auditOpenedReport;
        this.auditExecutedMdx = auditExecutedMdx;
        this.executedMdxThresholdMS = executedMdxThresholdMS;

        OlapLoggers.BIG_BROTHER.info("[monitoring] audit " +
                "[opened-report:"+ auditOpenedReport + "] " +
                "[executed-mdx:" + auditExecutedMdx + "] " +
                "[threshold (ms):" + executedMdxThresholdMS + "]");
    }

    /**
     * Returns null when the filter is null, blank, or enables neither kind. Example: "Report,
     * MDX:3" lowercases to "report, mdx:3" and splits into "report" and "mdx:3", so both kinds are
     * on with a 3000 ms threshold. A non-numeric value after the colon makes Long.parseLong throw
     * NumberFormatException.
     */
    @Nullable
    public static IcBigBrotherAuditReportingCollector create(IcBigBrotherMgrConfiguration configuration) {
        String auditFilter = configuration.getAuditFilter();
        if (auditFilter == null) {
            return null;
        }

        auditFilter = auditFilter.trim();
        if (CdStringUtils.isNullOrBlank(auditFilter)) {
            return null;
        }

        // Checked before splitting, so "*" only matches when it is the whole trimmed filter, and
        // then both kinds use the default threshold.
        if (auditFilter.equals("*")) {
            return new IcBigBrotherAuditReportingCollector(true, true, DEFAULT_EXECUTED_MDX_THRESHOLD_MS);
        }

        auditFilter = auditFilter.toLowerCase();

        boolean auditOpenedReport = false;
        boolean auditExecutedMdx = false;
        long auditExecutedMdxThresholdMS = DEFAULT_EXECUTED_MDX_THRESHOLD_MS;

        String[] parts = auditFilter.split(",");
        if (parts != null) {
            for (String part : parts) {
                // Trimming allows spaces around commas; entries that are neither "report" nor
                // start with "mdx" are ignored.
                part = part.trim();

                if (part.equals("report")) {
                    auditOpenedReport = true;
                } else if (part.startsWith("mdx")) {
                    auditExecutedMdx = true;

                    String[] parts_ = part.split(":");
                    if (parts_ != null && parts_.length > 1) {
                        auditExecutedMdxThresholdMS = Long.parseLong(parts_[1]) * 1000L;
                    }
                }
            }
        }

        if (!auditOpenedReport && !auditExecutedMdx) {
            return null;
        }

        return new IcBigBrotherAuditReportingCollector(auditOpenedReport, auditExecutedMdx,
                auditExecutedMdxThresholdMS);
    }

    @Override
    public void onReportOpen(@Nullable String tenant,
                             String user,
                             String path,
                             String report) {
        if (!auditOpenedReport) {
            return;
        }

        // Report events are stamped when the callback runs, whereas MDX events use the statement's
        // start time.
        LocalDateTime time = LocalDateTime.now();
        ReportEvent event = new ReportEvent(time, tenant, user, path, report);

        synchronized (events) {
            events.add(event);
        }
    }

    @Override
    public void onMdxExecuted(boolean fromCache,
                              @Nullable String reportPath,
                              @Nullable String tenant,
                              String user,
                              String schemaName,
                              @Nullable String cubeName,
                              String statement,
                              long startTimeMS,
                              long elapsedMS) {
        if (!auditExecutedMdx) {
            return;
        }

        LocalDateTime time = new LocalDateTime(startTimeMS);
        MdxEvent event = new MdxEvent(time, fromCache, reportPath, tenant, user, schemaName, cubeName,
                statement, elapsedMS);

        synchronized (events) {
            events.add(event);
        }
    }

    /**
     * Does nothing when the buffer is empty, so reporters get no started/completed pair for an
     * empty window. Otherwise each reporter gets onAuditAddStarted, every kept event in arrival
     * order, then onAuditAddCompleted. The buffer is cleared only after all reporters have run,
     * and the lock is held throughout, so callbacks wait meanwhile. If a reporter throws, the
     * clear is skipped and the events stay for the next call.
     */
    public void report(IcBigBrotherReporter[] reporters) {
        synchronized (events) {
            if (events.isEmpty()) {
                return;
            }

            for (IcBigBrotherReporter reporter : reporters) {
                reporter.onAuditAddStarted();

                for (AuditEvent event : events) {
                    // Filtering applies only to MDX events for reporters without legal audit;
                    // report events and legal-audit reporters receive everything. Example with
                    // threshold 10000: a non-cached 12000 ms query is sent, while a 4000 ms query
                    // or any cached one is dropped.
                    if (event instanceof MdxEvent && !reporter.isLegalAudit()) {
                        MdxEvent mdxEvent = (MdxEvent) event;

                        // -1000 = Force, report everything from cache as well
                        if (mdxEvent.fromCache && executedMdxThresholdMS != -1000L) {
                            continue;
                        }

                        // Under threshold, don't report
                        if (mdxEvent.elapsedMS < executedMdxThresholdMS) {
                            continue;
                        }
                    }

                    event.report(reporter);
                }

                reporter.onAuditAddCompleted();
            }

            events.clear();
        }
    }

    /**
     * Holds the fields common to both event kinds; each subclass forwards its data to the matching
     * reporter method.
     */
    abstract static class AuditEvent {

        @Nullable
        final String tenant;

        final String user;

        AuditEvent(@Nullable String tenant,
                   String user) {
            this.tenant = tenant;
            this.user = user;
        }

        abstract void report(IcBigBrotherReporter reporter);

    }

    static class ReportEvent extends AuditEvent {

        final LocalDateTime time;

        final String path;

        final String report;

        ReportEvent(LocalDateTime time,
                    @Nullable String tenant,
                    String user,
                    String path,
                    String report) {
            super(tenant, user);
            this.time = time;
            this.path = path;
            this.report = report;
        }

        @Override
        void report(IcBigBrotherReporter reporter) {
            reporter.addAuditOpenReport(time, tenant, user, path, report);
        }

    }

    static class MdxEvent extends AuditEvent {

        final LocalDateTime time;

        final boolean fromCache;

        @Nullable
        final String reportPath;

        final String schemaName;

        @Nullable
        final String cubeName;

        final String statement;

        final long elapsedMS;

        MdxEvent(LocalDateTime time,
                 boolean fromCache,
                 @Nullable String reportPath,
                 @Nullable String tenant,
                 String user,
                 String schemaName,
                 @Nullable String cubeName,
                 String statement,
                 long elapsedMS) {
            super(tenant, user);
            this.time = time;
            this.fromCache = fromCache;
            this.reportPath = reportPath;
            this.schemaName = schemaName;
            this.cubeName = cubeName;
            this.statement = statement;
            this.elapsedMS = elapsedMS;
        }

        @Override
        void report(IcBigBrotherReporter reporter) {
            reporter.addAuditMdxExecuted(time, fromCache, reportPath, tenant, user, schemaName, cubeName,
                    statement, elapsedMS);
        }

    }

}
