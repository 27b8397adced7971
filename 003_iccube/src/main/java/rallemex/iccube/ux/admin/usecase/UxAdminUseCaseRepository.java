package rallemex.iccube.ux.admin.usecase;

import rallemex.iccube.ux.admin.queries.alerts.UxAlertsQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxCreateAlertQueryMeta;
import rallemex.iccube.ux.admin.queries.configuration.file.UxServerConfFileQueryMeta;
import rallemex.iccube.ux.admin.queries.configuration.properties.UxServerConfQueryMeta;
import rallemex.iccube.ux.admin.queries.dashboards.UxDashboardsTableQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsQueryMeta;
import rallemex.iccube.ux.admin.queries.init.UxAdminHomeQueryMeta;
import rallemex.iccube.ux.admin.queries.plugins.UxPluginsQueryMeta;
import rallemex.iccube.ux.admin.queries.restapi.UxRestApiConsoleQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxCreateRoleQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxRolesQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.ai.UxAIDiscussionsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.ai.UxAIServerConfQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.ai.UxAIServerStatusQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.announcement.UxSystemAnnouncementQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.audit.UxAuditFilesQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.cache.UxResultCacheQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxLogFilesQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxLoggersQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.mcp.UxMCPServerStatusQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.perms.UxAllPermsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.perms.UxPermsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.printing.UxPrintJobsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.printing.UxPrintServerStatusQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.sessions.UxSessionsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.status.UxServerStatusQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxCreateSchemaScheduleQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxSchemasScheduleQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxInvalidSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxLoadedSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxLoadingSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxUnloadedSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.backup.UxBackupsQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxOfflinesQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxCreateTenantQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxTenantsQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxCreateUserQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxUsersQueryMeta;
import rallemex.iccube.ux.admin.queries.configuration.file.UxServerConfFileType;
import rallemex.iccube.ux.admin.queries.configuration.properties.UxServerConfType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.usecase.repository.UxUseCaseRepository;

/**
 * Use cases of the admin console. The use cases of one entity (a schema, a role, a file...) are
 * built by their query meta and are not registered here.
 */
public class UxAdminUseCaseRepository extends UxUseCaseRepository {

