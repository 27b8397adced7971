/*
 * Reporter that only logs: counter samples and audit events become INFO lines on its own log4j
 * logger, nothing is persisted, and no UIDs are assigned. init keeps the counter bean list that
 * addCounter indexes into, while configure, shutdownNow and the timer and start/complete hooks do
 * nothing.
 */
package rallemex.iccube.server.bigbrother.reporter;

import rallemex.common.mdx.CdMdxUtils;
import rallemex.common.utils.CdTimeUtils;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.server.bigbrother.IcBigBrotherMgrConfiguration;
import rallemex.iccube.server.bigbrother.IcBigBrotherReporter;
import rallemex.iccube.server.bigbrother.counters.IcBigBrotherCounter;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDateTime;

public
class IcBigBrotherReporter4J implements IcBigBrotherReporter
{
	//
	//
	// ----------------------------------------------------------------------
	// ATTRIBUTES
	// ----------------------------------------------------------------------
	//
	//
	
	private final static Logger BIG_BROTHER =
		Logger.getLogger("icCube.IcBigBrotherReporter4J");

	static
	{
		// Setting INFO directly on this logger makes its level independent of the level inherited
		// from parent loggers; the attached appenders still decide where the lines go.
		BIG_BROTHER.setLevel(Level.INFO);
	}

	private List<IcBigBrotherCounter> beans;

	//
	//
	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	//
	//
	
	public
	IcBigBrotherReporter4J()
	{}

	//
	//
	// ----------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------
	//
	//

	@Override
	public
	void configure(@Nullable OlapNotificationService service,
				   Map<String, String> params)
	{}

	@Override
	public void init(@Nullable IcCubeServerApplicationContext context,
					 IcBigBrotherMgrConfiguration config,
					 IcCubeEngine engine,
					 List<IcBigBrotherCounter> beans,
					 boolean auditActivated)
	{
		// The list is kept as given and must be set before addCounter, which indexes it by
		// beanIdx.
		this.beans = beans;
	}

	@Override
	public
	void shutdownNow()
	{}
	
	@Override
	public
	void addCounter(int beanIdx, LocalDateTime time,
					double min, double max, double avg, long count)
	{
		// beanIdx must be inside the list. The bean and its name are looked up even when INFO is
		// off, and the count is never logged.
		final IcBigBrotherCounter bean = beans.get(beanIdx);
		String beanName = bean.getBeanName();
		if (BIG_BROTHER.isInfoEnabled())
		{
			// Values print as [min,max, avg], each through the bean's own prettyFormat.
			BIG_BROTHER.info(
				"Monitoring " + beanName + " bean : " +
				"[" +
				bean.prettyFormat(min) + "," +
				bean.prettyFormat(max) + ", " +
				bean.prettyFormat(avg) +
				"]");
		}
	}
	
	@Override
	public
	void addAuditOpenReport(LocalDateTime time,
							@Nullable String tenant,
							String user,
							String reportPath,
							String reportName)
	{
		if (BIG_BROTHER.isInfoEnabled())
		{
			// The tenant is not included in this line.
			BIG_BROTHER.info(
				"Audit: open-report [" + time + "] [" + user + "] [" +
				reportPath + "] [" + reportName + "]");
		}
	}
	
	@Override
	public
	void addAuditMdxExecuted(LocalDateTime time, boolean fromCache,
							 @Nullable String reportPath,
							 @Nullable String tenant, String user,
							 String schemaName, @Nullable String cubeName,
							 String statement, long elapsedMS)
	{
		if (BIG_BROTHER.isInfoEnabled())
		{
			// The statement is passed through escapeForLOG before logging. A null report path or
			// cube prints as empty brackets, elapsed milliseconds go through
			// CdTimeUtils.formatMillis, and the tenant is again left out.
			String statement_ = CdMdxUtils.escapeForLOG(statement);

			BIG_BROTHER.info(
				"Audit: mdx-executed [" + time + "] " + 
				"[from-cache:" + fromCache + "] " + 
				"[" + (reportPath != null ? reportPath : "") + "] " + 
				"[" + user + "] [" + schemaName + "] [" + 
				(cubeName != null ? cubeName : "") + "] [" + 
				CdTimeUtils.formatMillis(elapsedMS) + "] : " + 
				statement_);
		}
	}

	@Override
	public void onTimerTick()
	{}

	@Override
	public void onCounterAddStarted()
	{}

	@Override
	public void onCounterAddCompleted()
	{}

	@Override
	public void onAuditAddStarted()
	{}

	@Override
	public void onAuditAddCompleted()
	{}
}
