/*
 * Writes the legal audit trail: each opened report and each executed MDX query becomes a CSV line
 * in its own rolling file in the audit directory, while counter and timer callbacks are ignored.
 * setVfs must be called before configure, which reads the parameters, creates both writers and
 * only then sets the configured flag; the add methods return without writing until that flag is
 * set. Each writer has its own lock, so the two files are written independently, and a write
 * failure nulls that writer, which stops further output to that file while the other keeps going.
 * shutdownNow closes both under the same locks.
 */
package rallemex.iccube.server.bigbrother.legal;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.server.bigbrother.IcBigBrotherMgrConfiguration;
import rallemex.iccube.server.bigbrother.IcBigBrotherReporter;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

public class IcBigBrotherLegalAuditReporter implements IcBigBrotherReporter
{
   /**
    * Used when the parameters give no file name; the writer appends a numeric suffix, so actual
    * files are named like legal_mdx.csv.0.
    */
   public static final String DEFAULT_OPEN_REPORT_FILENAME = "legal_opened_report.csv";
   public static final String DEFAULT_MDX_FILENAME = "legal_mdx.csv";

   /**
    * Guards openReportWriter for writes, for its nulling on failure and for its closing at
    * shutdown.
    */
   private final Object                                              openReportLOCK = new Object();
   /**
    * Same role as openReportLOCK, for mdxExecutedWriter.
    */
   private final Object                                              mdxExecutedLOCK = new Object();
   @Nullable
   private       OlapNotificationService                             notificationService;
   private       boolean                                             withMultiTenant;
   @Nullable
   private       IcBigBrotherLegalAuditWriter                        openReportWriter;
   @Nullable
   private       IcBigBrotherLegalAuditWriter                        mdxExecutedWriter;
   /**
    * Volatile so that add methods and shutdownNow running on other threads see the value configure
    * sets.
    */
   private volatile boolean                                          configured;
   @Nullable
   private       CdVFileSystem                                       vfs;

   /**
    * Must be set before configure, which throws a RuntimeException when it is missing.
    */
   public void setVfs(CdVFileSystem vfs)
   {
      this.vfs = vfs;
   }

   @Override
   public boolean isLegalAudit()
   {
      return true;
   }

   @Override
   public void init(@Nullable IcCubeServerApplicationContext applicationContext, IcBigBrotherMgrConfiguration config, IcCubeEngine engine, List<IcBigBrotherCounter> beans, boolean auditActivated)
   {
      // nothing to do
   }

   @Override
   public void onCounterAddStarted()
   {
      // nothing to do
   }

   @Override
   public void onCounterAddCompleted()
   {
      // nothing to do
   }

   @Override
   public void onAuditAddStarted()
   {
      // nothing to do
   }

   @Override
   public void onAuditAddCompleted()
   {
      // nothing to do
   }

   @Override
   public void addCounter(int beanIdx, LocalDateTime time, double min, double max, double avg, long count)
   {
      // nothing to do
   }

   @Override
   public void onTimerTick()
   {
      // nothing to do
   }

   @Override
   public void configure(@Nullable OlapNotificationService notificationService, Map<String, String> params) throws OlapConfigurationException
   {
      if (vfs == null)
         throw new RuntimeException("internal error: unexpected missing VFS information");

      this.notificationService = notificationService;
      // Only the key's presence matters: any value, even an empty one, turns on the tenant column
      // in both headers and rows.
      withMultiTenant = params.get("$icCube.withMultiTenant$") != null;

      // Size text handed to the rolling appender, e.g. "2MB", used as the per-file limit before
      // rolling to the next numbered file.
      String maxFileSize = params.get("maxFileSize");
      if (CdStringUtils.isNullOrBlank(maxFileSize))
         maxFileSize = "2MB";

      // The audit directory is the only required parameter; without it configuration fails with
      // COMPONENT_IS_MISSING.
      String auditDirectory = params.get("$audit$");
      if (CdStringUtils.isNullOrBlank(auditDirectory))
         throw new OlapConfigurationException(OlapConfigurationErrorCode.COMPONENT_IS_MISSING, new Serializable[]{"$audit$"});

      String legalOpenReportFileName = params.get("openReportFileName");
      if (CdStringUtils.isNullOrBlank(legalOpenReportFileName))
         legalOpenReportFileName = DEFAULT_OPEN_REPORT_FILENAME;

      String legalMdxFileName = params.get("mdxFileName");
      if (CdStringUtils.isNullOrBlank(legalMdxFileName))
         legalMdxFileName = DEFAULT_MDX_FILENAME;

      try
      {
         OlapLoggers.BIG_BROTHER.info("[legal] audit directory       : " + auditDirectory);
         OlapLoggers.BIG_BROTHER.info("[legal] audit max-file-size   : " + maxFileSize);

         // Both writers get the same directory and size limit; if either constructor fails,
         // configured stays false and the add methods keep doing nothing.
         openReportWriter = new IcBigBrotherLegalAuditWriter(vfs, this.notificationService, auditDirectory, legalOpenReportFileName, IcBigBrotherLegalAuditOpenReportData.HEADER(withMultiTenant), maxFileSize);
         OlapLoggers.BIG_BROTHER.info("[legal] audit (opened-report) : " + openReportWriter.getAbsolutePath());

         mdxExecutedWriter = new IcBigBrotherLegalAuditWriter(vfs, this.notificationService, auditDirectory, legalMdxFileName, IcBigBrotherLegalAuditMdxExecutedData.HEADER(withMultiTenant), maxFileSize);
         OlapLoggers.BIG_BROTHER.info("[legal] audit (executed-mdx)  : " + mdxExecutedWriter.getAbsolutePath());

         configured = true;
      }
      catch (IOException ex)
      {
         // IO errors from scanning or opening the audit files surface as a configuration error
         // carrying the message.
         throw new OlapConfigurationException(ex, OlapConfigurationErrorCode.IO_ERROR, new Serializable[]{ex.getMessage()});
      }
   }

