/*
 * Contract for the code that runs a scheduled job of one definition type. It exposes the kind and
 * the definition, runs against an engine and returns that run's record, and reports whether it
 * loads the schema for given backup and factory directories.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;

import java.io.File;

public interface IcCubeSchedulerJobBusinessLogic<T extends IcCubeSchedulerJobDefinition> {
	IcCubeSchedulerKind kind();

	T getJobDefinition();

	/**
	 * Call to run the job.
	 */
	IcCubeSchedulerJobRunInfo run(IcCubeEngine engine);

	boolean isLoadingSchema(File backups, File factory);
}
