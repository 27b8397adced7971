/*
 * Finds and loads the server's XML configuration file and its log4j file at startup, then writes a
 * readable recap of the runtime environment and the loaded configuration. Both lookups use the
 * same precedence: a JVM system property first, then an environment variable, then a fixed file
 * name in the install bin directory. An optional listener is told which source supplied the file.
 * A source that is set but names a missing path or a non-file throws OlapConfigurationException
 * rather than falling through to the next source. recapConfiguration prints fixed sections in a
 * set order through a chain of static log helpers, which share only the PrintStream passed to
 * them.
 */
package rallemex.iccube.server;

import rallemex.common.collection.CdPair;
import rallemex.common.exception.CdException;
import rallemex.common.runtime.CdEnvironment;
import rallemex.common.stream.CdInfoLogPrintStream;
import rallemex.common.utils.CdOperatingSystemUtils;
import rallemex.common.utils.CdSizeUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.utils.CdSystemUtils;
import rallemex.common.version.CdCommonVersion;
import rallemex.iccube.configuration.OlapConfigurationErrorCode;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.configuration.component.OlapEngineBackupConfiguration;
import rallemex.iccube.configuration.component.OlapEngineComponentConfiguration;
import rallemex.iccube.configuration.component.OlapEngineMdxEvalConfiguration;
import rallemex.iccube.configuration.component.OlapEngineMdxEvalProfile;
import rallemex.iccube.configuration.component.OlapEngineMdxEvalProfileSelector;
import rallemex.iccube.configuration.component.OlapUserDefinedProperties;
import rallemex.iccube.configuration.component.OlapUserDefinedProperty;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.configuration.component.properties.OlapProperty;
import rallemex.iccube.configuration.component.properties.OlapPropertyDescriptions;
import rallemex.iccube.crac.CRaCUtils;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.embedded.IcCubeEngineHelper;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.gvi.GviComponentConfiguration;
import rallemex.iccube.server.http.IcCubeHttpComponentConfiguration;
import rallemex.iccube.server.version.IcCubeServerVersion;
import rallemex.iccube.server.xmla.IcCubeXmlaComponentConfiguration;
import rallemex.iccube.version.OlapVersion;
import rallemex.xmla.model.common.XmlaModelVersion;
import rallemex.xmla.server.version.XmlaServerVersion;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import org.jetbrains.annotations.Nullable;

/**
 * Static-only helper with no instance state; each method reads only the system properties, the
 * environment, and the runtime, directories or configuration objects it is given.
 */
public class IcCubeServerHelper
{
	// config
	
	public static final String
		SYS_FATAL_ERROR_EXIT = "icCube.fatalError.exit",
		SYS_PROP_ICCUBE_LICENSE = "icCube.license.file"							,
		SYS_PROP_ICCUBE_CONFIGURATION = "icCube.configuration.file"				,
		SYS_PROP_ICCUBE_LOG4J_CONFIGURATION = "icCube.log4j.configuration.file"	;
	
	/**
	 * Environment-variable names matching the system property names above; a lookup reads the
	 * variable only when the matching system property is absent.
	 */
	public static final String
		ENV_ICCUBE_FATAL_ERROR_EXIT = "ICCUBE_FATAL_ERROR_EXIT"							,
		ENV_ICCUBE_LICENSE = "ICCUBE_LICENSE"												,
		ENV_ICCUBE_CONFIGURATION = "ICCUBE_CONFIGURATION"									,
		ENV_ICCUBE_LOG4J_CONFIGURATION = "ICCUBE_LOG4J_CONFIGURATION"						;
	
	// methods
	
	public static IcCubeServerConfiguration getServerConfiguration(@Nullable IcCubeServerListener listener, OlapRuntime runtime) throws CdException, JAXBException, IOException
	{
		// Resolves the file by precedence: system property, then environment variable, then
		// install bin directory. Only a null result means "not set"; a set but invalid value
		// throws inside the helper, so a bad system property never falls back to the environment.
		File file = IcCubeServerHelper.getIcCubeConfigurationFileFromSysProp();
		
		// The listener is optional, and each notification fires only for the source that actually
		// supplied the file.
		if (file != null && listener != null)
		{
			listener.onConfiguringFromSysProp();
		}
		
		if (file == null)
		{
			file = IcCubeServerHelper.getIcCubeConfigurationFileFromEnvironment();
			
			if (file != null && listener != null)
			{
				listener.onConfiguringFromEnvironment();
			}
		}
		
		// Neither override is set here, so the install default is mandatory. It throws when
		// absent, which is why file is non-null at the log line below.
		if (file == null)
		{
			file = IcCubeServerHelper.getIcCubeConfigurationFileFromInstall(runtime);
			
			// Reached only after the install lookup succeeded, because a throw above skips this
			// notification.
			if (listener != null)
			{
				listener.onConfiguringFromInstallDirectory();
			}
		}
		
		// The absolute path is logged so the exact file is recorded even when a property or
		// variable gave a relative name.
		OlapLoggers.SERVER.info("[startup] using icCube.xml file [" + file.getAbsolutePath() + "]");
		
		// JAXBException or IOException from parsing propagates unchanged to the caller, and the
		// listener is then never told the configuration was unmarshalled.
		IcCubeServerConfiguration configuration = IcCubeServerConfiguration.parseFromXml(file);
		
		if (listener != null)
		{
			// Lets the listener see the parsed configuration before it is returned to the caller.
			listener.onConfigurationUnmarshalled(runtime, configuration);
		}
		
		return configuration;
	}
	