    public UxAdminUseCaseRepository(UxQueryContext queryContext) {
        super(queryContext);

        register(UxAdminUseCaseName.AdminHome, UxAdminHomeQueryMeta.AdminHome);
        register(UxAdminUseCaseName.LoadedSchemas, UxLoadedSchemasQueryMeta.LoadedSchemas);
        register(UxAdminUseCaseName.UnloadedSchemas, UxUnloadedSchemasQueryMeta.UnloadedSchemas);
        register(UxAdminUseCaseName.LoadingSchemas, UxLoadingSchemasQueryMeta.LoadingSchemas);
        register(UxAdminUseCaseName.InvalidSchemas, UxInvalidSchemasQueryMeta.InvalidSchemas);
        register(UxAdminUseCaseName.Backups, UxBackupsQueryMeta.Backups);
        register(UxAdminUseCaseName.Offlines, UxOfflinesQueryMeta.Offlines);
        register(UxAdminUseCaseName.SchemasSchedule, UxSchemasScheduleQueryMeta.SchemasSchedule);
        register(UxAdminUseCaseName.Alerts, UxAlertsQueryMeta.Alerts);
        register(UxAdminUseCaseName.Users, UxUsersQueryMeta.Users);
        register(UxAdminUseCaseName.Roles, UxRolesQueryMeta.Roles);
        register(UxAdminUseCaseName.Tenants, UxTenantsQueryMeta.Tenants);
        register(UxAdminUseCaseName.Docs, UxDocsQueryMeta.Docs);
        register(UxAdminUseCaseName.DashboardsTable, UxDashboardsTableQueryMeta.DashboardsTable);
        register(UxAdminUseCaseName.AllPerms, UxAllPermsQueryMeta.AllPerms);
        register(UxAdminUseCaseName.Perms, UxPermsQueryMeta.Perms);
        register(UxAdminUseCaseName.Requests, UxRequestsQueryMeta.Requests);
        register(UxAdminUseCaseName.Sessions, UxSessionsQueryMeta.Sessions);
        register(UxAdminUseCaseName.SystemAnnouncement, UxSystemAnnouncementQueryMeta.SystemAnnouncement);
        register(UxAdminUseCaseName.ServerStatus, UxServerStatusQueryMeta.ServerStatus);
        register(UxAdminUseCaseName.ResultCache, UxResultCacheQueryMeta.ResultCache);
        register(UxAdminUseCaseName.AuditFiles, UxAuditFilesQueryMeta.AuditFiles);
        register(UxAdminUseCaseName.LogFiles, UxLogFilesQueryMeta.LogFiles);
        register(UxAdminUseCaseName.Loggers, UxLoggersQueryMeta.Loggers);
        register(UxAdminUseCaseName.Plugins, UxPluginsQueryMeta.Plugins);
        register(UxAdminUseCaseName.PrintJobs, UxPrintJobsQueryMeta.PrintJobs);
        register(UxAdminUseCaseName.PrintServerStatus, UxPrintServerStatusQueryMeta.PrintServerStatus);
        register(UxAdminUseCaseName.AIDiscussions, UxAIDiscussionsQueryMeta.AIDiscussions);
        register(UxAdminUseCaseName.AIServerConf, UxAIServerConfQueryMeta.AIServerConf);
        register(UxAdminUseCaseName.AIServerStatus, UxAIServerStatusQueryMeta.AIServerStatus);
        register(UxAdminUseCaseName.MCPServerStatus, UxMCPServerStatusQueryMeta.MCPServerStatus);
        register(UxAdminUseCaseName.RestApiConsole, UxRestApiConsoleQueryMeta.RestApiConsole);

        // Create use cases are reached from their listing and are not listed themselves.
        registerU(UxAdminUseCaseName.CreateSchemaSchedule, UxCreateSchemaScheduleQueryMeta.CreateSchemaSchedule);
        registerU(UxAdminUseCaseName.CreateAlert, UxCreateAlertQueryMeta.CreateAlert);
        registerU(UxAdminUseCaseName.CreateUser, UxCreateUserQueryMeta.CreateUser);
        registerU(UxAdminUseCaseName.CreateRole, UxCreateRoleQueryMeta.CreateRole);
        registerU(UxAdminUseCaseName.CreateTenant, UxCreateTenantQueryMeta.CreateTenant);

        // One use case per server configuration page, all served by the ServerConf query with the
        // page name as parameter; the Unknown page is found by id only.
        registerServerConf(queryContext, UxAdminUseCaseName.ServerConfCluster, UxServerConfType.Cluster);
        registerServerConf(queryContext, UxAdminUseCaseName.ServerConfDirectories, UxServerConfType.Directories);
        registerServerConf(queryContext, UxAdminUseCaseName.ServerConfJavaProperties, UxServerConfType.JavaProperties);
        registerServerConf(queryContext, UxAdminUseCaseName.ServerConfLicense, UxServerConfType.License);
        registerServerConf(queryContext, UxAdminUseCaseName.ServerConfNetworkInterfaces, UxServerConfType.NetworkInterfaces);
        registerServerConf(queryContext, UxAdminUseCaseName.ServerConfOlapProperties, UxServerConfType.OlapProperties);
        registerServerConf(queryContext, UxAdminUseCaseName.ServerConfServerProperties, UxServerConfType.ServerProperties);
        registerServerConf(queryContext, UxAdminUseCaseName.ServerConfUserDefinedProperties, UxServerConfType.UserDefinedProperties);
        registerServerConf(queryContext, UxAdminUseCaseName.ServerConfVersion, UxServerConfType.Version);
        registerHIDDEN(UxAdminUseCaseName.ServerConfUnknown, UxServerConfQueryMeta.ServerConf,
                UxServerConfQueryMeta.ServerConf.createQueryUrl(UxServerConfType.Unknown), null);

        // Same for the configuration files.
        register(UxAdminUseCaseName.ServerConfFile, UxServerConfFileQueryMeta.ServerConfFile,
                UxServerConfFileQueryMeta.ServerConfFile.createQueryUrl(UxServerConfFileType.Conf),
                UxServerConfFileQueryMeta.ServerConfFile.createActions(queryContext, UxServerConfFileType.Conf));
        register(UxAdminUseCaseName.ServerConfNotifsFile, UxServerConfFileQueryMeta.ServerConfFile,
                UxServerConfFileQueryMeta.ServerConfFile.createQueryUrl(UxServerConfFileType.ConfNotifs),
                UxServerConfFileQueryMeta.ServerConfFile.createActions(queryContext, UxServerConfFileType.ConfNotifs));
        registerHIDDEN(UxAdminUseCaseName.ServerConfFileUnknown, UxServerConfFileQueryMeta.ServerConfFile,
                UxServerConfFileQueryMeta.ServerConfFile.createQueryUrl(UxServerConfFileType.Unknown), null);
    }

    private void registerServerConf(UxQueryContext queryContext, UxAdminUseCaseName id, UxServerConfType type) {
        register(id, UxServerConfQueryMeta.ServerConf, UxServerConfQueryMeta.ServerConf.createQueryUrl(type),
                UxServerConfQueryMeta.ServerConf.createActions(queryContext, type));
    }

    @Override
    protected String getType() {
        return "admin";
    }
}
