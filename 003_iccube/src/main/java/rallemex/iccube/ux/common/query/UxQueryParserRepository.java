/*
 * Maps each console query name to the parser object that serves it, filling one shared table once
 * and then answering lookups from it. When the class is first used, the static block reads a long
 * list of static meta instances and passes each to register. register asks the meta for its own
 * queryName() and stores the meta under that key. lookupParser then returns the stored meta for a
 * name, or null when nothing was stored under it, and queryNames exposes the keys of the same
 * table. Callers need no setup call, because the JVM runs every registration before either public
 * method's body runs.
 */
package rallemex.iccube.ux.common.query;

import rallemex.iccube.ux.admin.queries.alerts.UxAlertQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxAlertsFileQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxAlertsQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxCreateAlertQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxDeleteAlertQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxDeleteAlertsQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxDisableAlertQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxDisableAlertsQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxDownloadAlertsFileQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxDuplicateAlertQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxEnableAlertQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxEnableAlertsQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxRunNowAlertQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxRunNowAlertsQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxSaveAlertQueryMeta;
import rallemex.iccube.ux.admin.queries.alerts.UxSaveAlertsFileQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.configuration.file.UxDownloadServerConfFileQueryMeta;
import rallemex.iccube.ux.admin.queries.configuration.file.UxServerConfFileQueryMeta;
import rallemex.iccube.ux.admin.queries.configuration.properties.UxServerConfQueryMeta;
import rallemex.iccube.ux.admin.queries.dashboards.UxDashboardsDeleteAllBackupsQueryMeta;
import rallemex.iccube.ux.admin.queries.dashboards.UxDashboardsDeleteQueryMeta;
import rallemex.iccube.ux.admin.queries.dashboards.UxDashboardsInstallVersionQueryMeta;
import rallemex.iccube.ux.admin.queries.dashboards.UxDashboardsRestoreBackupQueryMeta;
import rallemex.iccube.ux.admin.queries.dashboards.UxDashboardsTableQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsAddQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsAllSharingsQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsDeleteQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsDetailsQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsDownloadQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsFileContentQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsMoveQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsOpenUrlQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsRenameQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsSaveFileContentQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsSaveSharingsQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.UxDocsSharingsQueryMeta;
import rallemex.iccube.ux.admin.queries.docs.restapi.UxDocsListGizmosQueryMeta;
import rallemex.iccube.ux.admin.queries.init.UxAdminHomeQueryMeta;
import rallemex.iccube.ux.admin.queries.plugins.UxPluginQueryMeta;
import rallemex.iccube.ux.admin.queries.plugins.UxPluginsQueryMeta;
import rallemex.iccube.ux.admin.queries.reporting.printing.UxReportingPrintReportQueryMeta;
import rallemex.iccube.ux.admin.queries.restapi.UxRestApiConsoleExecuteQueryMeta;
import rallemex.iccube.ux.admin.queries.restapi.UxRestApiConsoleQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxCreateRoleQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxDeleteRoleQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxDownloadRolesFileQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxRoleQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxRolesFileQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxRolesQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxSaveRoleQueryMeta;
import rallemex.iccube.ux.admin.queries.roles.UxSaveRolesFileQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.ai.UxAIDiscussionsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.ai.UxAIServerConfQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.ai.UxAIServerLogsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.ai.UxAIServerStatusQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.announcement.UxSaveSystemAnnouncementQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.announcement.UxSystemAnnouncementQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.audit.UxAuditFileQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.audit.UxAuditFilesQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.audit.UxDownloadAuditFileQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.audit.UxDownloadAuditFilesQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.cache.UxClearAuthServiceExternalDataQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.cache.UxClearResultCacheQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.cache.UxResultCacheQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxDownloadLogFileQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxDownloadLogFilesQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxLogFileQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxLogFilesQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxLoggersQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxRestoreLogLevelsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.logs.UxSaveLogLevelQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.mcp.UxMCPServerCreateTokenQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.mcp.UxMCPServerStatusQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.perms.UxAllPermsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.perms.UxDeleteAllPermsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.perms.UxDeletePermsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.perms.UxPermsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.printing.UxPrintJobsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.printing.UxPrintServerRestartQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.printing.UxPrintServerStatusQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxCancelAllRequestsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxCancelRequestExQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxCancelRequestQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxClearAllRequestsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxEditRequestMdxQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestProgressContinuationQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestProgressInfoQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.request.UxRequestsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.sessions.UxSessionLogoutQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.sessions.UxSessionsLogoutQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.sessions.UxSessionsQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.status.UxPerformGcQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.status.UxResetOomQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.status.UxServerStatusQueryMeta;
import rallemex.iccube.ux.admin.queries.runtime.status.UxThreadDumpQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxCreateSchemaScheduleQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxDeleteSchemaScheduleQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxDownloadSchemasScheduleFileQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxSaveSchemaScheduleQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxSaveSchemasScheduleFileQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxSchemaScheduleQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxSchemasScheduleFileQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.UxSchemasScheduleQueryMeta;
import rallemex.iccube.ux.admin.queries.scheduler.common.UxCronQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxAISchemaInfoQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxDeleteSchemaFileQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxDownloadSchemaFileQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxDownloadSchemaStatsFileQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxDumpSchemaIndexQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxInvalidSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxListSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxLoadedSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxLoadingSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxRefreshSchemaStatsQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxSaveSchemaFileQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaFileQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaInfoQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxSchemaStatsFileQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.UxUnloadedSchemasQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.backup.UxBackupInfoQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.backup.UxBackupsQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.backup.UxCleanAllBackupsQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.backup.UxDeleteBackupQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.backup.UxDeleteBackupsQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.backup.UxDownloadBackupQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.facts.UxLoadMeasureGroupQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxLoadSchemaCreateOfflineQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxLoadSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxRestoreBackupQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxRestoreOfflineQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxSchemaCreateOfflineQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.lifecycle.UxUnloadSchemaQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxDeleteOfflineQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxDownloadOfflineQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxOfflineInfoQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.offline.UxOfflinesQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.partition.UxLoadPartitionsQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.partition.UxPartitionsQueryMeta;
import rallemex.iccube.ux.admin.queries.schema.partition.UxUnloadPartitionsQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxCreateTenantQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxDeleteTenantQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxRepairTenantHomeDirectoryQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxSaveTenantQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxSaveTenantsFileQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxSetupTenantHomeDirectoryQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxTenantQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxTenantsFileQueryMeta;
import rallemex.iccube.ux.admin.queries.tenants.UxTenantsQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxCreateUserQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxDeleteUserPhotoQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxDeleteUserQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxDownloadUsersFileQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxSaveUserQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxSaveUsersFileQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxUserPhotoQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxUserQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxUsersFileQueryMeta;
import rallemex.iccube.ux.admin.queries.users.UxUsersQueryMeta;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionQueryMeta;
import rallemex.iccube.ux.builder.queries.UxDeleteSchemaEntitiesQueryMeta;
import rallemex.iccube.ux.builder.queries.colors.UxSaveSchemaColorsQueryMeta;
import rallemex.iccube.ux.builder.queries.colors.UxSchemaColorsQueryMeta;
import rallemex.iccube.ux.builder.queries.cube.UxCreateCubeQueryMeta;
import rallemex.iccube.ux.builder.queries.cube.UxCubeQueryMeta;
import rallemex.iccube.ux.builder.queries.cube.UxDeleteCubeQueryMeta;
import rallemex.iccube.ux.builder.queries.cube.UxSaveCubeExQueryMeta;
import rallemex.iccube.ux.builder.queries.cube.UxSaveCubeQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxCreateSchemaDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxDataSourcesQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxDeleteDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxDuplicateDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxExecDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxJdbcDataSourceAdvPropsQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxRefreshDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxRefreshDataSourcesQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.UxSaveDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.conn.UxTestDataSourceConnectionExQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.conn.UxTestDataSourceConnectionQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.create.UxCreateDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.create.UxSaveDataSourceWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.create.UxValidateDataSourceWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.discoverds.UxDiscoverDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.switch_.UxSwitchDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.UxDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.UxDataTablesQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.UxDeleteDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.UxDeleteDataTablesNotUsedQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.UxDuplicateTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.UxRefreshDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.UxSaveDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.analyse.UxTableAnalyseExQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.analyse.UxTableAnalyseQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTableBrowseExQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTableBrowseQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.browse.UxTablePageQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.create.UxCreateDataTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.create.UxSaveDataTableWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.create.UxValidateDataTableWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.create.discover.UxDiscoverDataTablesQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.export.UxExportTableCSVQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.export.UxExportTableXLSQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.process.UxProcessTableQueryMeta;
import rallemex.iccube.ux.builder.queries.datatable.switch_.UxSwitchTableQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxDataViewQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxDataViewsQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxDeleteDataViewQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxDeleteDataViewsNotUsedQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxRefreshDataViewColumnsQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.UxSaveDataViewQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.create.UxCreateDataViewQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.create.UxSaveDataViewWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.create.UxValidateDataViewWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxBrowseSchemaDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxCreateDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxDeleteDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionBrowseQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxDuplicateDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxPreviewDynamicHierarchiesQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxSaveDimensionQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxSaveDimensionWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.dimension.UxValidateCreateDimensionWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxDeleteMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxDownloadLinksOverviewQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxFactsLinksOverviewQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxMeasureGroupsQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxMoveMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.UxSaveMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.create.UxCreateMeasureGroupQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.create.UxSaveMeasureGroupWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.facts.create.UxValidateMeasureGroupWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.fs.UxFileChooserQueryMeta;
import rallemex.iccube.ux.builder.queries.hierarchy.UxCreateHierarchyQueryMeta;
import rallemex.iccube.ux.builder.queries.hierarchy.UxDeleteHierarchyQueryMeta;
import rallemex.iccube.ux.builder.queries.hierarchy.UxHierarchyQueryMeta;
import rallemex.iccube.ux.builder.queries.hierarchy.UxSaveHierarchyExQueryMeta;
import rallemex.iccube.ux.builder.queries.hierarchy.UxSaveHierarchyQueryMeta;
import rallemex.iccube.ux.builder.queries.hierarchy.UxSaveHierarchyWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.hierarchy.UxValidateCreateHierarchyWizardQueryMeta;
import rallemex.iccube.ux.builder.queries.image.UxImageQueryMeta;
import rallemex.iccube.ux.builder.queries.init.UxBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.queries.init.UxSchemaBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxCreateLevelQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxDeleteLevelQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxLevelQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxMoveLevelDownQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxMoveLevelUpQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxSaveLevelExQueryMeta;
import rallemex.iccube.ux.builder.queries.level.UxSaveLevelQueryMeta;
import rallemex.iccube.ux.builder.queries.localization.UxDownloadSchemaLocalizationQueryMeta;
import rallemex.iccube.ux.builder.queries.localization.UxSaveSchemaLocalizationQueryMeta;
import rallemex.iccube.ux.builder.queries.localization.UxSchemaLocalizationQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxCreateMeasureQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxDeleteMeasureQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxMeasureQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxMeasuresQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxSaveMeasureExQueryMeta;
import rallemex.iccube.ux.builder.queries.measures.UxSaveMeasureQueryMeta;
import rallemex.iccube.ux.builder.queries.perspective.UxCreatePerspectiveQueryMeta;
import rallemex.iccube.ux.builder.queries.perspective.UxDeletePerspectiveQueryMeta;
import rallemex.iccube.ux.builder.queries.perspective.UxPerspectiveQueryMeta;
import rallemex.iccube.ux.builder.queries.perspective.UxPerspectivesQueryMeta;
import rallemex.iccube.ux.builder.queries.perspective.UxSavePerspectiveQueryMeta;
import rallemex.iccube.ux.builder.queries.revdirectories.UxBuilderRestoreRevDirectoryQueryMeta;
import rallemex.iccube.ux.builder.queries.revdirectories.UxBuilderRevDirectoriesQueryMeta;
import rallemex.iccube.ux.builder.queries.revdirectories.UxBuilderRevDirectoryQueryMeta;
import rallemex.iccube.ux.builder.queries.revisions.UxBookmarkSchemaDefRevisionQueryMeta;
import rallemex.iccube.ux.builder.queries.revisions.UxDownloadSchemaDefRevisionQueryMeta;
import rallemex.iccube.ux.builder.queries.revisions.UxRestoreSchemaDefRevisionQueryMeta;
import rallemex.iccube.ux.builder.queries.revisions.UxSchemaDefRevisionQueryMeta;
import rallemex.iccube.ux.builder.queries.revisions.UxSchemaDefRevisionsQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxBookmarkSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxBuilderRefreshCacheQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxCreateSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxDeleteSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxDeployAndLoadSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxDeploySchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxDownloadSchemaDefFileQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxDuplicateSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSaveSchemaDefFileQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSaveSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSaveSchemaPropsQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDefFileQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDefsCacheQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDefsQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaDeploymentQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSchemaPropsQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxSearchSchemaDefsQueryMeta;
import rallemex.iccube.ux.builder.queries.schema.UxValidateSchemaDefQueryMeta;
import rallemex.iccube.ux.builder.queries.script.UxSaveSchemaScriptQueryMeta;
import rallemex.iccube.ux.builder.queries.script.UxSchemaScriptQueryMeta;
import rallemex.iccube.ux.builder.queries.semanticlayer.UxSemanticLayerQueryMeta;
import rallemex.iccube.ux.builder.queries.structure.UxStructureOverviewQueryMeta;
import rallemex.iccube.ux.builder.queries.tabulardata.UxBrowseTabularDataQueryMeta;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataQueryMeta;
import rallemex.iccube.ux.builder.queries.type.UxBuilderTypeDefQueryMeta;
import rallemex.iccube.ux.builder.queries.wizard.UxBuilderWizardQueryMeta;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.console.queries.init.UxConsoleHomeQueryMeta;
import rallemex.iccube.ux.console.queries.init.UxConsoleInitDataQueryMeta;
import rallemex.iccube.ux.console.queries.init.UxConsoleUserInfoQueryMeta;
import rallemex.iccube.ux.console.queries.lix.UxRegisterLixQueryMeta;
import rallemex.iccube.ux.console.queries.logout.UxLogoutQueryMeta;
import rallemex.iccube.ux.console.queries.profile.UxDeleteUserProfilePhotoQueryMeta;
import rallemex.iccube.ux.console.queries.profile.UxSaveUserProfileQueryMeta;
import rallemex.iccube.ux.console.queries.profile.UxUserProfileQueryMeta;
import rallemex.iccube.ux.console.queries.search.UxSearchSuggestionsQueryMeta;
import rallemex.iccube.ux.console.queries.tenant.UxSetTenantQueryMeta;
import rallemex.iccube.ux.console.queries.unknown.UxUnknownQueryMeta;
import rallemex.iccube.ux.console.queries.upload.UxUploadFileQueryMeta;
import rallemex.iccube.ux.gvi.UxReportingCubeNamesQueryMeta;
import rallemex.iccube.ux.gvi.UxReportingJdbcDataSourceNamesQueryMeta;
import rallemex.iccube.ux.gvi.UxReportingLocalesQueryMeta;
import rallemex.iccube.ux.gvi.UxReportingMdxCompletionQueryMeta;
import rallemex.iccube.ux.gvi.UxReportingMdxMetaInfoQueryMeta;
import rallemex.iccube.ux.gvi.UxReportingSchemaNamesQueryMeta;
import rallemex.iccube.ux.gvi.UxReportingUserPhotoQueryMeta;
import rallemex.iccube.ux.mdx.queries.browser.UxBrowseSchemaQueryMeta;
import rallemex.iccube.ux.mdx.queries.completion.UxMdxCompletionQueryMeta;
import rallemex.iccube.ux.mdx.queries.debug.UxBrowseMdxDebugDetailsQueryMeta;
import rallemex.iccube.ux.mdx.queries.debug.UxBrowseMdxDebugQueryMeta;
import rallemex.iccube.ux.mdx.queries.discover.UxDiscoverSchemaQueryMeta;
import rallemex.iccube.ux.mdx.queries.init.UxMdxConsoleHomeQueryMeta;
import rallemex.iccube.ux.mdx.queries.riskpro.UxCreateAndLoadSolveQueryMeta;
import rallemex.iccube.ux.mdx.queries.tidyExecute.UxTidyExecuteMdxScriptQueryMeta;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Holds nothing but static state. It is abstract and has only a private constructor, so it can
 * never be instantiated and no class outside it can extend it. The one map below is therefore its
 * whole state, shared by all code that loads this class through the same class loader.
 */
