/*
 * Turns the HTTP parameters of one GVI request into a typed query object. parseQuery first
 * resolves the action, falling back to executeMdx when only an mdx parameter is sent. It then
 * reads the optional client version and dispatches to one per-action parser, which reads that
 * action's required and optional parameters and builds the matching query. Afterwards it copies
 * the parameters shared by all actions onto that query. All parsers rely on a small set of helpers
 * that treat a null or blank value as absent, supply defaults, convert numbers and booleans, and
 * report a missing or malformed value as GviQueryParserException; no state is kept between calls.
 */
package rallemex.iccube.server.gvi.request.parser;

import com.google.gson.Gson;

import rallemex.common.credentials.CdCredentials;
import rallemex.common.gvi.GviConstants;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.version.CdVersion;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityMode;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoEntityType;
import rallemex.iccube.gwt.server.reporting.repository.gizmos.OlapDocsGizmoSaveMode;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestVerbosity;
import rallemex.iccube.server.gvi.request.common.GviQuery;
import rallemex.iccube.server.gvi.request.executemdx.GviExecuteMdxQuery;
import rallemex.iccube.server.gvi.request.executesql.GviExecuteSqlQuery;
import rallemex.iccube.server.gvi.request.getmembers.GviLoginQuery;
import rallemex.iccube.server.gvi.request.parseMdx.GviParseMdxQuery;
import rallemex.iccube.server.gvi.request.report.GviCancelActiveRequestsQuery;
import rallemex.iccube.server.gvi.request.report.GviCreateGizmoFolderQuery;
import rallemex.iccube.server.gvi.request.report.GviDeleteGizmoFolderQuery;
import rallemex.iccube.server.gvi.request.report.GviDeleteGizmoQuery;
import rallemex.iccube.server.gvi.request.report.GviFetchReportPatchesQuery;
import rallemex.iccube.server.gvi.request.report.GviFetchReportStateQuery;
import rallemex.iccube.server.gvi.request.report.GviGetGizmoQuery;
import rallemex.iccube.server.gvi.request.report.GviGetReportingMetaInfoQuery;
import rallemex.iccube.server.gvi.request.report.GviListGizmoNamesQuery;
import rallemex.iccube.server.gvi.request.report.GviMoveGizmoFolderQuery;
import rallemex.iccube.server.gvi.request.report.GviMoveGizmoQuery;
import rallemex.iccube.server.gvi.request.report.GviPingForSchema;
import rallemex.iccube.server.gvi.request.report.GviPrintParams;
import rallemex.iccube.server.gvi.request.report.GviPrintReportBatchExQuery;
import rallemex.iccube.server.gvi.request.report.GviSaveGizmoQuery;
import rallemex.iccube.server.gvi.request.report.GviSchemaDataUpdateReportQuery;
import rallemex.iccube.server.gvi.request.report.GviSearchGizmoNamesQuery;
import rallemex.iccube.server.request.processor.print.IcCubePrintState;
import rallemex.iccube.server.request.request.gvi.IcCubeGviServerRequestParams;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.map.HashedMap;
import org.jetbrains.annotations.Nullable;

/**
 * Utility class to parse {@link GviQuery query} from {@link IcCubeGviServerRequestParams
 * http parameters} according the specifications of the GVI protocol.
 */
public abstract class GviQueryParser {

    /**
     * Together with the abstract modifier, this private constructor means no instance can be
     * created from outside the class, so every member is used statically.
     */
    private GviQueryParser() { }

    /**
     * Logs an http request parameter entry to debug if the
     * <em>debug</em> logger is activated and if the specified
     * <em>request</em> or <em>verbosity</em> parameters activate the
     * verbose log on the current thread. Parameter values longer
     * than 1.024 characters are truncated.
     *
     * @param name The current http parameter name.
     * @param value The current http parameter value, null if absent.
     */
    public static void logHttpParameter(@Nullable OlapChattyRequest chattyRequest,
        @Nullable OlapRequestVerbosity verbosity, String name, String value) {

        // Both checks must pass: the GVI request logger must have debug enabled, and the
        // per-request chatty or verbosity settings must also switch debug on. Either one alone
        // logs nothing.
        if (OlapLoggers.GVI_REQUEST.isDebugEnabled() &&
            OlapLoggers.isDebugEnabled(chattyRequest, verbosity)) {

            // Truncation keeps the log readable for large parameters such as MDX text or report
            // content. For example, a 2000-character value is logged as its first 1024 characters
            // followed by "...", which gives 1027 characters; a null value is logged as null.
            if (value != null && value.length() > 1024) {
                value = value.substring(0, 1024) + "...";
            }
            OlapLoggers.GVI_REQUEST.debug("[GVI] request parameter [" + name + "] = " + value);
        }

        // This checkpoint runs whether or not debug logging is active. It fires only when the
        // parameter is the action parameter and its value is exactly getReportingMetaInfo, so it
        // marks each dashboard metadata request at info level.
        if (GviConstants.Param.action.name().equals(name) &&
            GviConstants.Action.getReportingMetaInfo.name().equals(value)) {
            OlapLoggers.CHECKPOINTS.info("[ic3] dashboard request [%s]".formatted(value));
        }
    }

