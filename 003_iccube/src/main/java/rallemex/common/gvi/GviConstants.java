package rallemex.common.gvi;

/**
 * Names of the GVI requests (HTTP parameter "action") and of their HTTP parameters.
 */
public class GviConstants {

    private GviConstants() {
    }

    public enum Action {
        cancelActiveRequests,
        createGizmoFolder,
        deleteGizmo,
        deleteGizmoFolder,
        executeMdx,
        executeSql,
        fetchReportPatches,
        fetchReportState,
        getGizmo,
        getReportingMetaInfo,
        listGizmoNames,
        login,
        logout,
        moveGizmo,
        moveGizmoFolder,
        parseMdx,
        pingForSchema,
        printReportBatchEx,
        saveGizmo,
        schemaDataUpdate,
        searchGizmoNames
    }

    public enum Param {
        action,
        auditReportPath,
        cellCountMax,
        content,
        cube,
        folderOnly,
        initialSelection,
        jdbcDataSourceName,
        locale,
        longPolling,
        mdx,
        mdxDebug,
        mdxVersion,
        mode,
        name,
        nameTo,
        noAutoCancel,
        overwrite,
        path,
        pathTo,
        pattern,
        reportState,
        requestReportUUID,
        requestScope,
        rootVersion,
        schema,
        schemaDataUpdate,
        script,
        sql,
        tidyMaxRowCount,
        timeout,
        timeoutS,
        timestamp,
        type,
        userName,
        userNameCheck,
        userPassword,
        uuid,
        version,
        widgetUId,
        windowUId,
        withAuthSchema,
        withImage,
        withWidgetTemplates,
        withoutSchemaInfo
    }
}
