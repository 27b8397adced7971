/*
 * Builds an optional audit collector from the configuration and, when one exists, registers it as
 * a listener on both the opened-report and executed-MDX audit managers from the application
 * context. Each reporting-window tick hands the stored reporters to that collector, which flushes
 * its buffered events. Without a collector no listener is registered and ticks do nothing.
 */
package rallemex.iccube.server.bigbrother.audit;

import rallemex.iccube.gwt.server.reporting.audit.OlapDocsAuditManager;
import rallemex.iccube.olap.component.mdx.OlapMdxAuditManager;
import rallemex.iccube.server.bigbrother.IcBigBrotherMgrConfiguration;
import rallemex.iccube.server.bigbrother.IcBigBrotherReporter;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import org.jetbrains.annotations.Nullable;

public class IcBigBrotherAuditCollector {

    private final IcBigBrotherReporter[] reporters;

    @Nullable
    private final IcBigBrotherAuditReportingCollector reportingCollector;

    public IcBigBrotherAuditCollector(IcCubeServerApplicationContext applicationContext,
                                          IcBigBrotherMgrConfiguration configuration,
                                          IcBigBrotherReporter[] reporters) {
        this.reporters = reporters;

        // Null when the audit filter is missing or blank, or when it names neither report nor mdx;
        // hasBeans() then returns false.
        reportingCollector = IcBigBrotherAuditReportingCollector.create(configuration);
        if (reportingCollector != null) {
            OlapDocsAuditManager openedReportAuditManager = applicationContext.getReportRepositoryAuditManager();
            openedReportAuditManager.addListener(reportingCollector);

            OlapMdxAuditManager executedMdxAuditManager = applicationContext.getMdxAuditManager();
            executedMdxAuditManager.addListener(reportingCollector);
        }
    }

    public boolean hasBeans() {
        return reportingCollector != null;
    }

    public void onReportingWindowTick() {
        if (reportingCollector != null) {
            reportingCollector.report(reporters);
        }
    }

}