    /**
     * Extracts a GVI <em>query</em> from the specified
     * <em>httpParams</em>.
     *
     * @param httpParams Source http parameter value.
     * @return The extracted and initialized query.
     * @throws GviQueryParserException If an expected mandatory http parameter is missing.
     */
    public static GviQuery parseQuery(IcCubeGviServerRequestParams httpParams)
    throws GviQueryParserException {

        // The action is resolved first because it selects the parser and is passed to every helper
        // for error messages. A missing or unknown action stops parsing here with
        // GviQueryParserException.
        GviConstants.Action action = GviQueryParser.parseAction(httpParams);
        // A blank or absent version parameter yields null. The version is handed to the action
        // parsers that accept it and is also stored on the resulting query.
        CdVersion clientVersion  = GviQueryParser.parseOptionalVersionParam(httpParams, action, GviConstants.Param.version);
        // Dispatch returns a fresh query already filled with its action-specific fields; the
        // fields common to all actions are set on it below.
        GviQuery query = GviQueryParser.parseQuery(httpParams, clientVersion, action);
        // The version is set after dispatch because the query object only exists once the action
        // parser has built it.
        query.setVersion(clientVersion);

        // The common parameters below are all optional: a null or blank value is stored as null,
        // except noAutoCancel, which defaults to false.
        String rootVersion = parseOptionalParam(httpParams, action, GviConstants.Param.rootVersion);
        query.setRootVersion(rootVersion);
        String locale = parseOptionalParam(httpParams, action, GviConstants.Param.locale);
        query.setLocale(locale);

        // A present but non-numeric timestamp, for example "12a", aborts the whole parse with
        // GviQueryParserException rather than being ignored.
        Long timestamp = parseOptionalLongParam(httpParams, action, GviConstants.Param.timestamp);
        query.setTimestamp(timestamp);
        String windowUid = parseOptionalParam(httpParams, action, GviConstants.Param.windowUId);
        query.setWindowUid(windowUid);
        String requestScope = parseOptionalParam(httpParams, action, GviConstants.Param.requestScope);
        query.setRequestScope(requestScope);
        String widgetUid = parseOptionalParam(httpParams, action, GviConstants.Param.widgetUId);
        query.setWidgetUid(widgetUid);
        // Absent, blank or any value other than a case-insensitive "true" leaves auto-cancel
        // enabled, since noAutoCancel becomes false.
        boolean noAutoCancel = parseOptionalBooleanParamEx(httpParams, action, GviConstants.Param.noAutoCancel, false);
        query.setNoAutoCancel(noAutoCancel);

        String reportUUID = parseOptionalParam(httpParams, action, GviConstants.Param.requestReportUUID);
        query.setReportUUID(reportUUID);
        String auditReportPath = parseOptionalParam(httpParams, action, GviConstants.Param.auditReportPath);
        query.setAuditReportPath(auditReportPath);

        return query;
    }

    /**
     * Automatically dispatches on the specified <em>query</em>
     * to delegate to the appropriate parsing method.
     *
     * @param action GVI query type.
     * @param httpParams Source http parameter value.
     * @param clientVersion The declared client version, if any.
     * @return The extracted and initialized query.
     * @throws GviQueryParserException If an expected mandatory http
     * parameter is missing.
     */
    private static GviQuery parseQuery(IcCubeGviServerRequestParams httpParams,
        @Nullable CdVersion clientVersion, GviConstants.Action action) throws GviQueryParserException {

        // Each case delegates to a parser for one action. Only executeMdx, parseMdx and
        // printReportBatchEx receive the client version.
        switch (action) {
            case cancelActiveRequests:
                return parseCancelActiveRequests(httpParams);
            case createGizmoFolder:
                return parseCreateGizmoFolder(httpParams);
            case deleteGizmo:
                return parseDeleteGizmo(httpParams);
            case deleteGizmoFolder:
                return parseDeleteGizmoFolder(httpParams);
            case executeMdx:
                return parseExecuteMdx(httpParams, clientVersion);
            case executeSql:
                return parseExecuteSql(httpParams);
            case fetchReportPatches:
                return parseFetchReportPatches(httpParams);
            case fetchReportState:
                return parseFetchReportState(httpParams);
            case getGizmo:
                return parseGetGizmo(httpParams);
            case getReportingMetaInfo:
                return parseGetReportingMetaInfo(httpParams);
            case listGizmoNames:
                return parseListGizmoNames(httpParams);
            case saveGizmo:
                return parseSaveGizmo(httpParams);
            case searchGizmoNames:
                return parseSearchGizmoNames(httpParams);
            case login:
                return parseLogin(httpParams);
            case moveGizmo:
                return parseMoveGizmo(httpParams);
            case moveGizmoFolder:
                return parseMoveGizmoFolder(httpParams);
            case pingForSchema:
                return parsePingForSchema(httpParams);
            case parseMdx:
                return parseParseMdx(httpParams, clientVersion);
            case printReportBatchEx:
                return parsePrintReportBatchEx(httpParams, clientVersion);
            case schemaDataUpdate:
                return parseSchemaDataUpdate(httpParams);
            // Reached for any Action constant that has no case above, so adding a constant to the
            // enum without a case here makes such requests fail with this message.
            default:
                throw new GviQueryParserException(
                        "unsupported query type '" + action.name() + "' (i.e., " +
                            "'" + GviConstants.Param.action.name() + "' HTTP params)");
        }
    }

    static GviQuery parsePingForSchema(IcCubeGviServerRequestParams httpParams)
    throws GviQueryParserException {

        // Every parser starts with the request UUID, which is generated when the client sends
        // none.
        String uuid = parseRequestUuid(httpParams);
        // The schema is mandatory for this action; a null or blank value throws
        // GviQueryParserException naming the parameter and the action.
        String schema = parseParam(httpParams,
            GviConstants.Action.pingForSchema, GviConstants.Param.schema);
        return new GviPingForSchema(uuid, schema);
    }

