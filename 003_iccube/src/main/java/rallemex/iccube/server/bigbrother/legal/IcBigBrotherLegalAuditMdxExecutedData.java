/*
 * Holds one executed MDX query for the legal audit and renders it as one CSV row whose columns
 * match the header built by HEADER. The reporter creates an instance per query and writes the
 * result of format through its MDX audit file, while HEADER is passed once when that file is set
 * up. The tenant column appears in both only when the multi-tenant flag is true, so both must
 * receive the same flag.
 */
package rallemex.iccube.server.bigbrother.legal;

import rallemex.common.mdx.CdMdxUtils;
import rallemex.iccube.server.bigbrother.reporter.IcBigBrotherAuditData;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

public class IcBigBrotherLegalAuditMdxExecutedData extends IcBigBrotherAuditData
{
   private final boolean fromCache;
   @Nullable
   private final String reportPath;
   private final String schemaName;
   @Nullable
   private final String cubeName;
   private final String statement;
   private final double elapsedS;

   public static String HEADER(boolean withMultiTenant)
   {
      String tenant = "";
      if (withMultiTenant)
         tenant = ",TENANT_NAME";
      // Column order here must match the append order in format, so adding or moving a column
      // needs both changed.
      return "TIMESTAMP,FROM_CACHE,REPORT_PATH,SCHEMA_NAME,CUBE_NAME" + tenant + ",USER_NAME,ELAPSED_TIME_S,MDX\n";
   }

   public IcBigBrotherLegalAuditMdxExecutedData(LocalDateTime time, boolean fromCache, @Nullable String reportPath, @Nullable String tenant, String user, String schemaName, @Nullable String cubeName, String statement, double elapsedS)
   {
      super(-1L, time, tenant, user);

      this.fromCache = fromCache;
      this.reportPath = reportPath;
      this.schemaName = schemaName;
      this.cubeName = cubeName;
      this.statement = statement;
      this.elapsedS = elapsedS;
   }

   @Override
   public String format(boolean withMultiTenant)
   {
      final StringBuilder sb = new StringBuilder();

      LocalDateTime timestamp = getTimestamp();
      sb.append(ISODateTimeFormat.dateTime().print(timestamp));
      sb.append(",");

      sb.append(fromCache);
      sb.append(",");

      // A null report path or cube name leaves the field empty but keeps its comma, so later
      // columns stay aligned.
      if (reportPath != null)
         sb.append(CdMdxUtils.escapeForCSV(reportPath));
      sb.append(",");

      sb.append(CdMdxUtils.escapeForCSV(schemaName));
      sb.append(",");

      if (cubeName != null)
         sb.append(CdMdxUtils.escapeForCSV(cubeName));
      sb.append(",");

      if (withMultiTenant)
      {
         sb.append(tenant != null ? tenant : "");
         sb.append(",");
      }

      sb.append(user);
      sb.append(",");

      // The English locale keeps a dot as the decimal separator, so the value can't add a comma to
      // the row; e.g. 1.25 s is printed as 1.3.
      sb.append(String.format(Locale.ENGLISH, "%.1f", Double.valueOf(elapsedS)));
      sb.append(",");

      sb.append(CdMdxUtils.escapeForCSV(statement));

      sb.append("\n");

      return sb.toString();
   }
}
