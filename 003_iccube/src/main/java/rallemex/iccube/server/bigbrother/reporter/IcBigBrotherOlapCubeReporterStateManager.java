/*
 * Owns the two audit CSV files, one for opened reports and one for executed MDX, and runs every
 * write, UID restore and close under one lock. configure must run first: until it succeeds, add
 * and shutdown calls are ignored and a UID restore throws. A write failure disables only the
 * affected file for the rest of the run, while the other file keeps recording.
 */
package rallemex.iccube.server.bigbrother.reporter;

import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.olap.loggers.OlapLoggers;

import java.io.IOException;
import java.io.Serializable;

public class IcBigBrotherOlapCubeReporterStateManager
{
	//
	//
	// ----------------------------------------------------------------------
	// ATTRIBUTES
	// ----------------------------------------------------------------------
	//
	//

	private final Object fileLOCK = new Object();

	/**
	 * This field is volatile so the unlocked checks see configure's last write. Because
	 * withMultiTenant and both writers are assigned before it, a thread that sees true also sees
	 * them.
	 */
	private volatile boolean configured;

	private boolean withMultiTenant;
	
	private IcBigBrotherAuditWriter openReportWriter;

	private IcBigBrotherAuditWriter mdxExecutedWriter;

	//
	//
	// ----------------------------------------------------------------------
	// CONSTRUCTORS
	// ----------------------------------------------------------------------
	//
	//

	public IcBigBrotherOlapCubeReporterStateManager()
	{}

	//
	//
	// ----------------------------------------------------------------------
	// PUBLIC METHODS
	// ----------------------------------------------------------------------
	//
	//

	public
	void configure(boolean withMultiTenant,
				   String auditDirectory,
				   String maxFileSize,
				   int maxBackupIndex)
			throws OlapConfigurationException
	{
		// If the first writer opens but the second fails, configured stays false, and the
		// IOException's message is passed on as the IO_ERROR parameter.
		try
		{
			this.withMultiTenant = withMultiTenant;

			OlapLoggers.BIG_BROTHER.info(
				"[monitoring] audit directory     : " + auditDirectory);

			OlapLoggers.BIG_BROTHER.info(
				"[monitoring] audit max-file-size : " + maxFileSize);

			OlapLoggers.BIG_BROTHER.info(
				"[monitoring] audit max-backups   : " + maxBackupIndex);

			this.openReportWriter =
				new IcBigBrotherAuditWriter(
					auditDirectory,
					"opened_report.csv",
					IcBigBrotherAuditOpenReportData.HEADER(withMultiTenant),
					maxFileSize,
					maxBackupIndex
				);

			OlapLoggers.BIG_BROTHER.info(
				"[monitoring] audit (opened-report) schema file : " +
				this.openReportWriter.getAbsolutePath());

			this.mdxExecutedWriter =
				new IcBigBrotherAuditWriter(
					auditDirectory,
					"mdx.csv",
					IcBigBrotherAuditMdxExecutedData.HEADER(withMultiTenant),
					maxFileSize,
					maxBackupIndex
				);

			OlapLoggers.BIG_BROTHER.info(
				"[monitoring] audit (executed-mdx) schema file : " +
				this.mdxExecutedWriter.getAbsolutePath());

			// Set last so that no add or restore runs against a half-built state.
			this.configured = true;
		}
		catch(IOException ex)
		{
			throw new OlapConfigurationException(
				ex,
				OlapConfigurationErrorCode.IO_ERROR,
				new Serializable[]{ex.getMessage()});
		}
	}
	
	public
	void shutdownNow()
	{
		if (!configured)
		{
			return;
		}

		// Taking the lock waits for any write in progress before the files are closed; configured
		// remains true afterwards.
		synchronized (fileLOCK)
		{
			flush(openReportWriter);
			flush(mdxExecutedWriter);
		}
	}

	private static
	void flush(IcBigBrotherAuditWriter writer)
	{
		try
		{
			// A writer already set to null after a failed write is skipped.
			if (writer != null)
			{
				writer.close();
				writer = null;
			}
		}
		catch(IOException ex)
		{
			// don't care at this point
			OlapLoggers.BIG_BROTHER.warn(
				"[monitoring] could not properly close/flush audit file " +
				writer.getAbsolutePath(),
				ex);
		}
	}

	public
	long restoreOpenReportAuditUID()
	{
		return restoreAuditUID(openReportWriter);
	}

	public
	long restoreMdxExecutedAuditUID()
	{
		return restoreAuditUID(mdxExecutedWriter);
	}
	
	private
	long restoreAuditUID(IcBigBrotherAuditWriter writer)
	{
		// Unlike the add methods, which silently drop records before configure, calling this too
		// early is an error.
		if (!configured)
		{
			throw new RuntimeException(
				"internal error: monitoring state manager not configured yet"
			);
		}

		synchronized (fileLOCK)
		{
			try
			{
				// Returns the last UID in the current file, 0 when there is none, or -1 below if
				// reading or parsing fails, so callers can tell a failure from an empty file by
				// the sign.
				return writer.restoreAuditUID();
			}
			catch (IOException|RuntimeException ex)
			{
				OlapLoggers.BIG_BROTHER.error(
					"[monitoring] could not restore audit file (uid) " +
					writer.getAbsolutePath(),
					ex);
				return -1;
			}
		}
	}
	
	public
	void addAuditOpenReport(IcBigBrotherAuditOpenReportData data)
	{
		if (!configured)
		{
			return;
		}

		synchronized (fileLOCK)
		{
			try
			{
				// The writer is null after an earlier failure, and the record is then dropped
				// without logging.
				if (this.openReportWriter != null)
				{
					this.openReportWriter.write(data.format(withMultiTenant));
				}
			}
			catch(IOException|RuntimeException ex)
			{
				OlapLoggers.BIG_BROTHER.error(
					"[monitoring] could not save audit information " +
					"(persistency de-activated) " +
					openReportWriter.getAbsolutePath(),
					ex);
				//
				// usually this happens when the file cannot be updated
				//
				openReportWriter = null; 
			}
		}
	}
	
	public
	void addAuditMdxExecuted(IcBigBrotherAuditMdxExecutedData data)
	{
		if (!configured)
		{
			return;
		}

		synchronized (fileLOCK)
		{
			try
			{
				if (this.mdxExecutedWriter != null)
				{
					this.mdxExecutedWriter.write(data.format(withMultiTenant));
				}
			}
			catch(IOException|RuntimeException ex)
			{
				OlapLoggers.BIG_BROTHER.error(
					"[monitoring] could not save audit information " +
					"(persistency de-activated) " +
					mdxExecutedWriter.getAbsolutePath(),
					ex);
				//
				// usually this happens when the file cannot be updated
				//
				mdxExecutedWriter = null; // deactivated
			}
		}
	}
}