    static GviQuery parseGetReportingMetaInfo(IcCubeGviServerRequestParams httpParams)
    throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        // Unlike most actions, the schema is optional here, so a null schema is passed on when it
        // is absent or blank.
        String schema = parseOptionalParam(httpParams,
            GviConstants.Action.getReportingMetaInfo, GviConstants.Param.schema);
        // withoutSchemaInfo defaults to false while withWidgetTemplates defaults to true, so a
        // request that omits both still gets schema information and widget templates.
        boolean withoutSchemaInfo = parseOptionalBooleanParamEx(httpParams,
            GviConstants.Action.getReportingMetaInfo, GviConstants.Param.withoutSchemaInfo, false);
        boolean withWidgetTemplates = parseOptionalBooleanParamEx(httpParams,
            GviConstants.Action.getReportingMetaInfo, GviConstants.Param.withWidgetTemplates, true);
        return new GviGetReportingMetaInfoQuery(uuid, schema, withoutSchemaInfo, withWidgetTemplates);
    }

    static GviLoginQuery parseLogin(IcCubeGviServerRequestParams httpParams)
    throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        // The userName parameter is mandatory; the raw string is then passed through
        // CdCredentials.extractCredentials with a null second argument.
        String userInformation = parseParam(httpParams,
            GviConstants.Action.login, GviConstants.Param.userName);
        boolean userNameCheck = parseOptionalBooleanParamEx(httpParams,
            GviConstants.Action.login, GviConstants.Param.userNameCheck, false);
        // Only the userName field of the extracted credentials reaches the query; nothing else
        // from the credentials object is used.
        CdCredentials credentials = CdCredentials.extractCredentials(userInformation, null);
        return new GviLoginQuery(uuid, credentials.userName, userNameCheck);
    }

    static GviParseMdxQuery parseParseMdx(IcCubeGviServerRequestParams httpParams,
        @Nullable CdVersion clientVersion) throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String schema = parseParam(httpParams,
            GviConstants.Action.parseMdx, GviConstants.Param.schema);
        String cube = parseParam(httpParams,
            GviConstants.Action.parseMdx, GviConstants.Param.cube);
        // An absent or blank mdx parameter becomes the empty string rather than null, so the query
        // always carries non-null MDX text.
        String mdx = parseOptionalParamEx(httpParams,
            GviConstants.Action.parseMdx, GviConstants.Param.mdx, "");
        // mdxVersion is mandatory and must be a valid int. For example, "3" gives 3, while "3.0"
        // or "99999999999" (too big for an int) throws GviQueryParserException.
        int version = parseIntegerParam(httpParams,
            GviConstants.Action.parseMdx, GviConstants.Param.mdxVersion);
        return new GviParseMdxQuery(uuid, schema, cube, mdx, version);
    }

    static GviExecuteMdxQuery parseExecuteMdx(IcCubeGviServerRequestParams httpParams,
        @Nullable CdVersion clientVersion) throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String schema = parseParam(httpParams,
                GviConstants.Action.executeMdx, GviConstants.Param.schema);
        boolean script = parseOptionalBooleanParamEx(httpParams,
            GviConstants.Action.executeMdx, GviConstants.Param.script, false);
        String mdxDebug = parseOptionalParam(httpParams,
            GviConstants.Action.executeMdx, GviConstants.Param.mdxDebug);
        // The value "-1" is treated the same as no parameter at all, so debug is null both when
        // mdxDebug is absent and when it is "-1"; any other non-blank value is passed through
        // unchanged.
        String debug = mdxDebug == null || "-1".equals(mdxDebug) ? null : mdxDebug;
        String mdxO = parseOptionalParam(httpParams,
            GviConstants.Action.executeMdx, GviConstants.Param.mdx);
        // Absent or blank MDX becomes "", so the query never receives a null statement.
        String mdx = mdxO != null ? mdxO : "";
        Integer cellCountMax = parseOptionalIntegerParam(httpParams,
            GviConstants.Action.executeMdx, GviConstants.Param.cellCountMax);
        Integer tidyMaxRowCount = parseOptionalIntegerParam(httpParams,
                GviConstants.Action.executeMdx, GviConstants.Param.tidyMaxRowCount);
        Integer timeout_ = parseOptionalIntegerParam(httpParams,
                GviConstants.Action.executeMdx, GviConstants.Param.timeout);
        Integer timeoutS_ = parseOptionalIntegerParam(httpParams,
                GviConstants.Action.executeMdx, GviConstants.Param.timeoutS);
        // timeoutS takes precedence over timeout when both are given. With timeout=30 and
        // timeoutS=10 the result is 10; with only timeout=30 it is 30; with neither it is null.
        Integer timeoutS = timeoutS_ != null ? timeoutS_ : timeout_ ;
        // The initialSelection parameter is decoded as a JSON array of strings; null means it was
        // absent, blank or an empty array.
        String[] initialSelection = parseOptionalParamArr(httpParams,
            GviConstants.Action.executeMdx, GviConstants.Param.initialSelection);
        // The raw initialSelection text is read again and passed alongside the decoded array, so
        // the query holds both forms of the same parameter.
        String initialSelectionV = GviQueryParser.getHttpParam(httpParams, GviConstants.Param.initialSelection);
        return new GviExecuteMdxQuery(uuid, schema, script,
                debug, mdx, initialSelection, initialSelectionV, cellCountMax, tidyMaxRowCount, timeoutS);
    }

    static GviExecuteSqlQuery parseExecuteSql(IcCubeGviServerRequestParams httpParams)
    throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String schema = parseParam(httpParams,
                GviConstants.Action.executeSql, GviConstants.Param.schema);
        String jdbcDataSourceName = parseParam(httpParams,
                GviConstants.Action.executeSql, GviConstants.Param.jdbcDataSourceName);
        String sql_ = parseOptionalParam(httpParams,
                GviConstants.Action.executeSql, GviConstants.Param.sql);
        // As with MDX, a missing or blank SQL statement becomes the empty string.
        String sql = sql_ != null ? sql_ : "";
        Integer tidyMaxRowCount = parseOptionalIntegerParam(httpParams,
                GviConstants.Action.executeSql, GviConstants.Param.tidyMaxRowCount);
        return new GviExecuteSqlQuery(uuid, schema, jdbcDataSourceName, sql, tidyMaxRowCount);
    }

    static GviQuery parseCancelActiveRequests(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {
        String uuid = parseRequestUuid(httpParams);
        // Here the timestamp is required and must parse as a long, unlike the optional timestamp
        // that parseQuery reads for every action.
        long timestamp = parseLongParam(httpParams, GviConstants.Action.cancelActiveRequests, GviConstants.Param.timestamp);
        // windowUId is mandatory for cancellation, while requestScope and widgetUId are optional
        // and may be null.
        String windowUId = parseParam(httpParams, GviConstants.Action.cancelActiveRequests, GviConstants.Param.windowUId);
        String requestScope = parseOptionalParam(httpParams, GviConstants.Action.cancelActiveRequests, GviConstants.Param.requestScope);
        String widgetUId = parseOptionalParam(httpParams, GviConstants.Action.cancelActiveRequests, GviConstants.Param.widgetUId);
        return new GviCancelActiveRequestsQuery(uuid, timestamp, windowUId, requestScope, widgetUId);
    }

    @Nullable
    private static String parsePrintParameterString(GviConstants.Action query,
            String parameter, @Nullable String value) {
        // Blank and null both map to null, so a print parameter sent with an empty value counts as
        // not sent. For a required parameter this leads to the missing-parameter error later on.
        if (CdStringUtils.isNotNullAndNotBlank(value)) {
            return value;
        }
        return null;
    }

    @Nullable
    private static Double parsePrintParameterDouble(GviConstants.Action query,
            String parameter, @Nullable String value) throws GviQueryParserException {

        // A non-blank value must parse as a double. For example, "1.5" gives 1.5, while "1,5"
        // throws GviQueryParserException carrying the parameter name, value and action.
        if (CdStringUtils.isNotNullAndNotBlank(value)) {
            try {
                return Double.valueOf(value);
            } catch (NumberFormatException ex) {
                throw new GviQueryParserException("Error parsing double HTTP parameter '" + parameter + "' with value '" + value + "' for query '" + query.name() + "' : " + ex.getMessage());
            }
        }
        return null;
    }

    @Nullable
    private static Integer parsePrintParameterInteger(GviConstants.Action query,
            String parameter, @Nullable String value) throws GviQueryParserException {

        // A non-blank value must parse as an int. For example, "60" gives 60, while "60.5" or a
        // value beyond the int range throws GviQueryParserException.
        if (CdStringUtils.isNotNullAndNotBlank(value)) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException ex) {
                throw new GviQueryParserException("Error parsing integer HTTP parameter '" + parameter + "' with value '" + value + "' for query '" + query.name() + "' : " + ex.getMessage());
            }
        }
        return null;
    }

    @Nullable
    private static IcCubePrintState parsePrintStateParam(IcCubeGviServerRequestParams httpParams,
            GviConstants.Action query, GviConstants.Param param) {
        // The print state is taken as an object already held by the request parameters, not parsed
        // from a string parameter.
        return httpParams.getPrintState();
    }

    private static GviPrintParams parsePrintParameters(IcCubeGviServerRequestParams httpParams,
            GviConstants.Action query) throws GviQueryParserException {

        // Only parameters whose names start with this prefix are considered. The prefix is
        // stripped before the name is matched, so pp_scale is handled as scale.
        final String prefix = "pp_";

        String appUrl = null;
        String appLocalUrl = null;
        String appCustomizationUrl = null;
        String reportPath = null;
        String patches = null;
        Integer timeout = null;
        Integer debugWaitingTime = null;
        Double scale = null;
        String pageSizeUnits = null;
        Double pageWidth = null;
        Double pageHeight = null;
        Double marginTop = null;
        Double marginRight = null;
        Double marginLeft = null;
        Double marginBottom = null;
        String fileName = null;

        // Insertion order is preserved, so unrecognised options reach the print parameters in the
        // order the request parameters are enumerated.
        Map<String, String> reportingOptions = new LinkedHashMap<>();

        for (String name : httpParams.getParamNames()) {
            if (name.startsWith(prefix)) {
                // For example, a parameter pp_pageWidth=210 gives actualName pageWidth and value
                // "210", which is parsed into 210.0 below.
                String actualName = name.substring(prefix.length());
                String value = httpParams.getParamValue(name);
                if ("appUrl".equals(actualName)) {
                    appUrl = parsePrintParameterString(query, actualName, value);
                } else if ("appLocalUrl".equals(actualName)) {
                    appLocalUrl = parsePrintParameterString(query, actualName, value);
                } else if ("appCustomizationUrl".equals(actualName)) {
                    appCustomizationUrl = parsePrintParameterString(query, actualName, value);
                } else if ("reportPath".equals(actualName)) {
                    reportPath = parsePrintParameterString(query, actualName, value);
                } else if ("patches".equals(actualName)) {
                    patches = parsePrintParameterString(query, actualName, value);
                } else if ("timeout".equals(actualName) || "timeoutS".equals(actualName)) {
                    timeout = parsePrintParameterInteger(query, actualName, value);
                } else if ("debugWaitingTime".equals(actualName) || "debugWaitingTimeS".equals(actualName)) {
                    debugWaitingTime = parsePrintParameterInteger(query, actualName, value);
                } else if ("scale".equals(actualName)) {
                    scale = parsePrintParameterDouble(query, actualName, value);
                } else if ("pageSizeUnits".equals(actualName)) {
                    pageSizeUnits = parsePrintParameterString(query, actualName, value);
                } else if ("pageWidth".equals(actualName)) {
                    pageWidth = parsePrintParameterDouble(query, actualName, value);
                } else if ("pageHeight".equals(actualName)) {
                    pageHeight = parsePrintParameterDouble(query, actualName, value);
                } else if ("marginTop".equals(actualName)) {
                    marginTop = parsePrintParameterDouble(query, actualName, value);
                } else if ("marginRight".equals(actualName)) {
                    marginRight = parsePrintParameterDouble(query, actualName, value);
                } else if ("marginLeft".equals(actualName)) {
                    marginLeft = parsePrintParameterDouble(query, actualName, value);
                } else if ("marginBottom".equals(actualName)) {
                    marginBottom = parsePrintParameterDouble(query, actualName, value);
                } else if ("fileName".equals(actualName)) {
                    fileName = parsePrintParameterString(query, actualName, value);
                } else  {
                    // Any prefixed name not listed above is kept as a reporting option with its
                    // raw value. This includes null or blank values, which are not converted here,
                    // unlike the recognised parameters.
                    reportingOptions.put(actualName, value);
                }
            }
        }

        // These nine parameters are required once the loop is done. A missing or blank one throws
        // GviQueryParserException, naming the first one found absent in this order.
        assertPrintParameterNotNull(query, "appUrl", appUrl);
        assertPrintParameterNotNull(query, "appLocalUrl", appLocalUrl);
        assertPrintParameterNotNull(query, "appCustomizationUrl", appCustomizationUrl);
        assertPrintParameterNotNull(query, "reportPath", reportPath);
        assertPrintParameterNotNull(query, "timeout", timeout);
        assertPrintParameterNotNull(query, "scale", scale);
        assertPrintParameterNotNull(query, "pageSizeUnits", pageSizeUnits);
        assertPrintParameterNotNull(query, "pageWidth", pageWidth);
        assertPrintParameterNotNull(query, "pageHeight", pageHeight);

        // The four margins are optional and fall back to 0 when absent or blank, so a request
        // without margins prints with zero margins on every side.
        marginTop = assertPrintParameterNotNullDouble(query, "marginTop", marginTop, 0);
        marginRight = assertPrintParameterNotNullDouble(query, "marginRight", marginRight, 0);
        marginLeft = assertPrintParameterNotNullDouble(query, "marginLeft", marginLeft, 0);
        marginBottom = assertPrintParameterNotNullDouble(query, "marginBottom", marginBottom, 0);

        return new GviPrintParams(appUrl, appLocalUrl,
                appCustomizationUrl, reportPath, null,
                patches, timeout, debugWaitingTime,
                scale,
                pageSizeUnits,
                pageWidth, pageHeight,
                marginTop, marginRight, marginLeft, marginBottom,
                fileName,
                reportingOptions);
    }

    private static void assertPrintParameterNotNull(GviConstants.Action query,
            String name, @Nullable Object value) throws GviQueryParserException {
        // Only null is rejected here; blank strings have already been turned into null by the
        // per-type parsers, so they are rejected too.
        if (value == null) {
            throw new GviQueryParserException("missing HTTP parameter '" + name + "' for query '" + query.name() + "'");
        }
    }

    private static double assertPrintParameterNotNullDouble(GviConstants.Action query,
            String name, @Nullable Double value, double defaultValue){
        // When the value is null, the default is returned instead of an error, so callers can use
        // this for optional numbers.
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    static GviQuery parsePrintReportBatchEx(IcCubeGviServerRequestParams httpParams,
            @Nullable CdVersion clientVersion)
        throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        // The print parameters are parsed before the report state, so a missing or malformed pp_
        // parameter fails the request before the print state is read.
        GviPrintParams printParams = parsePrintParameters(httpParams, GviConstants.Action.printReportBatchEx);
        IcCubePrintState reportState = parsePrintStateParam(httpParams, GviConstants.Action.printReportBatchEx, GviConstants.Param.reportState);
        return new GviPrintReportBatchExQuery(uuid, printParams, reportState);
    }

    static GviQuery parseCreateGizmoFolder(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String path = parseParam(httpParams, GviConstants.Action.createGizmoFolder, GviConstants.Param.path);
        String name = parseParam(httpParams, GviConstants.Action.createGizmoFolder, GviConstants.Param.name);
        String typeS = parseParam(httpParams, GviConstants.Action.createGizmoFolder, GviConstants.Param.type);
        // The client type name REPORT is mapped to DASHBOARD. Any other value must match an
        // OlapDocsGizmoEntityType constant exactly, otherwise valueOf throws
        // IllegalArgumentException instead of GviQueryParserException.
        OlapDocsGizmoEntityType type = "REPORT".equals(typeS) ?
                OlapDocsGizmoEntityType.DASHBOARD :
                OlapDocsGizmoEntityType.valueOf(typeS);
        return new GviCreateGizmoFolderQuery(uuid, type, path, name);
    }

    static GviQuery parseMoveGizmoFolder(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String path = parseParam(httpParams, GviConstants.Action.moveGizmoFolder, GviConstants.Param.path);
        String nameTo = parseOptionalParam(httpParams, GviConstants.Action.moveGizmoFolder, GviConstants.Param.nameTo);
        String pathTO = parseOptionalParam(httpParams, GviConstants.Action.moveGizmoFolder, GviConstants.Param.pathTo);
        // The type is mandatory and goes through the same REPORT-to-DASHBOARD mapping as in the
        // other gizmo parsers. nameTo and pathTo above are both optional and may be null.
        String typeS = parseParam(httpParams, GviConstants.Action.createGizmoFolder, GviConstants.Param.type);
        OlapDocsGizmoEntityType type = "REPORT".equals(typeS) ?
                OlapDocsGizmoEntityType.DASHBOARD :
                OlapDocsGizmoEntityType.valueOf(typeS);
        return new GviMoveGizmoFolderQuery(uuid, type, path, nameTo, pathTO);
    }

    static GviQuery parseDeleteGizmoFolder(IcCubeGviServerRequestParams httpParams) throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String path = parseParam(httpParams, GviConstants.Action.deleteGizmoFolder, GviConstants.Param.path);
        String typeS = parseParam(httpParams, GviConstants.Action.createGizmoFolder, GviConstants.Param.type);
        OlapDocsGizmoEntityType type = "REPORT".equals(typeS) ?
                OlapDocsGizmoEntityType.DASHBOARD :
                OlapDocsGizmoEntityType.valueOf(typeS);
        return new GviDeleteGizmoFolderQuery(uuid, type, path);
    }

    static GviQuery parseListGizmoNames(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String path = parseParam(httpParams, GviConstants.Action.listGizmoNames, GviConstants.Param.path);
        // Images are left out of the listing unless withImage is a case-insensitive "true".
        boolean withImage = parseOptionalBooleanParamEx(httpParams,
            GviConstants.Action.listGizmoNames, GviConstants.Param.withImage, false);
        String typeS = parseParam(httpParams, GviConstants.Action.createGizmoFolder, GviConstants.Param.type);
        OlapDocsGizmoEntityType type = "REPORT".equals(typeS) ?
                OlapDocsGizmoEntityType.DASHBOARD :
                OlapDocsGizmoEntityType.valueOf(typeS);
        return new GviListGizmoNamesQuery(uuid, type, path, withImage);
    }

    static GviQuery parseSearchGizmoNames(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String path = parseParam(httpParams, GviConstants.Action.searchGizmoNames, GviConstants.Param.path);
        String pattern = parseParam(httpParams, GviConstants.Action.searchGizmoNames, GviConstants.Param.pattern);
        // folderOnly is mandatory; its value is read with Boolean.valueOf, so any text other than
        // a case-insensitive "true", such as "yes", gives false.
        boolean folderOnly = parseBooleanParam(httpParams, GviConstants.Action.searchGizmoNames, GviConstants.Param.folderOnly);
        boolean withImage = parseOptionalBooleanParamEx(httpParams, GviConstants.Action.searchGizmoNames, GviConstants.Param.withImage, false);
        String typeS = parseParam(httpParams, GviConstants.Action.createGizmoFolder, GviConstants.Param.type);
        OlapDocsGizmoEntityType type = "REPORT".equals(typeS) ?
                OlapDocsGizmoEntityType.DASHBOARD :
                OlapDocsGizmoEntityType.valueOf(typeS);
        return new GviSearchGizmoNamesQuery(uuid, type, path, pattern, folderOnly, withImage);
    }

    static GviQuery parseDeleteGizmo(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String path = parseParam(httpParams, GviConstants.Action.deleteGizmo, GviConstants.Param.path);
        String typeS = parseParam(httpParams, GviConstants.Action.deleteGizmo, GviConstants.Param.type);
        OlapDocsGizmoEntityType type = "REPORT".equals(typeS) ?
                OlapDocsGizmoEntityType.DASHBOARD :
                OlapDocsGizmoEntityType.valueOf(typeS);
        return new GviDeleteGizmoQuery(uuid, type, path);
    }

    static GviQuery parseGetGizmo(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String path = parseParam(httpParams, GviConstants.Action.getGizmo, GviConstants.Param.path);
        String modeS = parseOptionalParam(httpParams, GviConstants.Action.getGizmo, GviConstants.Param.mode);
        // The mode is optional and yields null when absent or blank. A present value must match an
        // OlapDocsGizmoEntityMode constant exactly, or valueOf throws IllegalArgumentException.
        OlapDocsGizmoEntityMode mode = modeS != null ? OlapDocsGizmoEntityMode.valueOf(modeS) : null;
        String typeS = parseParam(httpParams, GviConstants.Action.getGizmo, GviConstants.Param.type);
        OlapDocsGizmoEntityType type = "REPORT".equals(typeS) ?
                OlapDocsGizmoEntityType.DASHBOARD :
                OlapDocsGizmoEntityType.valueOf(typeS);
        boolean withAuthSchema = parseOptionalBooleanParamEx(httpParams,
            GviConstants.Action.getGizmo, GviConstants.Param.withAuthSchema, false);
        return new GviGetGizmoQuery(uuid, mode, type, path, withAuthSchema);
    }

    static GviQuery parseSaveGizmo(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        String path = parseParam(httpParams, GviConstants.Action.saveGizmo, GviConstants.Param.path);
        String content = parseParam(httpParams, GviConstants.Action.saveGizmo, GviConstants.Param.content);
        // overwrite is mandatory, so even a save that does not intend to overwrite must send it,
        // for example overwrite=false.
        boolean overwrite = parseBooleanParam(httpParams, GviConstants.Action.saveGizmo, GviConstants.Param.overwrite);
        String name = parseOptionalParam(httpParams, GviConstants.Action.saveGizmo, GviConstants.Param.name);
        String modeS = parseParam(httpParams, GviConstants.Action.saveGizmo, GviConstants.Param.mode);
        // The mode is checked before conversion. saveAs and rename need a non-blank name, save
        // accepts a missing name, and any other mode, such as "SAVE" in upper case, is rejected
        // with a message listing the three accepted values.
        if ("saveAs".equals(modeS) || "rename".equals(modeS)) {
            if (name == null) {
                throw new GviQueryParserException("missing name parameter");
            }
        } else if (!"save".equals(modeS)) {
            throw new GviQueryParserException("mode parameter: invalid value [" + modeS + "] expected:save|saveAs|rename");
        }
        // Conversion happens only after the check above, so an unexpected mode is reported through
        // GviQueryParserException rather than through valueOf.
        OlapDocsGizmoSaveMode mode = OlapDocsGizmoSaveMode.valueOf(modeS);
        String typeS = parseParam(httpParams, GviConstants.Action.saveGizmo, GviConstants.Param.type);
        OlapDocsGizmoEntityType type = "REPORT".equals(typeS) ?
                OlapDocsGizmoEntityType.DASHBOARD :
                OlapDocsGizmoEntityType.valueOf(typeS);
        return new GviSaveGizmoQuery(uuid, type, path, content, overwrite, name, mode);
    }

    static GviQuery parseMoveGizmo(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        // overwrite is required and parsed before the other parameters, so a request missing it
        // fails with that parameter's name even if path is missing too.
        boolean overwrite = parseBooleanParam(httpParams, GviConstants.Action.moveGizmo, GviConstants.Param.overwrite);
        String path = parseParam(httpParams, GviConstants.Action.moveGizmo, GviConstants.Param.path);
        String nameTo = parseOptionalParam(httpParams, GviConstants.Action.moveGizmo, GviConstants.Param.nameTo);
        String pathTO = parseOptionalParam(httpParams, GviConstants.Action.moveGizmo, GviConstants.Param.pathTo);
        String typeS = parseParam(httpParams, GviConstants.Action.saveGizmo, GviConstants.Param.type);
        OlapDocsGizmoEntityType type = "REPORT".equals(typeS) ?
                OlapDocsGizmoEntityType.DASHBOARD :
                OlapDocsGizmoEntityType.valueOf(typeS);
        return new GviMoveGizmoQuery(uuid, type, overwrite, path, nameTo, pathTO);
    }

    static GviQuery parseFetchReportPatches(IcCubeGviServerRequestParams httpParams) {
        // Only the request UUID is read for this action; no other parameter is checked.
        String uuid = parseRequestUuid(httpParams);
        return new GviFetchReportPatchesQuery(uuid);
    }

    static GviQuery parseFetchReportState(IcCubeGviServerRequestParams httpParams) {
        // As with report patches, the UUID is the only input, and a fresh one is generated when
        // absent.
        String uuid = parseRequestUuid(httpParams);
        return new GviFetchReportStateQuery(uuid);
    }

    static GviSchemaDataUpdateReportQuery parseSchemaDataUpdate(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        String uuid = parseRequestUuid(httpParams);
        // longPolling is mandatory and is true only for a case-insensitive "true".
        boolean longPolling = parseBooleanParam(httpParams,
            GviConstants.Action.schemaDataUpdate, GviConstants.Param.longPolling);

        String schemaDataUpdateJSON = parseParam(httpParams,
            GviConstants.Action.schemaDataUpdate, GviConstants.Param.schemaDataUpdate);
        // The result map is keyed by each entry's schema value, so two JSON entries naming the
        // same schema leave only the one reached last.
        Map<String, GviSchemaDataUpdateReportQuery.SchemaDataUpdate> schemaDataUpdate = new HashedMap<>();
        Gson gson = new Gson();
        // The required parameter holds a JSON object whose values are objects with schema and
        // timestamp fields. Gson returns null only for a JSON null literal, which results in an
        // empty update map.
        Map<?,?> entries = gson.fromJson(schemaDataUpdateJSON, Map.class);
        if (entries != null) {
            // For example, {"a":{"schema":"Sales","timestamp":42}} gives a single entry. Gson
            // reads 42 as a Double, longValue turns it into 42, and the map gets Sales mapped to
            // an update holding Sales, 42 and -1.
            for (Map.Entry<?,?> entry : entries.entrySet()) {
                String key = (String) entry.getKey();
                Map<?,?> value = (Map<?,?>) entry.getValue();
                String schema = (String) value.get("schema");
                Number timestamp = (Number) value.get("timestamp");
                schemaDataUpdate.put(schema, new GviSchemaDataUpdateReportQuery.SchemaDataUpdate(schema, timestamp.longValue(), -1));
            }
        }

        return new GviSchemaDataUpdateReportQuery(uuid, longPolling, schemaDataUpdate);
    }

    private static GviConstants.Action parseAction(IcCubeGviServerRequestParams httpParams)
            throws GviQueryParserException {

        // The action parameter normally names an Action constant.
        String actionName = getHttpParam(httpParams, GviConstants.Param.action);
        if (actionName == null) {
            // Without an action, a request that carries an mdx parameter is treated as executeMdx.
            // Without either, it is rejected as having no query type.
            String mdx = getHttpParam(httpParams, GviConstants.Param.mdx);
            if (mdx == null) {
                throw new GviQueryParserException("missing query type (i.e., '" + GviConstants.Param.action.name() + "' HTTP params)");
            }
            else {
                return GviConstants.Action.executeMdx;
            }
        }

        GviConstants.Action action;
        try {
            // The match is case-sensitive, so "ExecuteMdx" is reported as an unknown query type
            // rather than resolved to executeMdx.
            action = GviConstants.Action.valueOf(actionName);

        } catch (IllegalArgumentException ex) {
            throw new GviQueryParserException("unknown query type '" + actionName + "' (i.e., '" + GviConstants.Param.action.name() + "' HTTP params)");
        }
        return action;
    }

    /**
     * Extracts the http parameter with the specified <em>name</em>
     * (as defined by the GVI protocol) from the specified
     * <em>httpParams</em>.
     *
     * @param param Source GVI parameter.
     * @param httpParams Source http parameter value.
     * @return The extracted value, or null if the parameter was
     * absent.
     */
    public static String getHttpParam(IcCubeGviServerRequestParams httpParams, GviConstants.Param param) {
        // The enum constant name is used as the HTTP parameter name, so renaming a Param constant
        // changes the name clients must send.
        String name = param.name();
        return httpParams.getParamValue(name);
    }

    private static String parseRequestUuid(IcCubeGviServerRequestParams httpParams) {
        // Only null triggers generation; a blank uuid parameter is returned as it is.
        String uuid = getHttpParam(httpParams, GviConstants.Param.uuid);
        if (uuid == null) {
            // A random UUID gives each request without one its own identifier.
            return UUID.randomUUID().toString();
        }
        return uuid;
    }

    private static String parseParam(IcCubeGviServerRequestParams httpParams,
        GviConstants.Action query, GviConstants.Param param) throws GviQueryParserException {

        String value = getHttpParam(httpParams, param);
        // A null value and a whitespace-only value are both treated as missing, so a required
        // parameter must carry non-blank text.
        if (CdStringUtils.isNullOrBlank(value)) {
            throw new GviQueryParserException("missing HTTP parameter '" + param + "' for query '" + query.name() + "'");
        }
        return value;
    }

    private static boolean parseBooleanParam(IcCubeGviServerRequestParams httpParams,
        GviConstants.Action query, GviConstants.Param param) throws GviQueryParserException {

        String value = parseParam(httpParams, query, param);
        // Boolean.valueOf returns true only for a case-insensitive "true". Any other non-blank
        // text, such as "1" or "yes", gives false.
        return Boolean.valueOf(value);
    }

    @Nullable
    private static String[] parseOptionalParamArr(IcCubeGviServerRequestParams httpParams,
            GviConstants.Action query, GviConstants.Param param) throws GviQueryParserException {

        String value = getHttpParam(httpParams, param);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }

        Gson gson = new Gson();
        // The value is wrapped as the arr field of an object before parsing, so a JSON array like
        // ["a","b"] is read as {arr:["a","b"]}. Malformed JSON raises Gson's own exception, not
        // GviQueryParserException.
        Map<?,?> json = gson.fromJson("{arr:" + value + "}", Map.class );
        Object arr = json.get("arr");
        // A scalar or an object, for example "x" or {"k":1}, does not yield a List and is rejected
        // as not an array.
        if (!(arr instanceof List<?>)) {
            throw new GviQueryParserException("parameter '" + param + "' : not an array");
        }
        List<?> arrL = (List<?>) arr;
        String[] values = new String[arrL.size()];
        for (int ii = 0; ii < values.length; ii++) {
            Object element = arrL.get(ii);
            // Every element must be a JSON string. Gson reads numbers as Double, so [1,2] is
            // rejected here.
            if (!(element instanceof String)) {
                throw new GviQueryParserException("parameter '" + param + "' : not an array of a strings");
            }
            values[ii] = (String) element;
        }
        // An empty array [] is reported as null, the same as an absent parameter, so callers never
        // receive a zero-length array.
        if (values.length == 0) {
            return null;
        }
        return values;
    }

    @Nullable
    private static CdVersion parseOptionalVersionParam(IcCubeGviServerRequestParams httpParams,
            GviConstants.Action query, GviConstants.Param param) throws GviQueryParserException {
        String value = getHttpParam(httpParams, param);
        // Blank or absent means no declared version; otherwise the text is handed to
        // CdVersion.create as it is.
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        CdVersion version = CdVersion.create(value);
        return version;
    }

    @Nullable
    private static String parseOptionalParam(IcCubeGviServerRequestParams httpParams,
            GviConstants.Action query, GviConstants.Param param) throws GviQueryParserException {
        String value = getHttpParam(httpParams, param);
        // Optional text treats blank the same as absent, so an empty parameter yields null rather
        // than "".
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        return value;
    }

    private static String parseOptionalParamEx(IcCubeGviServerRequestParams httpParams,
            GviConstants.Action query, GviConstants.Param param, String defaultValue) throws GviQueryParserException {
        String value = getHttpParam(httpParams, param);
        // Unlike parseOptionalParam, this returns the caller's default, for example "" for
        // parseMdx, when the value is null or blank.
        if (CdStringUtils.isNullOrBlank(value)) {
            return defaultValue;
        }
        return value;
    }

    private static boolean parseOptionalBooleanParamEx(IcCubeGviServerRequestParams httpParams,
            GviConstants.Action query, GviConstants.Param param, boolean defaultValue) throws GviQueryParserException {
        String value = getHttpParam(httpParams, param);
        if (CdStringUtils.isNullOrBlank(value)) {
            return defaultValue;
        }
        // Boolean.parseBoolean gives true only for a case-insensitive "true", so "TRUE" is true
        // and "on" is false.
        return Boolean.parseBoolean(value);
    }

    private static Long parseOptionalLongParam(IcCubeGviServerRequestParams httpParams,
            GviConstants.Action query, GviConstants.Param param) throws GviQueryParserException {

        String value = getHttpParam(httpParams, param);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        // A present but non-numeric value throws rather than being treated as absent.
        return parseLong(query, param, value);
    }

    private static long parseLongParam(IcCubeGviServerRequestParams httpParams, GviConstants.Action query, GviConstants.Param param) throws GviQueryParserException {
        // The required form first rejects null or blank through parseParam and only then converts
        // the number, so the missing-parameter and malformed-number cases get different messages.
        String value = parseParam(httpParams, query, param);
        return parseLong(query, param, value);
    }

    private static Integer parseOptionalIntegerParam(IcCubeGviServerRequestParams httpParams, GviConstants.Action query, GviConstants.Param param) throws GviQueryParserException {
        // Null or blank yields null; anything else must be a valid int.
        String value = getHttpParam(httpParams, param);
        if (CdStringUtils.isNullOrBlank(value)) {
            return null;
        }
        return parseInteger(query, param, value);
    }

    private static int parseIntegerParam(IcCubeGviServerRequestParams httpParams, GviConstants.Action query, GviConstants.Param param) throws GviQueryParserException {
        // The required int variant gives a missing-parameter error for null or blank and a parsing
        // error for bad digits.
        String value = parseParam(httpParams, query, param);
        return parseInteger(query, param, value);
    }

    private static Long parseLong(GviConstants.Action query, GviConstants.Param param, String value) throws GviQueryParserException {
        try {
            // Long.valueOf accepts an optional sign and decimal digits only. For example, "1.0"
            // and " 5" (with a leading space) both throw NumberFormatException, which is rethrown
            // with the parameter and action names.
            return Long.valueOf(value);
        } catch (NumberFormatException ex) {
            throw new GviQueryParserException("Error parsing long HTTP parameter '" + param + "' with value '" + value + "' for query '" + query.name() + "' : " + ex.getMessage());
        }
    }

    private static Integer parseInteger(GviConstants.Action query, GviConstants.Param param, String value) throws GviQueryParserException {
        try {
            // Values outside the int range, for example "2147483648", fail here like any other
            // malformed number and are rethrown as GviQueryParserException.
            return Integer.valueOf(value);
        } catch (NumberFormatException ex) {
            throw new GviQueryParserException("Error parsing integer HTTP parameter '" + param + "' with value '" + value + "' for query '" + query.name() + "' : " + ex.getMessage());
        }
    }

}