public abstract class UxQueryParserRepository {
  /**
   * Keyed by whatever each meta returns from queryName(), never by the Java field or class that
   * holds the meta. Only the private register overloads write to it, and they are reached only
   * from the static block, so once initialization ends this class only reads the map. Keys are
   * matched through QueryName's equals and hashCode. HashMap keeps no insertion order, so the
   * order of the register lines below has no effect on iteration over queryNames().
   */
  private static final Map<UxConsoleConstants.QueryName, UxQueryParser> queryFactories = new HashMap<>();

  /**
   * Private, so no code outside this class can create an instance or a subclass. It is never
   * called here either, so all use goes through the static methods.
   */
  private UxQueryParserRepository() {
  }

  static {
    // Runs once per class loader, when the JVM initializes this class; the first call to
    // lookupParser or queryNames triggers it. Reading each meta field also initializes that meta's
    // own class first, so this block loads every listed meta class up front, in line order. If any
    // of these fields were null here, meta.queryName() would throw NullPointerException and
    // initialization would end with ExceptionInInitializerError. Every later use of this class
    // would then fail with NoClassDefFoundError, which breaks all lookups rather than just the one
    // query.
    register(UxAdminHomeQueryMeta.AdminHome);
    // Suppose the static initializer of any meta listed here called lookupParser or queryNames. On
    // this same thread it would not block but would re-enter this partly initialized class and see
    // only the entries already put. Names registered further down would then come back null from
    // lookupParser or be missing from the key set.
    register(UxAIDiscussionsQueryMeta.AIDiscussions);
    register(UxAISchemaInfoQueryMeta.AISchemaInfo);
    register(UxAIServerConfQueryMeta.AIServerConf);
    register(UxAIServerLogsQueryMeta.AIServerLogs);
    register(UxAIServerStatusQueryMeta.AIServerStatus);
    register(UxAlertQueryMeta.Alert);
    register(UxAlertsFileQueryMeta.AlertsFile);
    register(UxAlertsQueryMeta.Alerts);
    register(UxAllPermsQueryMeta.AllPerms);
    register(UxAuditFileQueryMeta.AuditFile);
    register(UxAuditFilesQueryMeta.AuditFiles);
    register(UxBackupInfoQueryMeta.BackupInfo);
    register(UxBackupsQueryMeta.Backups);
    register(UxBookmarkSchemaDefQueryMeta.BookmarkSchemaDef);
    register(UxBookmarkSchemaDefRevisionQueryMeta.BookmarkSchemaDefRevision);
    register(UxBrowseMdxDebugQueryMeta.BrowseMdxDebug);
    register(UxBrowseMdxDebugDetailsQueryMeta.BrowseMdxDebugDetails);
    register(UxBrowseSchemaQueryMeta.BrowseSchema);
    register(UxBrowseSchemaDimensionQueryMeta.BrowseSchemaDimension);
    register(UxBrowseTabularDataQueryMeta.BrowseTabularData);
    register(UxBuilderHomeQueryMeta.BuilderHome);
    // Unlike most lines, the field name here does not match its class name. That has no effect on
    // the key, because register always files a meta under the value its queryName() returns,
    // whatever the field or class is called.
    register(UxSchemaBuilderHomeQueryMeta.BuilderHomeS);
    register(UxBuilderRefreshCacheQueryMeta.BuilderRefreshCache);
    register(UxBuilderTypeDefQueryMeta.BuilderTypeDef);
    register(UxBuilderRestoreRevDirectoryQueryMeta.BuilderRestoreRevDirectory);
    register(UxBuilderRevDirectoriesQueryMeta.BuilderRevDirectories);
    register(UxBuilderRevDirectoryQueryMeta.BuilderRevDirectory);
    register(UxBuilderWizardQueryMeta.BuilderWizard);
    register(UxCancelAllRequestsQueryMeta.CancelAllRequests);
    register(UxCancelRequestQueryMeta.CancelRequest);
    // CancelRequestEx, like the other Ex variants below such as SaveCubeEx, SaveLevelEx and
    // TableBrowseEx, is a separate meta object passed in its own call. It gets its own entry as
    // long as its queryName() differs from the base query's. Removing the line for the base query
    // then leaves the Ex lookup working, and the reverse holds too.
    register(UxCancelRequestExQueryMeta.CancelRequestEx);
    register(UxCleanAllBackupsQueryMeta.CleanAllBackups);
    register(UxClearAllRequestsQueryMeta.ClearAllRequests);
    register(UxClearAuthServiceExternalDataQueryMeta.ClearAuthServiceExternalData);
    register(UxClearResultCacheQueryMeta.ClearResultCache);
    register(UxCodeCompletionQueryMeta.CodeCompletion);
    register(UxCompleteQueryMeta.Complete);
    register(UxConsoleHomeQueryMeta.ConsoleHome);
    register(UxConsoleInitDataQueryMeta.ConsoleInitData);
    register(UxConsoleUserInfoQueryMeta.ConsoleUserInfo);
    register(UxCreateAlertQueryMeta.CreateAlert);
    register(UxCreateAndLoadSolveQueryMeta.CreateAndLoadSolve);
    register(UxCreateCubeQueryMeta.CreateCube);
    register(UxCreateDataSourceQueryMeta.CreateDataSource);
    register(UxCreateDataTableQueryMeta.CreateDataTable);
    register(UxCreateDataViewQueryMeta.CreateDataView);
    register(UxCreateDimensionQueryMeta.CreateDimension);
    register(UxCreateHierarchyQueryMeta.CreateHierarchy);
    register(UxCreateLevelQueryMeta.CreateLevel);
    register(UxCreateMeasureQueryMeta.CreateMeasure);
    register(UxCreateMeasureGroupQueryMeta.CreateMeasureGroup);
    register(UxCreatePerspectiveQueryMeta.CreatePerspective);
    register(UxCreateRoleQueryMeta.CreateRole);
    register(UxCreateSchemaDataSourceQueryMeta.CreateSchemaDataSource);
    register(UxCreateSchemaDefQueryMeta.CreateSchemaDef);
    register(UxCreateSchemaScheduleQueryMeta.CreateSchemaSchedule);
    register(UxCreateUserQueryMeta.CreateUser);
    // CreateTenant comes after CreateUser, out of alphabetical order. Order in this block matters
    // only when two metas report equal names, because HashMap.put then keeps the later meta. The
    // block makes 329 register calls, so with all names distinct the map holds 329 entries. One
    // clash would leave 328 entries, and queryNames would be one short with no error raised.
    register(UxCreateTenantQueryMeta.CreateTenant);
    register(UxCronQueryMeta.Cron);
    register(UxCubeQueryMeta.Cube);
    register(UxDashboardsDeleteQueryMeta.DashboardsDelete);
    register(UxDashboardsDeleteAllBackupsQueryMeta.DashboardsDeleteAllBackups);
    register(UxDashboardsInstallVersionQueryMeta.DashboardsInstallVersion);
    register(UxDashboardsRestoreBackupQueryMeta.DashboardsRestoreBackup);
    register(UxDashboardsTableQueryMeta.DashboardsTable);
    register(UxDataSourceQueryMeta.DataSource);
    register(UxDataSourcesQueryMeta.DataSources);
    register(UxDataTableQueryMeta.DataTable);
    register(UxDataTablesQueryMeta.DataTables);
    register(UxDataViewQueryMeta.DataView);
    register(UxDataViewsQueryMeta.DataViews);
    register(UxDeleteAlertQueryMeta.DeleteAlert);
    register(UxDeleteAlertsQueryMeta.DeleteAlerts);
    register(UxDeleteAllPermsQueryMeta.DeleteAllPerms);
    register(UxDeleteBackupQueryMeta.DeleteBackup);
    register(UxDeleteBackupsQueryMeta.DeleteBackups);
    register(UxDeleteCubeQueryMeta.DeleteCube);
    register(UxDeleteDataSourceQueryMeta.DeleteDataSource);
    register(UxDeleteDataTableQueryMeta.DeleteDataTable);
    register(UxDeleteDataTablesNotUsedQueryMeta.DeleteDataTablesNotUsed);
    register(UxDeleteDataViewQueryMeta.DeleteDataView);
    register(UxDeleteDataViewsNotUsedQueryMeta.DeleteDataViewsNotUsed);
    register(UxDeleteDimensionQueryMeta.DeleteDimension);
    register(UxDeleteHierarchyQueryMeta.DeleteHierarchy);
    register(UxDeleteLevelQueryMeta.DeleteLevel);
    register(UxDeleteOfflineQueryMeta.DeleteOffline);
    register(UxDeleteMeasureQueryMeta.DeleteMeasure);
    register(UxDeleteMeasureGroupQueryMeta.DeleteMeasureGroup);
    register(UxDeletePermsQueryMeta.DeletePerms);
    register(UxDeletePerspectiveQueryMeta.DeletePerspective);
    register(UxDeleteRoleQueryMeta.DeleteRole);
    register(UxDeleteSchemaDefQueryMeta.DeleteSchemaDef);
    register(UxDeleteSchemaEntitiesQueryMeta.DeleteSchemaEntities);
    register(UxDeleteSchemaFileQueryMeta.DeleteSchemaFile);
    register(UxDeleteSchemaScheduleQueryMeta.DeleteSchemaSchedule);
    register(UxDeleteTenantQueryMeta.DeleteTenant);
    register(UxDeleteUserQueryMeta.DeleteUser);
    register(UxDeleteUserPhotoQueryMeta.DeleteUserPhoto);
    register(UxDeleteUserProfilePhotoQueryMeta.DeleteUserProfilePhoto);
    register(UxDeploySchemaDefQueryMeta.DeploySchemaDef);
    register(UxDeployAndLoadSchemaDefQueryMeta.DeployAndLoadSchemaDef);
    register(UxDimensionQueryMeta.Dimension);
    register(UxDimensionBrowseQueryMeta.DimensionBrowse);
    register(UxDisableAlertQueryMeta.DisableAlert);
    register(UxDisableAlertsQueryMeta.DisableAlerts);
    register(UxDiscoverDataSourceQueryMeta.DiscoverDataSource);
    register(UxDiscoverDataTablesQueryMeta.DiscoverDataTables);
    register(UxDiscoverSchemaQueryMeta.DiscoverSchema);
    register(UxDocsQueryMeta.Docs);
    register(UxDocsAddQueryMeta.DocsAdd);
    register(UxDocsAllSharingsQueryMeta.DocsAllSharings);
    register(UxDocsDeleteQueryMeta.DocsDelete);
    register(UxDocsDetailsQueryMeta.DocsDetails);
    register(UxDocsDownloadQueryMeta.DocsDownload);
    register(UxDocsFileContentQueryMeta.DocsFileContent);
    // Metas come from several packages (admin, builder, console, gvi, mdx) but share one flat key
    // space here. The map records nothing about where a meta came from, so two areas cannot use
    // equal query names without the later registration hiding the earlier one.
    register(UxDocsListGizmosQueryMeta.DocsListGizmos);
    register(UxDocsMoveQueryMeta.DocsMove);
    register(UxDocsOpenUrlQueryMeta.DocsOpenUrl);
    register(UxDocsRenameQueryMeta.DocsRename);
    register(UxDocsSaveFileContentQueryMeta.DocsSaveFileContent);
    register(UxDocsSaveSharingsQueryMeta.DocsSaveSharings);
    register(UxDocsSharingsQueryMeta.DocsSharings);
    register(UxDownloadAlertsFileQueryMeta.DownloadAlertsFile);
    register(UxDownloadAuditFilesQueryMeta.DownloadAuditFiles);
    register(UxDownloadBackupQueryMeta.DownloadBackup);
    register(UxDownloadLinksOverviewQueryMeta.DownloadLinksOverview);
    register(UxDownloadAuditFileQueryMeta.DownloadAuditFile);
    register(UxDownloadLogFileQueryMeta.DownloadLogFile);
    register(UxDownloadLogFilesQueryMeta.DownloadLogFiles);
    register(UxDownloadOfflineQueryMeta.DownloadOffline);
    register(UxDownloadRolesFileQueryMeta.DownloadRolesFile);
    register(UxDownloadSchemaLocalizationQueryMeta.DownloadSchemaLocalization);
    register(UxDownloadSchemaDefFileQueryMeta.DownloadSchemaDefFile);
    register(UxDownloadSchemaDefRevisionQueryMeta.DownloadSchemaDefRevision);
    register(UxDownloadSchemaFileQueryMeta.DownloadSchemaFile);
    register(UxDownloadSchemasScheduleFileQueryMeta.DownloadSchemasScheduleFile);
    register(UxDownloadSchemaStatsFileQueryMeta.DownloadSchemaStatsFile);
    register(UxDownloadServerConfFileQueryMeta.DownloadServerConfFile);
    register(UxDownloadUsersFileQueryMeta.DownloadUsersFile);
    register(UxDuplicateAlertQueryMeta.DuplicateAlert);
    register(UxDuplicateDimensionQueryMeta.DuplicateDimension);
    register(UxDuplicateSchemaDefQueryMeta.DuplicateSchemaDef);
    register(UxDuplicateTableQueryMeta.DuplicateTable);
    register(UxDuplicateDataSourceQueryMeta.DuplicateDataSource);
    register(UxDumpSchemaIndexQueryMeta.DumpSchemaIndex);
    register(UxEditRequestMdxQueryMeta.EditRequestMdx);
    register(UxEnableAlertQueryMeta.EnableAlert);
    register(UxEnableAlertsQueryMeta.EnableAlerts);
    register(UxExecDataSourceQueryMeta.ExecDataSource);
    register(UxExportTableCSVQueryMeta.ExportTableCSV);
    register(UxExportTableXLSQueryMeta.ExportTableXLS);
    register(UxFactsLinksOverviewQueryMeta.FactsLinksOverview);
    register(UxFileChooserQueryMeta.FileChooser);
    register(UxHierarchyQueryMeta.Hierarchy);
    register(UxImageQueryMeta.Image);
    register(UxInvalidSchemasQueryMeta.InvalidSchemas);
    register(UxJdbcDataSourceAdvPropsQueryMeta.JdbcDataSourceAdvProps);
    register(UxLevelQueryMeta.Level);
    register(UxListSchemasQueryMeta.ListSchemas);
    register(UxLoadedSchemasQueryMeta.LoadedSchemas);
    register(UxLoadingSchemasQueryMeta.LoadingSchemas);
    register(UxLoadMeasureGroupQueryMeta.LoadMeasureGroup);
    register(UxLoadPartitionsQueryMeta.LoadPartitions);
    register(UxLoadSchemaQueryMeta.LoadSchema);
    register(UxLoadSchemaCreateOfflineQueryMeta.LoadSchemaCreateOffline);
    register(UxLogFileQueryMeta.LogFile);
    register(UxLogFilesQueryMeta.LogFiles);
    register(UxLoggersQueryMeta.Loggers);
    register(UxLogoutQueryMeta.Logout);
    register(UxMCPServerCreateTokenQueryMeta.MCPServerCreateToken);
    register(UxMCPServerStatusQueryMeta.MCPServerStatus);
    register(UxMdxConsoleHomeQueryMeta.MdxConsoleHome);
    register(UxMdxCompletionQueryMeta.MdxCompletion);
    register(UxMeasureQueryMeta.Measure);
    register(UxMeasureGroupQueryMeta.MeasureGroup);
    register(UxMeasureGroupsQueryMeta.MeasureGroups);
    register(UxMeasuresQueryMeta.Measures);
    register(UxMoveLevelDownQueryMeta.MoveLevelDown);
    register(UxMoveLevelUpQueryMeta.MoveLevelUp);
    register(UxMoveMeasureGroupQueryMeta.MoveMeasureGroup);
    register(UxOfflineInfoQueryMeta.OfflineInfo);
    register(UxOfflinesQueryMeta.Offlines);
    register(UxPartitionsQueryMeta.Partitions);
    register(UxPerformGcQueryMeta.PerformGc);
    register(UxPermsQueryMeta.Perms);
    register(UxPerspectiveQueryMeta.Perspective);
    register(UxPerspectivesQueryMeta.Perspectives);
    register(UxPluginQueryMeta.Plugin);
    register(UxPluginsQueryMeta.Plugins);
    register(UxPreviewDynamicHierarchiesQueryMeta.PreviewDynamicHierarchies);
    register(UxPrintJobsQueryMeta.PrintJobs);
    register(UxPrintServerRestartQueryMeta.PrintServerRestart);
    register(UxPrintServerStatusQueryMeta.PrintServerStatus);
    register(UxProcessTableQueryMeta.ProcessTable);
    register(UxRefreshDataSourcesQueryMeta.RefreshDataSources);
    register(UxRefreshDataSourceQueryMeta.RefreshDataSource);
    register(UxRefreshDataTableQueryMeta.RefreshDataTable);
    register(UxRefreshDataViewColumnsQueryMeta.RefreshDataViewColumns);
    register(UxRefreshSchemaStatsQueryMeta.RefreshSchemaStats);
    register(UxRegisterLixQueryMeta.RegisterLix);
    register(UxRepairTenantHomeDirectoryQueryMeta.RepairTenantHomeDirectory);
    register(UxReportingCubeNamesQueryMeta.ReportingCubeNames);
    register(UxReportingJdbcDataSourceNamesQueryMeta.ReportingJdbcDataSourceNames);
    register(UxReportingLocalesQueryMeta.ReportingLocales);
    register(UxReportingMdxCompletionQueryMeta.ReportingMdxCompletion);
    register(UxReportingMdxMetaInfoQueryMeta.ReportingMdxMetaInfo);
    register(UxReportingPrintReportQueryMeta.ReportingPrintReport);
    register(UxReportingSchemaNamesQueryMeta.ReportingSchemaNames);
    register(UxReportingUserPhotoQueryMeta.ReportingUserPhoto);
    register(UxRequestQueryMeta.Request);
    register(UxRequestProgressContinuationQueryMeta.RequestProgressContinuation);
    register(UxRequestProgressInfoQueryMeta.RequestProgressInfo);
    register(UxRequestsQueryMeta.Requests);
    register(UxResetOomQueryMeta.ResetOom);
    register(UxRestApiConsoleQueryMeta.RestApiConsole);
    register(UxRestApiConsoleExecuteQueryMeta.RestApiConsoleExecute);
    register(UxRestoreBackupQueryMeta.RestoreBackup);
    register(UxRestoreLogLevelsQueryMeta.RestoreLogLevels);
    register(UxRestoreOfflineQueryMeta.RestoreOffline);
    register(UxRestoreSchemaDefRevisionQueryMeta.RestoreSchemaDefRevision);
    register(UxResultCacheQueryMeta.ResultCache);
    register(UxRoleQueryMeta.Role);
    register(UxRolesQueryMeta.Roles);
    register(UxRolesFileQueryMeta.RolesFile);
    register(UxRunNowAlertQueryMeta.RunNowAlert);
    register(UxRunNowAlertsQueryMeta.RunNowAlerts);
    register(UxSaveAlertQueryMeta.SaveAlert);
    register(UxSaveAlertsFileQueryMeta.SaveAlertsFile);
    register(UxSaveCubeQueryMeta.SaveCube);
    register(UxSaveCubeExQueryMeta.SaveCubeEx);
    register(UxSaveDataSourceQueryMeta.SaveDataSource);
    register(UxSaveDataSourceWizardQueryMeta.SaveDataSourceWizard);
    register(UxSaveDataTableQueryMeta.SaveDataTable);
    register(UxSaveDataTableWizardQueryMeta.SaveDataTableWizard);
    register(UxSaveDataViewWizardQueryMeta.SaveDataViewWizard);
    register(UxSaveDataViewQueryMeta.SaveDataView);
    register(UxSaveDimensionQueryMeta.SaveDimension);
    register(UxSaveDimensionWizardQueryMeta.SaveDimensionWizard);
    register(UxSaveHierarchyQueryMeta.SaveHierarchy);
    register(UxSaveHierarchyExQueryMeta.SaveHierarchyEx);
    register(UxSaveHierarchyWizardQueryMeta.SaveHierarchyWizard);
    register(UxSaveLevelQueryMeta.SaveLevel);
    register(UxSaveLevelExQueryMeta.SaveLevelEx);
    register(UxSaveLogLevelQueryMeta.SaveLogLevel);
    register(UxSaveMeasureQueryMeta.SaveMeasure);
    register(UxSaveMeasureExQueryMeta.SaveMeasureEx);
    register(UxSaveMeasureGroupQueryMeta.SaveMeasureGroup);
    register(UxSaveMeasureGroupWizardQueryMeta.SaveMeasureGroupWizard);
    register(UxSavePerspectiveQueryMeta.SavePerspective);
    register(UxSaveRoleQueryMeta.SaveRole);
    register(UxSaveRolesFileQueryMeta.SaveRolesFile);
    register(UxSaveSchemaColorsQueryMeta.SaveSchemaColors);
    register(UxSaveSchemaDefQueryMeta.SaveSchemaDef);
    register(UxSaveSchemaDefFileQueryMeta.SaveSchemaDefFile);
    register(UxSaveSchemaFileQueryMeta.SaveSchemaFile);
    register(UxSaveSchemaLocalizationQueryMeta.SaveSchemaLocalization);
    register(UxSaveSchemaPropsQueryMeta.SaveSchemaProps);
    register(UxSaveSchemaScriptQueryMeta.SaveSchemaScript);
    register(UxSaveSchemaScheduleQueryMeta.SaveSchemaSchedule);
    register(UxSaveSchemasScheduleFileQueryMeta.SaveSchemasScheduleFile);
    register(UxSaveSystemAnnouncementQueryMeta.SaveSystemAnnouncement);
    register(UxSaveTenantQueryMeta.SaveTenant);
    register(UxSaveTenantsFileQueryMeta.SaveTenantsFile);
    register(UxSaveUserQueryMeta.SaveUser);
    register(UxSaveUserProfileQueryMeta.SaveUserProfile);
    register(UxSaveUsersFileQueryMeta.SaveUsersFile);
    register(UxSchemaColorsQueryMeta.SchemaColors);
    register(UxSchemaCreateOfflineQueryMeta.SchemaCreateOffline);
    register(UxSchemaDefFileQueryMeta.SchemaDefFile);
    register(UxSchemaDefRevisionQueryMeta.SchemaDefRevision);
    register(UxSchemaDefRevisionsQueryMeta.SchemaDefRevisions);
    register(UxSchemaDefsQueryMeta.SchemaDefs);
    register(UxSchemaDefsCacheQueryMeta.SchemaDefsCache);
    register(UxSchemaDeploymentQueryMeta.SchemaDeployment);
    register(UxSchemaInfoQueryMeta.SchemaInfo);
    register(UxSchemaFileQueryMeta.SchemaFile);
    register(UxSchemaLocalizationQueryMeta.SchemaLocalization);
    register(UxSchemaPropsQueryMeta.SchemaProps);
    register(UxSchemaScriptQueryMeta.SchemaScript);
    register(UxSchemasScheduleQueryMeta.SchemasSchedule);
    register(UxSchemasScheduleFileQueryMeta.SchemasScheduleFile);
    register(UxSchemaScheduleQueryMeta.SchemaSchedule);
    register(UxSchemaStatsFileQueryMeta.SchemaStatsFile);
    register(UxSearchSchemaDefsQueryMeta.SearchSchemaDefs);
    register(UxSearchSuggestionsQueryMeta.SearchSuggestions);
    register(UxSemanticLayerQueryMeta.SemanticLayer);
    register(UxServerConfFileQueryMeta.ServerConfFile);
    register(UxServerConfQueryMeta.ServerConf);
    register(UxServerStatusQueryMeta.ServerStatus);
    register(UxSessionLogoutQueryMeta.SessionLogout);
    register(UxSessionsQueryMeta.Sessions);
    register(UxSessionsLogoutQueryMeta.SessionsLogout);
    register(UxSetTenantQueryMeta.SetTenant);
    register(UxSetupTenantHomeDirectoryQueryMeta.SetupTenantHomeDirectory);
    register(UxStructureOverviewQueryMeta.StructureOverview);
    register(UxSwitchTableQueryMeta.SwitchTable);
    register(UxSwitchDataSourceQueryMeta.SwitchDataSource);
    register(UxSystemAnnouncementQueryMeta.SystemAnnouncement);
    register(UxTableAnalyseQueryMeta.TableAnalyse);
    register(UxTableAnalyseExQueryMeta.TableAnalyseEx);
    register(UxTableBrowseQueryMeta.TableBrowse);
    register(UxTableBrowseExQueryMeta.TableBrowseEx);
    register(UxTablePageQueryMeta.TablePage);
    register(UxTabularDataQueryMeta.TabularData);
    register(UxTenantQueryMeta.Tenant);
    register(UxTenantsQueryMeta.Tenants);
    register(UxTenantsFileQueryMeta.TenantsFile);
    register(UxTestDataSourceConnectionQueryMeta.TestDataSourceConnection);
    register(UxTestDataSourceConnectionExQueryMeta.TestDataSourceConnectionEx);
    register(UxThreadDumpQueryMeta.ThreadDump);
    register(UxTidyExecuteMdxScriptQueryMeta.TidyExecuteMdxScript);
    // Registered like any other entry, so lookupParser returns it only when asked for the name
    // this meta itself reports. The repository never substitutes it for a name that has no entry;
    // that case still returns null.
    register(UxUnknownQueryMeta.Unknown);
    register(UxUnloadedSchemasQueryMeta.UnloadedSchemas);
    register(UxUnloadPartitionsQueryMeta.UnloadPartitions);
    register(UxUnloadSchemaQueryMeta.UnloadSchema);
    register(UxUploadFileQueryMeta.UploadFile);
    register(UxUserQueryMeta.User);
    register(UxUserPhotoQueryMeta.UserPhoto);
    register(UxUserProfileQueryMeta.UserProfile);
    register(UxUsersQueryMeta.Users);
    register(UxUsersFileQueryMeta.UsersFile);
    register(UxValidateCreateDimensionWizardQueryMeta.ValidateCreateDimensionWizard);
    register(UxValidateCreateHierarchyWizardQueryMeta.ValidateCreateHierarchyWizard);
    register(UxValidateDataSourceWizardQueryMeta.ValidateDataSourceWizard);
    register(UxValidateDataTableWizardQueryMeta.ValidateDataTableWizard);
    register(UxValidateDataViewWizardQueryMeta.ValidateDataViewWizard);
    register(UxValidateMeasureGroupWizardQueryMeta.ValidateMeasureGroupWizard);
    // Adding a query takes both an import and a line in this block. Nothing here scans packages or
    // walks the QueryName values, so a meta that exists but is not listed is never returned by
    // lookupParser and never appears in queryNames.
    register(UxValidateSchemaDefQueryMeta.ValidateSchemaDef);
  }