	//
	// icCube configuration
	//
	@Nullable
	static File getIcCubeConfigurationFileFromSysProp() throws OlapConfigurationException
	{
		// System.getProperty returns null when the property is unset, and that is the only case
		// that lets the caller move on to the next source.
		String fileName = System.getProperty(IcCubeServerHelper.SYS_PROP_ICCUBE_CONFIGURATION);
		
		// When the property is unset, the debug line prints "null", so the log still shows every
		// source that was tried.
		OlapLoggers.SERVER.debug("[startup] looking icCube.xml from SYSTEM PROPERTY [" + IcCubeServerHelper.SYS_PROP_ICCUBE_CONFIGURATION + "] [" + fileName + "]");
		
		if (fileName == null)
		{
			return null;
		}
		
		// java.io.File resolves a relative name against the JVM working directory.
		File file = new File(fileName);
		
		// Existence and file type are checked separately so the error code can tell a missing path
		// from a directory or other non-regular entry; both errors carry the property name and the
		// absolute path.
		if (!file.exists())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_CONF_SYS_PROP_NOT_EXIST, new Serializable[]{IcCubeServerHelper.SYS_PROP_ICCUBE_CONFIGURATION, file.getAbsolutePath()});
		}
		
		if (!file.isFile())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_CONF_SYS_PROP_NOT_FILE, new Serializable[]{IcCubeServerHelper.SYS_PROP_ICCUBE_CONFIGURATION, file.getAbsolutePath()});
		}
		
		return file;
	}
	
	static File getIcCubeConfigurationFileFromEnvironment() throws OlapConfigurationException
	{
		// Same contract as the system-property lookup, but the value is read through
		// CdEnvironment; a null result means the variable is not set.
		String fileName = CdEnvironment.getEnv(IcCubeServerHelper.ENV_ICCUBE_CONFIGURATION);
		
		OlapLoggers.SERVER.debug("[startup] looking icCube.xml from ENVIRONMENT variable [" + IcCubeServerHelper.ENV_ICCUBE_CONFIGURATION + "] [" + fileName + "]");
		
		if (fileName == null)
		{
			return null;
		}
		
		File file = new File(fileName);
		
		// The ENV error codes are used so the failure names the environment variable rather than
		// the system property.
		if (!file.exists())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_CONF_ENV_NOT_EXIST, new Serializable[]{IcCubeServerHelper.ENV_ICCUBE_CONFIGURATION, file.getAbsolutePath()});
		}
		
		if (!file.isFile())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_CONF_ENV_NOT_FILE, new Serializable[]{IcCubeServerHelper.ENV_ICCUBE_CONFIGURATION, file.getAbsolutePath()});
		}
		
		return file;
	}
	
	static File getIcCubeConfigurationFileFromInstall(OlapRuntime runtime) throws OlapConfigurationException
	{
		// The fixed default name inside the runtime's install bin directory. Unlike the two
		// lookups above, this one never returns null: it returns a regular file or throws.
		File file = new File(runtime.getInstallBinDirectory(), "icCube.xml");
		
		OlapLoggers.SERVER.debug("[startup] looking icCube.xml from install/bin directory [" + file.getAbsolutePath() + "]");
		
		// The error arguments hold only the path, because no property or variable name was
		// involved.
		if (!file.exists())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_CONF_INSTALL_NOT_EXIST, new Serializable[]{file.getAbsolutePath()});
		}
		
		if (!file.isFile())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_CONF_INSTALL_NOT_FILE, new Serializable[]{file.getAbsolutePath()});
		}
		
		return file;
	}
	
	//
	// LOG4J
	//
	public static void configureLog4j(@Nullable IcCubeServerListener listener, OlapRuntime runtime, OlapDirectories directories) throws CdException, IOException
	{
		// Applies the same three-step precedence as getServerConfiguration to the log4j file,
		// using the listener's log4j-specific callbacks.
		File file = IcCubeServerHelper.getIcCubeLog4JFileFromSysProp();
		
		if (file != null && listener != null)
		{
			listener.onConfiguringLog4JFromSysProp();
		}
		
		if (file == null)
		{
			file = IcCubeServerHelper.getIcCubeLog4JFileFromEnvironment();
			
			if (file != null && listener != null)
			{
				listener.onConfiguringLog4JFromEnvironment();
			}
		}
		
		if (file == null)
		{
			// The install lookup throws when log4j.xml is missing, so file is non-null by the time
			// the logging setup runs.
			file = IcCubeServerHelper.getIcCubeLog4JFileFromInstall(runtime);
			
			if (listener != null)
			{
				listener.onConfiguringLog4jJFromInstallDirectory();
			}
		}
		
		OlapLoggers.SERVER.info("[startup] LOG4J file [" + file.getAbsolutePath() + "]");
		
		
		// Passes the resolved file and the application directories to the engine helper, which
		// performs the actual log4j configuration.
		IcCubeEngineHelper.configureLog4J(directories, file);
	}
	
	/**
	 * Returns null only when the system property is unset; otherwise it returns an existing
	 * regular file or throws.
	 */
	@Nullable
	static File getIcCubeLog4JFileFromSysProp() throws OlapConfigurationException
	{
		String fileName = System.getProperty(IcCubeServerHelper.SYS_PROP_ICCUBE_LOG4J_CONFIGURATION);
		
		OlapLoggers.SERVER.debug("[startup] looking log4j.xml from SYSTEM PROPERTY [" + IcCubeServerHelper.SYS_PROP_ICCUBE_LOG4J_CONFIGURATION + "] [" + fileName + "]");
		
		if (fileName == null)
		{
			return null;
		}
		
		File file = new File(fileName);
		
		// Log4j-specific error codes keep logging-file failures distinct from configuration-file
		// failures.
		if (!file.exists())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_LOG4J_SYS_PROP_NOT_EXIST, new Serializable[]{IcCubeServerHelper.SYS_PROP_ICCUBE_LOG4J_CONFIGURATION, file.getAbsolutePath()});
		}
		
		if (!file.isFile())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_LOG4J_SYS_PROP_NOT_FILE, new Serializable[]{IcCubeServerHelper.SYS_PROP_ICCUBE_LOG4J_CONFIGURATION, file.getAbsolutePath()});
		}
		
		return file;
	}
	
	static File getIcCubeLog4JFileFromEnvironment() throws OlapConfigurationException
	{
		// Environment fallback for the log4j file; it returns null only when the variable is
		// absent.
		String fileName = CdEnvironment.getEnv(IcCubeServerHelper.ENV_ICCUBE_LOG4J_CONFIGURATION);
		
		OlapLoggers.SERVER.debug("[startup] looking log4j.xml from ENVIRONMENT variable [" + IcCubeServerHelper.ENV_ICCUBE_LOG4J_CONFIGURATION + "] [" + fileName + "]");
		
		if (fileName == null)
		{
			return null;
		}
		
		File file = new File(fileName);
		
		if (!file.exists())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_LOG4J_ENV_NOT_EXIST, new Serializable[]{IcCubeServerHelper.ENV_ICCUBE_LOG4J_CONFIGURATION, file.getAbsolutePath()});
		}
		
		if (!file.isFile())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_LOG4J_ENV_NOT_FILE, new Serializable[]{IcCubeServerHelper.ENV_ICCUBE_LOG4J_CONFIGURATION, file.getAbsolutePath()});
		}
		
		return file;
	}
	
	static File getIcCubeLog4JFileFromInstall(OlapRuntime runtime) throws OlapConfigurationException
	{
		// Default log4j file in the install bin directory; it is mandatory when neither override
		// is set.
		File file = new File(runtime.getInstallBinDirectory(), "log4j.xml");
		
		OlapLoggers.SERVER.debug("[startup] looking log4j.xml from install/bin directory [" + file.getAbsolutePath() + "]");
		
		if (!file.exists())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_LOG4J_INSTALL_NOT_EXIST, new Serializable[]{file.getAbsolutePath()});
		}
		
		if (!file.isFile())
		{
			throw new OlapConfigurationException(OlapConfigurationErrorCode.ICCUBE_LOG4J_INSTALL_NOT_FILE, new Serializable[]{file.getAbsolutePath()});
		}
		
		return file;
	}
	
	//
	// recap
	//
	public static void recapConfiguration(OlapRuntime runtime, IcCubeServerConfiguration configuration, OlapDirectories applicationDirectories)
	{
		// Convenience overload that sends the recap to the SERVER logger through an info-level
		// PrintStream adapter rather than to a console stream.
		IcCubeServerHelper.recapConfiguration(new CdInfoLogPrintStream(OlapLoggers.SERVER), runtime, configuration, applicationDirectories);
	}
	
	public static void recapConfiguration(PrintStream out, OlapRuntime runtime, IcCubeServerConfiguration configuration, OlapDirectories applicationDirectories)
	{
		// Sections are written in a fixed order: platform and JVM, memory, versions, cluster,
		// directories, Java and engine properties, backup, MDX eval, server, XMLA, reporting, GVI,
		// AI, MCP, then user-defined properties.
		out.println();
		out.println("icCube Server Configuration");
		out.println();
		
		out.println("                os.name : " + System.getProperty("os.name"));
		out.println("             os.version : " + System.getProperty("os.version"));
		
		out.println("              java.crac : " + CRaCUtils.withCRaC());
		out.println("              java.home : " + System.getProperty("java.home"));
		out.println("           java.vm.name : " + System.getProperty("java.vm.name"));
		out.println("           java.version : " + System.getProperty("java.version"));
		out.println("            java.locale : " + Locale.getDefault());
		out.println("           java.charset : " + Charset.defaultCharset());
		
		out.println("         icCube.install : " + runtime.getInstallDirectory().getAbsolutePath());
		out.println("                    cwd : " + runtime.getCWD());
		out.println("             processors : " + CdSystemUtils.availableProcessorsForLogs());
		
		// Heap figures come from java.lang.Runtime. Max is the heap ceiling, total is the heap
		// currently reserved, and free is the unused part of total.
		out.println("        java.memory.max : " + CdSizeUtils.format(Runtime.getRuntime().maxMemory()));
		out.println("      java.memory.total : " + CdSizeUtils.format(Runtime.getRuntime().totalMemory()));
		out.println("       java.memory.free : " + CdSizeUtils.format(Runtime.getRuntime().freeMemory()));
		
		// The OS utilities return -1 when a figure cannot be obtained; such rows are left out
		// rather than printed as -1.
		long totalRam = CdOperatingSystemUtils.getTotalPhysicalMemorySize();
		
		if (totalRam != -1)
		{
			out.println("       server.ram.total : " + CdSizeUtils.format(totalRam));
		}
		
		long freeRam = CdOperatingSystemUtils.getFreePhysicalMemorySize();
		
		if (freeRam != -1)
		{
			out.println("        server.ram.free : " + CdSizeUtils.format(freeRam));
		}

		// Swap figures follow the same rule: a -1 result drops the row.
		long totalSwap = CdOperatingSystemUtils.getTotalSwapSpaceSize();
		
		if (totalSwap != -1)
		{
			out.println("      server.swap.total : " + CdSizeUtils.format(totalSwap));
		}
		
		long freeSwap = CdOperatingSystemUtils.getFreeSwapSpaceSize();
		
		if (freeSwap != -1)
		{
			out.println("       server.swap.free : " + CdSizeUtils.format(freeSwap));
		}
		
		out.println("        unmap.supported : " + CdSystemUtils.UNMAP_SUPPORTED);
		out.println("        unmap.activated : " + CdSystemUtils.UNMAP_ACTIVATED);
		
		
		// From here on, each section is produced by a helper writing to the same stream.
		IcCubeServerHelper.logVersions(out);
		
		// The cluster section, heading included, appears only when the configuration reports
		// cluster membership.
		IcCubeServerHelper.logCluster(out, configuration.isInCluster());
		
		IcCubeServerHelper.logDirectories(out, applicationDirectories);
		
		// Both property sections receive the engine properties; the Java section itself lists JVM
		// system properties filtered by name prefix.
		IcCubeServerHelper.logJavaProperties(out, configuration.getOlapEngineConfiguration().getProperties());
		IcCubeServerHelper.logOlapProperties(out, configuration.getOlapEngineConfiguration().getProperties());
		
		// Passing true makes each helper print its own heading; callers of these public helpers
		// can pass false to leave it out.
		IcCubeServerHelper.logBackupProperties(out, configuration, true);
		IcCubeServerHelper.logMdxProperties(out, configuration, true);
		
		IcCubeServerHelper.logServerProperties(out, configuration.getId(), configuration.getProperties());
		
		IcCubeServerHelper.logXmlaProperties(out, configuration);
		IcCubeServerHelper.logReportingProperties(out, configuration);
		
		IcCubeServerHelper.logGviProperties(out, configuration);
		
		IcCubeServerHelper.logAI(out, configuration);
		IcCubeServerHelper.logMCP(out, configuration);
		
		IcCubeServerHelper.logUserDefinedProperties(out, configuration);
		
		out.println();
	}
	
	private static void logAI(PrintStream out, IcCubeServerConfiguration configuration)
	{
		// The AI and MCP configurations format their own output; only the shared stream is handed
		// over.
		configuration.getAIConfiguration().log(out);
	}
	
	private static void logMCP(PrintStream out, IcCubeServerConfiguration configuration)
	{
		configuration.getMCPConfiguration().log(out);
	}
	
	private static void logVersions(PrintStream out)
	{
		out.println();
		out.println("-- versions -----");
		out.println();
		out.println(" icCube/Common : " + CdCommonVersion.get());
		out.println(" icCube/MDX    : " + OlapVersion.get());
		out.println(" icCube/Server : " + IcCubeServerVersion.get());
		out.println();
		out.println(" XMLA/Server   : " + XmlaServerVersion.get());
		out.println(" XMLA/Model    : " + XmlaModelVersion.get());
	}
	
	private static void logCluster(PrintStream out, boolean inCluster)
	{
		// When inCluster is false nothing is printed, not even a blank line.
		if (inCluster)
		{
			out.println();
			out.println("-- cluster -----");
			out.println();
			out.println(" ACTIVE");
		}
	}
	
	private static void logDirectories(PrintStream out, OlapDirectories applicationDirectories)
	{
		out.println();
		out.println("-- directories -----");
		out.println();
		// The data directory comes first, set apart by a blank line, with the subdirectories
		// listed alphabetically by label below it.
		out.println("             data : " + applicationDirectories.getDataDirectory__().getAbsolutePath());
		out.println();
		out.println("            audit : " + applicationDirectories.getAuditDirectory__().getAbsolutePath());
		out.println("     announcement : " + applicationDirectories.getAnnouncementDirectory__().getAbsolutePath());
		out.println("           backup : " + applicationDirectories.getBackupDirectory__().getAbsolutePath());
		out.println("          builder : " + applicationDirectories.getBuilderDirectory__().getAbsolutePath());
		out.println("            cubes : " + applicationDirectories.getCubesDirectory__().getAbsolutePath());
		// Unlike the other rows, this value comes from the engine helper and is printed exactly as
		// returned, not turned into an absolute path.
		out.println("          log (*) : " + IcCubeEngineHelper.getLogDirectoryValue());
		File multiTenant = applicationDirectories.getMultiTenantDirectory__();
		// The multi-tenant and tenants directories may be null, and their rows are then skipped;
		// every other getter is used without a null check.
		if (multiTenant != null)
		{
			out.println("      multiTenant : " + multiTenant.getAbsolutePath());
		}
		out.println("          offline : " + applicationDirectories.getOfflineDirectory__().getAbsolutePath());
		out.println("          plugins : " + applicationDirectories.getPluginsDirectory__().getAbsolutePath());
		out.println("repository (Docs) : " + applicationDirectories.getDocsRepositoryDirectory__().getAbsolutePath());
		out.println("            roles : " + applicationDirectories.getRolesDirectory__().getAbsolutePath());
		out.println("        scheduler : " + applicationDirectories.getSchedulerDirectory__().getAbsolutePath());
		out.println("      schema data : " + applicationDirectories.getSchemaDataDirectory__().getAbsolutePath());
		File tenants = applicationDirectories.getTenantsDirectory__();
		if (tenants != null)
		{
			out.println("          tenants : " + tenants.getAbsolutePath());
		}
		out.println("              tmp : " + applicationDirectories.getTmpDirectory__().getAbsolutePath());
		out.println("            users : " + applicationDirectories.getUsersDirectory__().getAbsolutePath());
		out.println("     Web (public) : " + applicationDirectories.getWebPubDirectory__().getAbsolutePath());
		out.println();
	}
	
	static void logJavaProperties(PrintStream out, OlapProperties engineProperties)
	{
		out.println();
		out.println("-- Java properties -----");
		out.println();
		
		// Only JVM properties whose names start with one of the listed prefixes are kept. maxLen
		// tracks the longest kept name and sets the right-aligned column width.
		int maxLen = 0;
		Properties properties = System.getProperties();
		List<String> names = new ArrayList<>();
		
		for (Object key : properties.keySet())
		{
			String name = String.valueOf(key);
			
			if (name.startsWith("file.")
				|| name.startsWith("java.")
				|| name.startsWith("line.")
				|| name.startsWith("native.")
				|| name.startsWith("os.")
				|| name.startsWith("path.")
				|| name.startsWith("stderr.")
				|| name.startsWith("stdout.")
				|| name.startsWith("sun.")
				|| name.startsWith("user."))
			{
				names.add(name);
				maxLen = Math.max(maxLen, name.length());
			}
		}
		
		// Properties.keySet has no defined order, so the names are sorted to make the listing
		// stable between runs.
		names.sort(String::compareTo);
		
		for (String name : names)
		{
			// The format string is built at run time. For example, maxLen 22 gives "  %22s :
			// %s%n", which right-aligns every name in a 22-character column.
			out.printf("  %" + maxLen + "s : %s%n", name, System.getProperty(name));
		}
	}
	
	static void logOlapProperties(PrintStream out, OlapProperties engineProperties)
	{
		// Only validated properties are listed. They are copied into a list so they can be sorted
		// by description name.
		Iterable<OlapProperty> properties = engineProperties.getValidatedProperties();
		
		out.println();
		out.println("-- MDX engine properties -----");
		out.println();
		
		List<OlapProperty<?>> ordered = new ArrayList<>();
		
		for (OlapProperty<?> p : properties)
		{
			ordered.add(p);
		}
		
		ordered.sort(Comparator.comparing(o -> o.getDescription().getName()));
		
		// The width is measured over every property, including the ones skipped below, so the
		// column can be wider than any printed name.
		int maxLen = 0;
		for (OlapProperty<?> p : ordered)
		{
			maxLen = Math.max(maxLen, p.getDescription().getName().length());
		}
		
		for (OlapProperty<?> p : ordered)
		{
			// Matching against the description constants uses getName, while sorting and printing
			// use the description name.
			String name = p.getName();
			String value = String.valueOf((Object) p.getValue());
			
			// For these thread and count settings, the suffix adds the effective value computed by
			// the engine properties, which can differ from the configured value.
			if (name.equals(OlapPropertyDescriptions.olapEngineSimultaneousRequestCount.getName()))
			{
				value += " (actual:" + engineProperties.getOlapEngineSimultaneousRequestCount() + ")";
			}
			else if (name.equals(OlapPropertyDescriptions.loadReadingThreadCount.getName()))
			{
				value += " (actual:" + engineProperties.getLoadReadingThreadCount() + ")";
			}
			else if (name.equals(OlapPropertyDescriptions.loadProcessingThreadCount.getName()))
			{
				value += " (actual:" + engineProperties.getLoadProcessingThreadCount() + ")";
			}
			else if (name.equals(OlapPropertyDescriptions.factsMetaIndexThreadCount.getName()))
			{
				value += " (actual:" + engineProperties.getFactsMetaIndexThreadCount() + ")";
			}
			else if (name.equals(OlapPropertyDescriptions.factFileSize.getName()))
			{
				// The fact file size is stored as a power-of-two exponent. A value of 20 gives 1
				// << 20 = 1048576 bytes before formatting; -1 is shown as "no limit".
				value += " (actual:" + (engineProperties.getFactFileSize() == -1 ? "no limit" : CdSizeUtils.format(1 << engineProperties.getFactFileSize())) + ")";
			}
			else if (name.equals(OlapPropertyDescriptions.factFileBufferSize.getName()))
			{
				// The buffer size uses the same exponent encoding but has no -1 case.
				value += " (actual:" + CdSizeUtils.format(1 << engineProperties.getFactFileBufferSize()) + ")";
			}
			else if (name.equals(OlapPropertyDescriptions.cleanerFileCount.getName()))
			{
				// -1 is shown as "no limit"; any other value is printed as a plain count.
				value += " (actual:" + (engineProperties.getCleanerFileCount() == -1 ? "no limit" : engineProperties.getCleanerFileCount()) + ")";
			}
			
			// These five MDX evaluation settings are left out of this listing after their value is
			// built; request counts and thread and queue sizes appear in the MDX eval section
			// instead.
			if (name.equals(OlapPropertyDescriptions.activeMdxRequestCount.getName())
				|| name.equals(OlapPropertyDescriptions.singleMdxEvalThreadCount.getName())
				|| name.equals(OlapPropertyDescriptions.singleMdxEvalQueueSize.getName())
				|| name.equals(OlapPropertyDescriptions.singleMdxExtraEvalThreadCount.getName())
				|| name.equals(OlapPropertyDescriptions.singleMdxExtraEvalQueueSize.getName()))
			{
				continue;
			}
			
			out.printf("  %" + maxLen + "s : %s%n", p.getDescription().getName(), value);
		}
	}
	
	public static void logMdxProperties(PrintStream out, IcCubeServerConfiguration serverConfiguration, boolean withTitle)
	{
		// The eval configuration holds global settings, a list of named profiles and an optional
		// list of selectors.
		OlapEngineComponentConfiguration configuration = serverConfiguration.getOlapEngineConfiguration();
		OlapEngineMdxEvalConfiguration mdxConfiguration = configuration.getMdxEvalConfiguration();
		
		if (withTitle)
		{
			out.println();
			out.println("-- MDX eval. configuration -----");
			out.println();
		}
		
		out.println("         activeMdxRequestCount   : " + mdxConfiguration.getActiveMdxRequestCount());
		out.println("         monitoringMode          : " + mdxConfiguration.getMonitoringMode().name());
		
		List<OlapEngineMdxEvalProfile> profiles = mdxConfiguration.getProfiles();
		
		// One block is printed per profile, in list order. The profile list is iterated without a
		// null check.
		for (OlapEngineMdxEvalProfile profile : profiles)
		{
			out.println();
			out.println("profile                          : " + profile.getName());
			out.println();
			
			out.println("  activeMdxRequestCount          : " + profile.getActiveMdxRequestCount());
			
			out.println("  materializedSetTupleCount      : " + profile.getMaterializedSetTupleCount());
			
			out.println("  tidyMaterializedAxisTupleCount : " + profile.getTidyMaterializedAxisTupleCount());
			out.println("  internalTupleListCount         : " + profile.getInternalTupleListCount());
			out.println("  internalTupleListCountCJ       : " + profile.getInternalTupleListCountCJ());
			
			out.println("  tidyRowCount                   : " + profile.getTidyRowCount());
			out.println("  tidyColumnCount                : " + profile.getTidyColumnCount());
			out.println("  tidyCellCount                  : " + profile.getTidyCellCount());
			out.println("  tidyCellCountNE                : " + profile.getTidyCellCountNE());
			out.println("  cellCount                      : " + profile.getCellCount());
			
			out.println("  timeout (sec)                  : " + profile.getTimeoutS());
			
			out.println("  threadCount                    : " + profile.getCellThreadCount());
			out.println("  queueSize                      : " + profile.getCellQueueSize());
			out.println("  extraThreadCount               : " + profile.getExtraThreadCount());
			out.println("  extraQueueSize                 : " + profile.getExtraQueueSize());
			
			out.println("  neCjIndexCacheLimit            : " + profile.getNeCjIndexCacheLimit());
			
			out.println("  neCjParallelActivated          : " + profile.isNeCjParallelActivated());
			
			out.println("  neCjThreadCount                : " + profile.getNeCjThreadCount());
			out.println("  neCjMaxPrefetchedTuples        : " + profile.getNeCjMaxPrefetchedTuples());
			out.println("  neCjMaxPrefetchedQueueSize     : " + profile.getNeCjMaxPrefetchedQueueSize());
			out.println("  neCjMaxBatchCount              : " + profile.getNeCjMaxBatchCount());
			out.println("  neCjBatchSize                  : " + profile.getNeCjBatchSize());
		}
		
		List<OlapEngineMdxEvalProfileSelector> selectors = mdxConfiguration.getSelectors();
		
		// A null selector list prints no selector blocks; each selector pairs a profile name with
		// its expression.
		if (selectors != null)
		{
			for (OlapEngineMdxEvalProfileSelector selector : selectors)
			{
				out.println();
				out.println("selector            :");
				out.println();
				out.println(" profile            : " + selector.getProfileName());
				out.println(" for                : " + selector.getExpression());
			}
		}
	}
	
	public static void logBackupProperties(PrintStream out, IcCubeServerConfiguration serverConfiguration, boolean withTitle)
	{
		OlapEngineComponentConfiguration configuration = serverConfiguration.getOlapEngineConfiguration();
		OlapEngineBackupConfiguration backupConfiguration = configuration.getBackupConfiguration();
		
		if (withTitle)
		{
			out.println();
			out.println("-- Backup configuration -----");
			out.println();
		}
		
		out.println("              active : " + backupConfiguration.isActive());
		// The raw setting is followed by its byte size. getMaxFileSizeB returns -1 for no limit,
		// which is shown as "no limit" instead of being formatted.
		out.println("         maxFileSize : " + backupConfiguration.getMaxFileSize() + " (" + (backupConfiguration.getMaxFileSizeB() != -1 ? CdSizeUtils.format(backupConfiguration.getMaxFileSizeB()) : "no limit") + ")");
		out.println("     out buffer size : " + backupConfiguration.getOutBufferSize() + " (" + CdSizeUtils.format(backupConfiguration.getOutBufferSizeB()) + ")");
		out.println("      in buffer size : " + backupConfiguration.getInBufferSize() + " (" + CdSizeUtils.format(backupConfiguration.getInBufferSizeB()) + ")");
		
		// The compression block size is printed only when isCompressing is true.
		if (backupConfiguration.isCompressing())
		{
			out.println("          block size : " + CdSizeUtils.format(backupConfiguration.getCompressionBlockSizeB()));
		}
		
		out.println("         compression : " + backupConfiguration.getCompression());
		
		out.println("w/ partition history : " + backupConfiguration.isWithPartitionHistory());
		out.println("   w/ backup history : " + backupConfiguration.isServerWithBackupHistory());
	}
	
	private static void logServerProperties(PrintStream out, String serverId, IcCubeServerProperties properties)
	{
		out.println();
		out.println("-- Server properties -----");
		out.println();
		
		// Each pair holds the property name in fst and its value in snd, already in display order.
		List<CdPair<String, String>> ordered = properties.getOrderedProperties();
		
		// The padding width comes from the configured property names and the "id" label, so the id
		// row is padded to the same width. An id longer than that width is not truncated.
		int maxLen = "id".length();
		for (CdPair<String, String> p : ordered)
		{
			maxLen = Math.max(maxLen, p.fst.length());
		}
		
		// The server id is printed first, ahead of the configured properties.
		out.printf("  %" + maxLen + "s : %s%n", "id", serverId);
		
		for (CdPair<String, String> p : ordered)
		{
			out.printf("  %" + maxLen + "s : %s%n", p.fst, p.snd);
		}
	}
	
	static void logXmlaProperties(PrintStream out, IcCubeServerConfiguration serverConfiguration)
	{
		out.println();
		out.println("-- XMLA properties -----");
		out.println();
		
		IcCubeXmlaComponentConfiguration xmla = serverConfiguration.getXmlaConfiguration();
		
		// A null XMLA configuration means the component is disabled, and no HTTP details are
		// printed.
		if (xmla == null)
		{
			out.println(" NOT ENABLED ");
		}
		else
		{
			// The HTTP configuration is read separately and may itself be null, which gives "not
			// enabled" on every row.
			IcCubeHttpComponentConfiguration httpConfiguration = serverConfiguration.getHttpConfiguration();
			
			out.println(" HTTPS PORT : " + (httpConfiguration == null ? "not enabled" : httpConfiguration.getSslPortNumber()));
			out.println("  HTTP PORT : " + (httpConfiguration == null ? "not enabled" : httpConfiguration.getPortNumber()));
			// A null host name is reported as listening on all interfaces.
			out.println("  HTTP HOST : " + (httpConfiguration == null ? "not enabled" : (httpConfiguration.getHostName() == null ? "all interface(s)" : httpConfiguration.getHostName())));
			
			// The URL shows "not enabled" when HTTP is absent or the XMLA URL is empty; getHttpUrl
			// is called without a null check.
			out.println("   HTTP URL : " + (httpConfiguration == null || xmla.getHttpUrl().isEmpty() ? "not enabled" : xmla.getHttpUrl()));
		}
	}
	
	static void logReportingProperties(PrintStream out, IcCubeServerConfiguration serverConfiguration)
	{
		out.println();
		out.println("-- Reporting properties -----");
		out.println();
		
		OlapReportingComponentConfiguration configuration = serverConfiguration.getReportingConfiguration();
		
		// A null reporting configuration means the component is not enabled.
		if (configuration == null)
		{
			out.println(" NOT ENABLED");
		}
		else
		{
			List<String> urls = configuration.getUrls();
			
			for (String url : urls)
			{
				// Each URL gets its own row, and null or blank entries are shown as
				// "not-available".
				out.println("           URL : " + (CdStringUtils.isNullOrBlank(url) ? "not-available": url));
			}
			
			out.println(" configuration : " + configuration.getConfigurationType());
		}
	}
	
	static void logGviProperties(PrintStream out, IcCubeServerConfiguration serverConfiguration)
	{
		out.println();
		out.println("-- GVI (icCube Visualization/Dashboards) properties -----");
		out.println();
		
		GviComponentConfiguration configuration = serverConfiguration.getGviConfiguration();
		
		// A null GVI configuration means the component is not enabled; a null or blank URL is
		// shown as "not-available".
		if (configuration == null)
		{
			out.println(" NOT ENABLED");
		}
		else
		{
			out.println(" URL : " + (CdStringUtils.isNullOrBlank(configuration.getUrl()) ? "not-available": configuration.getUrl()));
		}
	}
	
	static void logUserDefinedProperties(PrintStream out, IcCubeServerConfiguration serverConfiguration)
	{
		out.println();
		out.println("-- User Defined Properties -----");
		out.println();
		
		OlapUserDefinedProperties configuration = serverConfiguration.getUserDefinedProperties();
		
		// The width is measured over all names first; with no properties, only the heading is
		// printed.
		int maxLen = 0;
		
		for (OlapUserDefinedProperty property : configuration.getProperties())
		{
			maxLen = Math.max(maxLen, property.getName().length());
		}
		
		for (OlapUserDefinedProperty property : configuration.getProperties())
		{
			// Values are formatted with %s, so a null value appears as "null".
			out.printf("  %" + maxLen + "s : %s%n", property.getName(), property.getValue());
		}
	}
}
