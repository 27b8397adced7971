/*
 * Startup helpers for logging and schemas. configureLog4J settles the log directory system
 * property, defaulting it to a log folder under the data directory, before loading the Log4j XML
 * file; getLogDirectory reads that property back. setUpLoadOnStartupSchemas starts a background
 * thread that loads every load-on-startup schema, first for the default context and then, in
 * multi-tenant mode, for each tenant. Each schema is restored from its latest valid backup, or
 * loaded from its factory file when there is none.
 */
package rallemex.iccube.embedded;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.utils.CdLog4jUtils;
import rallemex.iccube.cluster.master.backup.save.M_BackupManager;
import rallemex.iccube.cluster.master.backup.save.M_BackupManagerContainer;
import rallemex.iccube.cluster.shared.backup.S_RestoreMode;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.gwt.base.shared.comm.request.GwtQuery;
import rallemex.iccube.gwt.base.shared.model.GwtInfo;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtLoadSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtRestoreSchemaQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLifeCycleReply;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtSchemaLoadStatus;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.tenants.OlapTenantDefinition;
import rallemex.iccube.tenants.OlapTenantManager;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public abstract class IcCubeEngineHelper {

  /**
   * A value already set for the property, for example with -D on the command line, wins, and the
   * data directory is then not used. The log directory is validated through the VFS only in the
   * default case.
   */
  public static void configureLog4J(OlapDirectories directories,
                                    File log4JXmlFile) throws IOException {
    String icCubeLogDirectory = getLogDirectoryValue();
    if (icCubeLogDirectory == null) {
      File applicationDirectory = directories.getDataDirectory__();
      File logDirectory = new File(applicationDirectory, "log");

      CdVFileSystem vfs = directories.getVfs();
      vfs.validateDirectoryOnStartup(new File(applicationDirectory, "log"));

      icCubeLogDirectory = logDirectory.getAbsolutePath();
      // Set before CdLog4jUtils.configure runs, so the property already exists while the XML file
      // is loaded and later getLogDirectoryValue calls return the same path.
      System.setProperty("icCube.logDirectory", icCubeLogDirectory);
    }


    CdLog4jUtils.configure(log4JXmlFile.getAbsolutePath());
  }


  public static String getLogDirectoryValue() {
    return System.getProperty("icCube.logDirectory");
  }

  @Nullable
  public static File getLogDirectory() {
    String value = getLogDirectoryValue();
    if (value == null) {
      return null;
    }
    File file = new File(value);

    return file.isDirectory() ? file :null;
  }

  /**
   * Returns at once, because loading runs on a separate thread named load-schema-on-startup.
   * Callers cannot assume any schema is loaded when this returns.
   */
  public static void setUpLoadOnStartupSchemas(IcCubeEngine icCubeEngine,
                                               OlapEngineComponent olapEngine) {

    new Thread(new Runnable() {

      @Override
      public void run() {
        performSetupLoadOnStartupSchemas(icCubeEngine, olapEngine);
      }

    }, "load-schema-on-startup").start();
  }

  private static void performSetupLoadOnStartupSchemas(final IcCubeEngine icCubeEngine,
                                                       final OlapEngineComponent olapEngine) {

    OlapLoggers.CHECKPOINTS.info("[ic3] load on startup schemas");

    OlapEngineApplicationContext appContext = icCubeEngine.getOlapEngineApplicationContext();
    OlapRuntimeContext runtimeContext = OlapRuntimeContext.create(appContext);

    // Schemas of the default context load first. Tenants follow one by one, each with its own
    // runtime context built from the tenant's name and directory.
    doPerformSetupLoadOnStartupSchemas(icCubeEngine, olapEngine, runtimeContext);

    if (appContext.isWithMultiTenant()) {
      OlapTenantManager tenants = icCubeEngine.getTenantManager();
      for (OlapTenantDefinition tenantDefinition : tenants.getTenantDefinitions()) {
        OlapTenant tenant = new OlapTenant(tenantDefinition.getName(), tenantDefinition.getDirectory());
        OlapRuntimeContext tenantRuntimeContext = OlapRuntimeContext.create(appContext, tenant);

        doPerformSetupLoadOnStartupSchemas(icCubeEngine, olapEngine, tenantRuntimeContext);
      }
    }
  }

  /**
   * Errors never leave this method. A failure on one schema is logged and the next schema is still
   * visited. A failure of the iteration itself is caught by the outer handler and ends loading for
   * this context only.
   */
  private static void doPerformSetupLoadOnStartupSchemas(final IcCubeEngine icCubeEngine,
                                                         final OlapEngineComponent olapEngine,
                                                         OlapRuntimeContext runtimeContext) {

    final OlapTenant tenant = runtimeContext.getTenant();
    final String tenantInfo = OlapTenant.info(runtimeContext.getTenant());

    try {
      OlapLoggers.SCHEMA.info("[startup]%s loading all schemas".formatted(tenantInfo));

      olapEngine.foreachSchemaFactoryInfo(runtimeContext, info -> {

        // Null entries and schemas not flagged load-on-startup are skipped, but still return true.
        if (info != null && info.isLoadOnStartup()) {
          File factoryFile = info.getFile();
          String factoryShortFileName = factoryFile.getName();
          String factoryFileAbsolutePath = factoryFile.getAbsolutePath();
          String schemaName = info.getName();

          try {

            M_BackupManagerContainer backups = icCubeEngine.getBackupManager();
            M_BackupManager backupManager = backups.getOrCreateBackupManager(runtimeContext);
            final GwtQuery gwtQuery;
            // A non-null timestamp from this context's backup manager selects a FULL restore. Null
            // means there is no valid backup, so the schema is loaded from its factory file.
            final String timestamp = backupManager.getLatestValidBackup(schemaName);

            if (timestamp != null) {
              OlapLoggers.SCHEMA.info("[startup]%s restoring schema [%s] from backup [%s]".formatted(
                  tenantInfo, schemaName, timestamp));
              OlapLoggers.CHECKPOINTS.info("[ic3] restoring schema [%s] from backup [%s] [tenant:%s]".formatted(
                  schemaName, timestamp, tenantInfo));

              gwtQuery = new GwtRestoreSchemaQuery(
                  factoryShortFileName,
                  factoryFileAbsolutePath,
                  info.getName(),
                  timestamp,
                  S_RestoreMode.FULL.name());
            } else {
              OlapLoggers.SCHEMA.info("[startup]%s loading schema [%s]".formatted(tenantInfo, factoryFileAbsolutePath));
              OlapLoggers.CHECKPOINTS.info("[ic3] loading schema [%s] [tenant:%s]".formatted(factoryFileAbsolutePath, tenantInfo));
              gwtQuery = new GwtLoadSchemaQuery(factoryShortFileName, factoryFileAbsolutePath);
            }

            // Blocks until the engine replies, so the schemas of one context load strictly in
            // sequence. A reply that is not a GwtSchemaLifeCycleReply fails the cast and lands in
            // the catch below.
            GwtInfo response = icCubeEngine.submitAndWaitGwtRequestEx(gwtQuery, tenant);
            GwtSchemaLifeCycleReply reply = (GwtSchemaLifeCycleReply) response;
            GwtSchemaLoadStatus status = reply.getStatus();

            // Any status other than LOADED is logged as an error and does not stop the loop.
            if (status != GwtSchemaLoadStatus.LOADED) {
              OlapLoggers.SCHEMA.error("[startup]%s schema [%s] not loaded [%s]".formatted(
                  tenantInfo, factoryShortFileName, status));
            }
          } catch (Exception ex) {
            OlapLoggers.SCHEMA.error("[startup]%s schema [%s] not loaded because of unexpected error."
                .formatted(tenantInfo, factoryShortFileName), ex);
          }
        }

        return true;
      });

      OlapLoggers.SCHEMA.info("[startup]" + tenantInfo + " loading all schemas done");
    } catch (Exception ex) {
      OlapLoggers.SCHEMA.warn("[startup]%s load all schemas unexpected error".formatted(tenantInfo), ex);
    }
  }
}
