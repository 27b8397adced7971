/*
 * Static registry that maps job definition classes to the factories that build their business
 * logic. The static block registers the alert and load-schema entries. createBusinessLogic finds a
 * factory by the definition's exact runtime class and asks it for a new business logic.
 */
package rallemex.iccube.server.scheduler.runtime;

import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerAlertJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerJobDefinition;
import rallemex.iccube.server.scheduler.definition.IcCubeSchedulerLoadSchemaJobDefinition;
import rallemex.iccube.server.scheduler.runtime.businesslogic.IcCubeSchedulerAlertJobBusinessLogic;
import rallemex.iccube.server.scheduler.runtime.businesslogic.IcCubeSchedulerLoadSchemaJobBusinessLogic;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class IcCubeSchedulerJobBusinessLogics {
	/**
	 * Keys are exact classes, so a subclass of a registered definition class finds no factory.
	 */
	private static final Map<Class<? extends IcCubeSchedulerJobDefinition>, IcCubeSchedulerJobBusinessLogicFactory> factories = new HashMap<>();

	static {
		register(IcCubeSchedulerAlertJobDefinition.class, IcCubeSchedulerAlertJobBusinessLogic::new);
		register(IcCubeSchedulerLoadSchemaJobDefinition.class, IcCubeSchedulerLoadSchemaJobBusinessLogic::new);
	}

	static <T extends IcCubeSchedulerJobDefinition> void register(Class<T> clazz, IcCubeSchedulerJobBusinessLogicFactory<T> factory) {
		factories.put(clazz, factory);
	}

	public static IcCubeSchedulerJobBusinessLogic createBusinessLogic(IcCubeEngine engine, @Nullable OlapTenant tenant, IcCubeSchedulerJobDefinition jobDefinition) {
		// A definition that already implements the business-logic interface is returned as is, and
		// the registry is skipped.
		if (jobDefinition instanceof IcCubeSchedulerJobBusinessLogic) {
			return (IcCubeSchedulerJobBusinessLogic) jobDefinition;
		}
		final IcCubeSchedulerJobBusinessLogicFactory factory = factories.get(jobDefinition.getClass());
		if (factory == null) {
			// Reached when the definition's runtime class has no registered factory; the exception
			// message includes the class name.
			throw new RuntimeException("internal error : missing scheduler factory for class [" + jobDefinition.getClass().getName() + "]");
		}
		final IcCubeSchedulerJobBusinessLogic businessLogic = factory.create(engine, tenant, jobDefinition);
		return businessLogic;
	}
}