   @Override
   public void shutdownNow()
   {
      // Before configuration there are no writers to close.
      if (!configured)
         return;

      synchronized (openReportLOCK)
      {
         flush(openReportWriter);
      }
      synchronized (mdxExecutedLOCK)
      {
         flush(mdxExecutedWriter);
      }
   }

   /**
    * A close failure is only logged, so shutdown still goes on to the other file.
    */
   private static void flush(@Nullable IcBigBrotherLegalAuditWriter writer)
   {
      try
      {
         if (writer != null)
         {
            writer.close();
            writer = null;
         }
      }
      catch (IOException ex)
      {
         OlapLoggers.BIG_BROTHER.warn("[legal] could not properly close/flush audit file " + writer.getAbsolutePath(), ex);
      }
   }

   @Override
   public void addAuditOpenReport(LocalDateTime time, @Nullable String tenant, String user, String reportPath, String reportName)
   {
      if (!configured || openReportWriter == null)
         return;

      // The row is built outside the lock so only the file write is serialized.
      IcBigBrotherLegalAuditOpenReportData data = new IcBigBrotherLegalAuditOpenReportData(time, tenant, user, reportPath, reportName);
      synchronized (openReportLOCK)
      {
         try
         {
            openReportWriter.write(data.format(withMultiTenant));
         }
         catch (RuntimeException ex)
         {
            // On failure the writer is dropped and not recreated, so later open-report events are
            // skipped until configure runs again.
            OlapLoggers.BIG_BROTHER.error("[legal] could not save legal-opened-report (persistency de-activated) " + openReportWriter.getAbsolutePath(), ex);

            openReportWriter = null;

            if (notificationService != null)
               notificationService.onInternalError("[legal] could not save legal-opened-report (persistency de-activated)");
         }
      }
   }

   @Override
   public void addAuditMdxExecuted(LocalDateTime time, boolean fromCache, @Nullable String reportPath, @Nullable String tenant, String user, String schemaName, @Nullable String cubeName, String statement, long elapsedMS)
   {
      if (!configured || mdxExecutedWriter == null)
         return;

      // Milliseconds become seconds here, e.g. 1250 ms is passed as 1.25.
      IcBigBrotherLegalAuditMdxExecutedData data = new IcBigBrotherLegalAuditMdxExecutedData(time, fromCache, reportPath, tenant, user, schemaName, cubeName, statement, elapsedMS / 1000d);
      synchronized (mdxExecutedLOCK)
      {
         try
         {
            // Checked again under the lock because a concurrent failed write may have nulled the
            // writer after the test above.
            if (mdxExecutedWriter != null)
               mdxExecutedWriter.write(data.format(withMultiTenant));
         }
         catch (RuntimeException ex)
         {
            OlapLoggers.BIG_BROTHER.error("[legal] could not save legal-executed-mdx (persistency de-activated) " + mdxExecutedWriter.getAbsolutePath(), ex);

            mdxExecutedWriter = null;

            if (notificationService != null)
               notificationService.onInternalError("[legal] could not save legal-executed-mdx (persistency de-activated)");
         }
      }
   }
}
