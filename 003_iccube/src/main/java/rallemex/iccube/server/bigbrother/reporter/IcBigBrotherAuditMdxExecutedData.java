/*
 * Audit record for one executed MDX statement, written as a CSV line whose columns follow HEADER.
 * For a given withMultiTenant value, HEADER and format must list the same fields in the same
 * order, with the tenant column placed between CUBE_NAME and USER_NAME.
 */
package rallemex.iccube.server.bigbrother.reporter;

import rallemex.common.mdx.CdMdxUtils;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;
import org.joda.time.format.ISODateTimeFormat;

public class IcBigBrotherAuditMdxExecutedData extends IcBigBrotherAuditData
{
	//
	//
	// ----------------------------------------------------------------------
	// ATTRIBUTES
	// ----------------------------------------------------------------------
	//
	//

	private final boolean fromCache;

	@Nullable
	private final String reportPath;

	private final String schemaName;

	@Nullable
	private final String cubeName;

	private final String statement;

	private final double elapsedS;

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
		// With multi-tenant on, the header is
		// UID,TIMESTAMP,FROM_CACHE,REPORT_PATH,SCHEMA_NAME,CUBE_NAME,TENANT_NAME,USER_NAME,ELAPSED_TIME_S,MDX.
		// With it off, TENANT_NAME is left out, giving nine columns instead of ten.
		String tenant = "";
		if (withMultiTenant)
		{
			tenant = ",TENANT_NAME";
		}

		return
			"UID,TIMESTAMP,FROM_CACHE,REPORT_PATH,SCHEMA_NAME,CUBE_NAME" +
			tenant + ",USER_NAME,ELAPSED_TIME_S,MDX\n";
	}

	public IcBigBrotherAuditMdxExecutedData(long uid, LocalDateTime time,
											boolean fromCache,
											@Nullable String reportPath,
											@Nullable String tenant, String user,
											String schemaName, @Nullable String cubeName,
											String statement, double elapsedS)
	{
		super(uid, time, tenant, user);

		this.fromCache = fromCache;
		this.reportPath = reportPath;
		this.schemaName = schemaName;
		this.cubeName = cubeName;
		this.statement = statement;
		this.elapsedS = elapsedS;
	}

	//
	//
	// ----------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------
	//
	//

	@Override
	public String format(boolean withMultiTenant)
	{
		// For uid 5, fromCache false, no report path, schema S, no cube, user bob and 0.347 s,
		// with multi-tenant off, the line is 5,<ISO timestamp>,false,,S,,bob,0.3,<escaped MDX>
		// followed by a newline.
		final StringBuilder sb = new StringBuilder();

		LocalDateTime timestamp = getTimestamp();
		sb.append(uid);
		sb.append(",");
		sb.append(ISODateTimeFormat.dateTime().print(timestamp));
		sb.append(",");
		sb.append(fromCache);
		sb.append(",");

		// A null report path or cube name still gets its comma, leaving an empty field so the
		// later columns keep their position.
		if (reportPath != null)
		{
			sb.append(CdMdxUtils.escapeForCSV(reportPath));
		}

		sb.append(",");
		sb.append(CdMdxUtils.escapeForCSV(schemaName));
		sb.append(",");
		if (cubeName != null)
		{
			sb.append(CdMdxUtils.escapeForCSV(cubeName));
		}

		sb.append(",");
		if (withMultiTenant)
		{
			sb.append(tenant != null ? tenant : "");
			sb.append(",");
		}
		sb.append(user);
		sb.append(",");
		// Elapsed seconds are printed with one decimal in an English locale, so the decimal mark
		// is a dot rather than a comma that would split the field; 0.347 becomes "0.3".
		sb.append(String.format(Locale.ENGLISH, "%.1f", elapsedS));
		sb.append(",");
		// The statement goes last and is passed through escapeForCSV, like the report path, schema
		// and cube. Tenant and user rely only on the comma replacement done in the base
		// constructor.
		sb.append(CdMdxUtils.escapeForCSV(statement));

		sb.append("\n");

		return sb.toString();
	}
}
