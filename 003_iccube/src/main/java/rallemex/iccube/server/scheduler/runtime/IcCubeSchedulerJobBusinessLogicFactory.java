/*
 * Builds the business logic for one job definition from the engine and an optional tenant.
 * IcCubeSchedulerJobBusinessLogics registers one factory per definition class.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;

import org.jetbrains.annotations.Nullable;

public interface IcCubeSchedulerJobBusinessLogicFactory<T extends IcCubeSchedulerJobDefinition> {
	IcCubeSchedulerJobBusinessLogic<T> create(IcCubeEngine engine, @Nullable OlapTenant tenant, T jobDefinition);
}