  /**
   * Entry point for every line of the static block. It lets those lines name only the meta, so
   * none of them can pair a meta with a mismatched key.
   */
  private static void register(UxQueryMeta meta) {
    // For UxAlertQueryMeta.Alert, for example, this calls Alert.queryName() and passes that name
    // together with Alert itself, so the entry becomes that name mapped to Alert. The same object
    // supplies the key and serves as the value, which compiles because UxQueryMeta is a subtype of
    // UxQueryParser. If queryName() returned null, the entry would sit under a null key, which
    // HashMap allows, and only lookupParser(null) would find it.
    register(meta.queryName(), meta);
  }

  /**
   * Accepts key and value separately, so it could file a parser under a name other than its own.
   * In the shown code its only caller is the overload above, which always passes a meta's own
   * queryName().
   */
  private static void register(UxConsoleConstants.QueryName name, UxQueryParser factory) {
    // put overwrites any earlier value for an equal key and returns the old one, which is dropped
    // here. A duplicate registration is therefore silent: there is no exception and no message,
    // and only the parser from the later line stays reachable.
    queryFactories.put(name, factory);
  }

  @Nullable
  public static UxQueryParser lookupParser(UxConsoleConstants.QueryName name) {
    // Returns the very object that was registered, not a new parser per call, so every caller
    // asking for the same name shares one instance and whatever state it carries. Concurrent
    // callers see the full map without locking. Class initialization, which fills the map,
    // completes before any thread can run this method, and no method of this class writes to the
    // map afterward.
    return queryFactories.get(name);
  }

  /**
   * The set holds exactly the names for which lookupParser returns a non-null result. Every stored
   * value is a meta that was dereferenced during registration, so no value can be null. Calling
   * this also triggers the static block if it has not yet run.
   */
  public static Set<UxConsoleConstants.QueryName> queryNames() {
    // keySet returns a view backed by the map, not a copy, and its iteration order is unspecified.
    // Removing an element through it removes that entry from the map, after which lookupParser
    // returns null for that name for every caller.
    return queryFactories.keySet();
  }

}
