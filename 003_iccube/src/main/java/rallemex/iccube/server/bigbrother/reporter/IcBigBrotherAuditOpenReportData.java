/*
 * Audit record for a report being opened. The constructor folds the report's folder and name into
 * one path, and format writes UID, ISO timestamp, optional tenant, user and that path as one CSV
 * line matching HEADER.
 */
package rallemex.iccube.server.bigbrother.reporter;

import rallemex.common.mdx.CdMdxUtils;
import rallemex.common.utils.CdStringUtils;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

public class IcBigBrotherAuditOpenReportData extends IcBigBrotherAuditData
{
	//
	//
	// ----------------------------------------------------------------------
	// ATTRIBUTES
	// ----------------------------------------------------------------------
	//
	//

	private final String reportPath;

	//
	//
	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	//
	//

	public static
	String HEADER(boolean withMultiTenant)
	{
		String tenant = "";
		if (withMultiTenant)
		{
			tenant = ",TENANT_NAME";
		}

		// Columns are UID,TIMESTAMP,USER_NAME,REPORT_PATH, with TENANT_NAME inserted after
		// TIMESTAMP when multi-tenant is on, matching where format writes the tenant.
		return
			"UID,TIMESTAMP" + tenant + ",USER_NAME,REPORT_PATH\n";
	}

	public IcBigBrotherAuditOpenReportData(long uid, LocalDateTime timestamp,
										   @Nullable String tenant,
										   String user,
										   String reportPath,
										   String reportName)
	{
		super(uid, timestamp, tenant, user);

		final String fullName;
		// A null or blank folder yields just the name. Otherwise one leading slash is dropped and
		// the two are joined, so "/sales" with "Q1" gives "sales/Q1", and "sales" with "Q1" gives
		// the same.
		if (CdStringUtils.isNullOrBlank(reportPath))
		{
			fullName = reportName;
		}
		else
		{
			final String path;
			if (reportPath.startsWith("/"))
			{
				path = reportPath.substring(1);
			}
			else
			{
				path = reportPath;
			}

			fullName = path + "/" + reportName;
		}

		this.reportPath = fullName;
	}

	//
	//
	// ----------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------
	//
	//

	@Override
	public
	String format(boolean withMultiTenant)
	{
		final StringBuilder sb = new StringBuilder();

		LocalDateTime timestamp = getTimestamp();
		sb.append(uid);
		sb.append(",");
		sb.append(ISODateTimeFormat.dateTime().print(timestamp));
		sb.append(",");
		if (withMultiTenant)
		{
			// A null tenant still writes an empty field plus its comma, so USER_NAME stays in the
			// fourth column.
			sb.append(tenant != null ? tenant : "");
			sb.append(",");
		}
		sb.append(user);
		sb.append(",");
		// Only the combined path is CSV-escaped; the user relies on the comma replacement done in
		// the base constructor.
		sb.append(CdMdxUtils.escapeForCSV(reportPath));

		sb.append("\n");

		return sb.toString();
	}
}
