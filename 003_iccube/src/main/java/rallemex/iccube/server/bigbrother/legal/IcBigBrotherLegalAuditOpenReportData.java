/*
 * Holds one report-open event for the legal audit and renders it as a CSV row of timestamp,
 * optional tenant, user and report path, matching the columns of HEADER. The constructor joins
 * folder and report name into a single path without a leading slash.
 */
package rallemex.iccube.server.bigbrother.legal;

import rallemex.common.mdx.CdMdxUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.server.bigbrother.reporter.IcBigBrotherAuditData;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

public class IcBigBrotherLegalAuditOpenReportData extends IcBigBrotherAuditData
{
   private final String reportPath;

   public static String HEADER(boolean withMultiTenant)
   {
      String tenant = "";
      if (withMultiTenant)
         tenant = ",TENANT_NAME";
      return "TIMESTAMP" + tenant + ",USER_NAME,REPORT_PATH\n";
   }

   public IcBigBrotherLegalAuditOpenReportData(LocalDateTime time, @Nullable String tenant, String user, String reportPath, String reportName)
   {
      super(-1L, time, tenant, user);

      // E.g. path "/sales/eu" with name "Q1" gives "sales/eu/Q1", while a null or blank path gives
      // just "Q1".
      String    fullName = "";
      if (CdStringUtils.isNullOrBlank(reportPath))
         fullName = reportName;
      else
      {
         if (reportPath.startsWith("/"))
            fullName = reportPath.substring(1);
         else
            fullName = reportPath;

         fullName = fullName + "/" + reportName;
      }

      this.reportPath = fullName;
   }

   @Override
   public String format(boolean withMultiTenant)
   {
      final StringBuilder sb = new StringBuilder();

      LocalDateTime timestamp = getTimestamp();
      sb.append(ISODateTimeFormat.dateTime().print(timestamp));
      sb.append(",");

      // The tenant column is written only under the same flag that added TENANT_NAME to the
      // header; a null tenant becomes an empty field.
      if (withMultiTenant)
      {
         sb.append(tenant != null ? tenant : "");
         sb.append(",");
      }

      sb.append(user);
      sb.append(",");

      sb.append(CdMdxUtils.escapeForCSV(reportPath));

      sb.append("\n");

      return sb.toString();
   }
}
