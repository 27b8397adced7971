/*
 * Answers an admin query that reports one section of the server configuration as a two-column
 * property and value table, returned either as a table payload or as a downloadable CSV
 * attachment. executeQuery turns the requested section name into a UxServerConfType, picks the
 * matching use case and one of the static row builders, and wraps the rows in a UxTable with
 * translated headers. The builders read the query context, the server configuration, JVM system
 * properties and a few helper classes, and no builder depends on another. executeQuery stores the
 * chosen use case in a field that attachUseCase reads later, so attachUseCase relies on
 * executeQuery having run first on the same instance.
 */
package rallemex.iccube.ux.admin.queries.configuration.properties;

import rallemex.common.collection.CdPair;
import rallemex.common.utils.CdNetworkUtils;
import rallemex.common.utils.CdSizeUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.component.OlapUserDefinedProperties;
import rallemex.iccube.configuration.component.OlapUserDefinedProperty;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.configuration.component.properties.OlapProperty;
import rallemex.iccube.configuration.component.properties.OlapPropertyDescriptions;
import rallemex.iccube.crac.CRaCUtils;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.embedded.IcCubeEngineHelper;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.gwt.server.reporting.repository.IOlapDocsRequestContext;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.info.OlapLixVerifier;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.context.OlapEngineApplicationContext;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.runtime.OlapRuntimeDashboardsVersion;
import rallemex.iccube.server.IcCubeServerHelper;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.gvi.GviComponentConfiguration;
import rallemex.iccube.server.http.IcCubeHttpComponentConfiguration;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.version.IcCubeServerVersion;
import rallemex.iccube.server.xmla.IcCubeXmlaComponentConfiguration;
import rallemex.iccube.ux.admin.queries.UxAdminQuery;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxAttachmentReply;
import rallemex.iccube.ux.common.reply.UxPayloadReply;
import rallemex.iccube.ux.common.reply.UxReply;
import rallemex.iccube.ux.common.table.UxPropertyTableReplyPayload;
import rallemex.iccube.ux.common.table.UxTable;
import rallemex.iccube.ux.common.table.UxTableHeaders;
import rallemex.iccube.ux.common.table.UxTableOptions;
import rallemex.iccube.ux.common.table.UxTableRow;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.conf.UxApiComponentConfiguration;
import rallemex.iccube.ux.processor.conf.UxComponentConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.tools.ToolProvider;

import org.jetbrains.annotations.Nullable;

/**
 * Instances carry the request parameters set at construction plus the use case picked during
 * executeQuery, which is the only field written after construction.
 */
public class UxServerServerConfQuery extends UxAdminQuery {
    /**
     * Name of a UxServerConfType constant as sent by the caller; a null value and an unknown name
     * both end up on the Version section.
     */
    @Nullable
    private final String configurationType;
    /**
     * Caller's table options, possibly null; executeQuery merges them with UxTableOptions.create()
     * and uses the result only for non-download replies.
     */
    @Nullable
    private final UxTableOptions tableOptions;
    /**
     * When true the reply is a CSV attachment instead of a table payload, and the table is built
     * without options.
     */
    private final boolean download;
    /**
     * Set by executeQuery to the use case of the section it served and null until then, in which
     * case attachUseCase falls back to ServerConfUnknown.
     */
    @Nullable
    private UxUseCase useCase;

    /**
     * Only stores the arguments; the section name is not parsed or checked until executeQuery.
     */
    protected UxServerServerConfQuery(UxQueryMeta meta,
                                      OlapRequestId requestId,
                                      @Nullable String configurationType,
                                      @Nullable UxTableOptions tableOptions,
                                      boolean download) {
        super(meta, requestId);
        this.configurationType = configurationType;
        this.tableOptions = tableOptions;
        this.download = download;
    }

    @Override
    protected UxReply executeQuery(UxQueryContext queryContext) {
        // Version is the starting value, so a null section name yields the version table.
        @Nullable UxServerConfType configurationType_ = UxServerConfType.Version;
        if (configurationType != null) {
            // valueOf matches exact constant names only, so "License" works but "license" throws;
            // the exception is logged and the Version default is kept, so the query still answers.
            try {
                configurationType_ = UxServerConfType.valueOf(configurationType);
            } catch (IllegalArgumentException ex) {
                OlapLoggers.UX_REQUEST.error("[UX] " + meta.queryName().name() + " error", ex);
            }
        }
        List<UxTableRow> infos;
        // Each case records its use case before building rows so attachUseCase can report it;
        // Version falls to the default branch, which also catches any constant without a case of
        // its own.
        switch (configurationType_) {
            case Cluster -> {
                useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfCluster);
                infos = createClusterInfos(queryContext);
            }
            case Directories -> {
                useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfDirectories);
                infos = createDirectoryInfos(queryContext);
            }
            case JavaProperties -> {
                useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfJavaProperties);
                infos = createJavaPropertyInfos(queryContext);
            }
            case License -> {
                useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfLicense);
                infos = createLicenseInfos(queryContext);
            }
            case NetworkInterfaces -> {
                useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfNetworkInterfaces);
                infos = createNetworkInfos(queryContext);
            }
            case OlapProperties -> {
                useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfOlapProperties);
                infos = createOlapEnginePropertyInfos(queryContext);
            }
            case ServerProperties -> {
                useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfServerProperties);
                infos = createServerPropertyInfos(queryContext);
            }
            case UserDefinedProperties -> {
                useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfUserDefinedProperties);
                infos = createUserDefinedPropertyInfos(queryContext);
            }
            default -> {
                useCase = queryContext.getUseCase(UxAdminUseCaseName.ServerConfVersion);
                infos = createVersionInfos(queryContext);
            }
        }
        UxBabylonService babylon = queryContext.getUxBabylonService();
        // Merges the caller's options, which may be null, with a fresh UxTableOptions.create();
        // the merged options are used only when the reply is not a download.
        UxTableOptions options = UxTableOptions.extendWithMissings(tableOptions, UxTableOptions.create());
        // The two header keys match the name and value that every row builder supplies per row.
        UxTableHeaders header = UxTableHeaders.create(babylon, "property", "value");
        // Download tables get null options, so the exported file is built without the table
        // options.
        UxTable table = UxTable.create(!download ? options : null, header, infos);
        // The attachment name embeds the resolved constant, e.g. Directories gives
        // ic3-server-conf-Directories.csv, and an invalid requested name gives
        // ic3-server-conf-Version.csv.
        if (download) {
            return new UxAttachmentReply(table.asFileWrapper(queryContext),
                                         "ic3-server-conf-" + configurationType_ + ".csv");
        }
        // Non-download replies carry the table as a property-table payload built with the merged
        // options.
        return UxReply.success(new UxPropertyTableReplyPayload(table));
    }

    /**
     * Meant to run after executeQuery has set useCase; without it the reply is tagged with
     * ServerConfUnknown.
     */
    @Override
    protected void attachUseCase(UxQueryContext queryContext, UxPayloadReply reply) {
        if (useCase != null) {
            reply.withUseCase(useCase);
        } else {
            reply.withUseCase(queryContext.getUseCase(UxAdminUseCaseName.ServerConfUnknown));
        }
    }

    /**
     * Lists the install directory, the resolved runtime directories and extra plugin locations, in
     * a fixed order that becomes the row order of the table.
     */
    private static List<UxTableRow> createDirectoryInfos(UxQueryContext queryContext) {
        IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
        OlapRuntime runtime = appContext.getRuntime();
        OlapDirectoriesResolved directories = queryContext.asRuntimeContext().getDirectoriesResolved();
        List<UxTableRow> rows = new ArrayList<>();
        // The install directory comes from the runtime, while the other rows come from the
        // directories resolved for the query's runtime context.
        rows.add(UxTableRow.createAsPreValue("icCube.install", runtime.getInstallDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("data", directories.getDataDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("audit", directories.getAuditDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("announcement",
                                             directories.getAnnouncementDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("backup", directories.getBackupDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("builder", directories.getBuilderDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("cubes", directories.getCubesDirectory().getAbsolutePath()));
        // The log row takes its text straight from IcCubeEngineHelper rather than from a File, so
        // it is shown as given and not made absolute.
        rows.add(UxTableRow.createAsPreValue("log (*)", IcCubeEngineHelper.getLogDirectoryValue()));
        // The multi-tenant row needs both multi-tenant mode and a non-null directory; if either is
        // missing, the row is dropped.
        File multiTenantDirectory = directories.getMultiTenantDirectory();
        if (queryContext.isWithMultiTenant() && multiTenantDirectory != null) {
            rows.add(UxTableRow.createAsPreValue("multiTenant", multiTenantDirectory.getAbsolutePath()));
        }
        rows.add(UxTableRow.createAsPreValue("offline", directories.getOfflineDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("plugins", directories.getPluginsDirectory().getAbsolutePath()));
        IcCubeServerProperties serverProperties = queryContext.getServerProperties();
        // Additional plugins are optional in the server properties; without them this row is left
        // out.
        @Nullable File additional = serverProperties.getAdditionalPlugins();
        if (additional != null) {
            rows.add(UxTableRow.createAsPreValue("plugins (add.)", additional.getAbsolutePath()));
        }
        rows.add(UxTableRow.createAsPreValue("repository (Docs)",
                                             directories.getDocsRepositoryDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("roles", directories.getRolesDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("scheduler", directories.getSchedulerDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("schema data",
                                             directories.getSchemaDataDirectory().getAbsolutePath()));
        // Same double condition as the multi-tenant directory: the tenants row appears only in
        // multi-tenant mode with a directory set.
        File tenantsDirectory = directories.getTenantsDirectory();
        if (queryContext.isWithMultiTenant() && tenantsDirectory != null) {
            rows.add(UxTableRow.createAsPreValue("tenants", tenantsDirectory.getAbsolutePath()));
        }
        rows.add(UxTableRow.createAsPreValue("tmp", directories.getTmpDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("users", directories.getUsersDirectory().getAbsolutePath()));
        rows.add(UxTableRow.createAsPreValue("Web (public)",
                                             directories.getWebPubDirectory().getAbsolutePath()));
        return rows;
    }

    private static List<UxTableRow> createNetworkInfos(UxQueryContext queryContext) {
        UxBabylonService babylon = queryContext.getUxBabylonService();
        // Passed to every translate_ call, and also decides whether the XMLA rows carry the extra
        // hint text.
        boolean isForRestApi = queryContext.isForRestApi();
        IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
        IcCubeServerConfiguration configuration = appContext.getConfiguration();
        List<UxTableRow> rows = new ArrayList<>();
        IcCubeHttpComponentConfiguration httpConfiguration = configuration.getHttpConfiguration();
        // Without an HTTP configuration the hostname is "n/a", but then every section below takes
        // its not-enabled branch, so the placeholder never ends up in a URL.
        String hostname = httpConfiguration != null ? CdNetworkUtils.getHostname(httpConfiguration.getHostName()) :
                "n/a";
        UxComponentConfiguration ux = configuration.getUxConfiguration();
        UxApiComponentConfiguration rest = ux != null ? ux.getRestApiConf() : null;
        // REST rows need both the UX REST configuration and the HTTP configuration; if either is
        // missing, the same not-enabled row is written.
        if (rest == null) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "restApiHttp"),
                                                 babylon.translate_(isForRestApi, "notEnabled")));
        } else if (httpConfiguration == null) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "restApiHttp"),
                                                 babylon.translate_(isForRestApi, "notEnabled")));
        } else {
            // If both ports are -1, this branch adds no REST row at all, so the table can lack the
            // REST entry entirely; the same holds for each later section.
            String url = "/icCube/api";
            if (httpConfiguration.getPortNumber() != -1) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "restApiHttp"),
                                                     "http://" + hostname + ":" + httpConfiguration.getPortNumber() +
                                                     url));
            }
            if (httpConfiguration.getSslPortNumber() != -1) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "restApiHttps"),
                                                     "https://" + hostname + ":" + httpConfiguration.getSslPortNumber()
                                                     + url));
            }
        }
        IcCubeXmlaComponentConfiguration xmla = configuration.getXmlaConfiguration();
        if (xmla == null) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "xmlaHttp"),
                                                 babylon.translate_(isForRestApi, "notEnabled")));
        } else {
            String http = xmla.getHttpUrl();
            // An empty XMLA path counts as disabled, the same as a missing HTTP listener.
            if (httpConfiguration == null || http.isEmpty()) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "xmlaHttp"),
                                                     babylon.translate_(isForRestApi, "notEnabled")));
            } else {
                String info = !isForRestApi ? " -- " + babylon.translate("xmlaHttpInfo") : "";
                if (httpConfiguration.getPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "xmlaHttp"),
                                                         "http://" + hostname + ":" +
                                                         httpConfiguration.getPortNumber() + http + info));
                }
                if (httpConfiguration.getSslPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "xmlaHttps"),
                                                         "https://" + hostname + ":" +
                                                         httpConfiguration.getSslPortNumber() + http + info));
                }
            }
        }
        OlapReportingComponentConfiguration reportConfiguration = configuration.getReportingConfiguration();
        // Docs and web reporting share one configuration, so they are reported as not enabled
        // together.
        if (httpConfiguration == null || reportConfiguration == null) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "docs"),
                                                 babylon.translate_(isForRestApi, "notEnabled")));
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "webReporting"),
                                                 babylon.translate_(isForRestApi, "notEnabled")));
        } else {
            List<String> urls = reportConfiguration.getUrls();
            // An empty URL list also disables both entries.
            if (urls.isEmpty()) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "docs"),
                                                     babylon.translate_(isForRestApi, "notEnabled")));
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "webReporting"),
                                                     babylon.translate_(isForRestApi, "notEnabled")));
            } else {
                // Each configured docs URL yields up to two rows, one per active port; web
                // reporting then gets one fixed path per port, however many docs URLs exist.
                for (String url : urls) {
                    if (httpConfiguration.getPortNumber() != -1) {
                        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "docsHttp"),
                                                             "http://" + hostname + ":" +
                                                             httpConfiguration.getPortNumber() + url));
                    }
                    if (httpConfiguration.getSslPortNumber() != -1) {
                        rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "docsHttps"),
                                                             "https://" + hostname + ":" +
                                                             httpConfiguration.getSslPortNumber() + url));
                    }
                }
                if (httpConfiguration.getPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "webReportingHttp"),
                                                         "http://" + hostname + ":" +
                                                         httpConfiguration.getPortNumber() +
                                                         "/icCube/doc/ic3report"));
                }
                if (httpConfiguration.getSslPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "webReportingHttps"),
                                                         "https://" + hostname + ":" +
                                                         httpConfiguration.getSslPortNumber() +
                                                         "/icCube/doc/ic3report"));
                }
            }
        }
        GviComponentConfiguration gviConfiguration = configuration.getGviConfiguration();
        if (httpConfiguration == null || gviConfiguration == null) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "gvi"),
                                                 babylon.translate_(isForRestApi, "notEnabled")));
        } else {
            String url = gviConfiguration.getUrl();
            // A null or blank GVI URL is treated like a missing configuration.
            if (CdStringUtils.isNullOrBlank(url)) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "gvi"),
                                                     babylon.translate_(isForRestApi, "notEnabled")));
            } else {
                if (httpConfiguration.getPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "gviHttp"),
                                                         "http://" + hostname + ":" +
                                                         httpConfiguration.getPortNumber() + url));
                }
                if (httpConfiguration.getSslPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "gviHttps"),
                                                         "https://" + hostname + ":" +
                                                         httpConfiguration.getSslPortNumber() + url));
                }
            }
        }
        IcCubePrintComponentConfiguration printConfiguration = configuration.getPrintConfiguration();
        // Print needs an HTTP listener, a configuration and its active flag; only then is its URL
        // checked.
        if (httpConfiguration == null || printConfiguration == null || !printConfiguration.isPrintOnServerActive()) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "printOnServer"),
                                                 babylon.translate_(isForRestApi, "notEnabled")));
        } else {
            String url = printConfiguration.getUrl();
            if (CdStringUtils.isNullOrBlank(url)) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "printOnServer"),
                                                     babylon.translate_(isForRestApi, "notEnabled")));
            } else {
                if (httpConfiguration.getPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "printOnServerHttp"),
                                                         "http://" + hostname + ":" +
                                                         httpConfiguration.getPortNumber() + url));
                }
                if (httpConfiguration.getSslPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "printOnServerHttps"),
                                                         "https://" + hostname + ":" +
                                                         httpConfiguration.getSslPortNumber() + url));
                }
            }
        }
        AIComponentConfiguration aiConfiguration = configuration.getAIConfiguration();
        // AI also needs the license check from the query context; without it the row reads not
        // enabled even when the component is active and has a URL.
        if (httpConfiguration == null || !aiConfiguration.isActive() || !queryContext.isAILicensed()) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "ai"),
                                                 babylon.translate_(isForRestApi, "notEnabled")));
        } else {
            String url = aiConfiguration.getUrl();
            if (CdStringUtils.isNullOrBlank(url)) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "ai"),
                                                     babylon.translate_(isForRestApi, "notEnabled")));
            } else {
                if (httpConfiguration.getPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "aiHttp"),
                                                         "http://" + hostname + ":" +
                                                         httpConfiguration.getPortNumber() + url));
                }
                if (httpConfiguration.getSslPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "aiHttps"),
                                                         "https://" + hostname + ":" +
                                                         httpConfiguration.getSslPortNumber() + url));
                }
            }
        }
        MCPComponentConfiguration mcpConfiguration = configuration.getMCPConfiguration();
        // MCP follows the same rule as AI: an active flag plus a license, then a non-blank URL.
        if (httpConfiguration == null || !mcpConfiguration.isActive() || !queryContext.isMCPLicensed()) {
            rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "mcp"),
                                                 babylon.translate_(isForRestApi, "notEnabled")));
        } else {
            String url = mcpConfiguration.getUrl();
            if (CdStringUtils.isNullOrBlank(url)) {
                rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "mcp"),
                                                     babylon.translate_(isForRestApi, "notEnabled")));
            } else {
                if (httpConfiguration.getPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "mcpHttp"),
                                                         "http://" + hostname + ":" +
                                                         httpConfiguration.getPortNumber() + url));
                }
                if (httpConfiguration.getSslPortNumber() != -1) {
                    rows.add(UxTableRow.createAsPreValue(babylon.translate_(isForRestApi, "mcpHttps"),
                                                         "https://" + hostname + ":" +
                                                         httpConfiguration.getSslPortNumber() + url));
                }
            }
        }
        return rows;
    }

    /**
     * Lists the validated engine properties sorted by name, appending the effective value where
     * the engine exposes one. It then adds two multi-line rows holding the text that the server
     * helper prints for the backup settings and the MDX evaluation settings.
     */
    private static List<UxTableRow> createOlapEnginePropertyInfos(UxQueryContext queryContext) {
        IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
        IcCubeServerConfiguration configuration = appContext.getConfiguration();
        OlapProperties engineProperties = configuration.getOlapEngineConfiguration().getProperties();
        // The validated properties are only available as an Iterable, so they are copied into a
        // list that can be sorted.
        Iterable<OlapProperty> validatedProperties = engineProperties.getValidatedProperties();
        List<OlapProperty> sortedProperties = new ArrayList<>();
        for (OlapProperty validatedProperty : validatedProperties) {
            sortedProperties.add(validatedProperty);
        }
        // String.compareTo makes the order case-sensitive, with uppercase names before lowercase
        // ones.
        Collections.sort(sortedProperties, new Comparator<OlapProperty>() {
            @Override
            public int compare(OlapProperty o1, OlapProperty o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        List<UxTableRow> rows = new ArrayList<>();
        for (final OlapProperty property : sortedProperties) {
            String name = property.getDescription().getName();
            // The Object cast selects String.valueOf(Object), so a null value prints as "null"
            // instead of failing.
            String value = String.valueOf((Object) property.getValue());
            // Some properties get the value the engine actually uses appended; a configured 4 with
            // an effective count of 8 is shown as "4 (actual:8)".
            if (name.equals(OlapPropertyDescriptions.olapEngineSimultaneousRequestCount.getName())) {
                value += " (actual:" + engineProperties.getOlapEngineSimultaneousRequestCount() + ")";
            } else if (name.equals(OlapPropertyDescriptions.loadReadingThreadCount.getName())) {
                value += " (actual:" + engineProperties.getLoadReadingThreadCount() + ")";
            } else if (name.equals(OlapPropertyDescriptions.loadProcessingThreadCount.getName())) {
                value += " (actual:" + engineProperties.getLoadProcessingThreadCount() + ")";
            } else if (name.equals(OlapPropertyDescriptions.factsMetaIndexThreadCount.getName())) {
                value += " (actual:" + engineProperties.getFactsMetaIndexThreadCount() + ")";
            } else if (name.equals(OlapPropertyDescriptions.factFileSize.getName())) {
                // The fact file size is treated as a power-of-two exponent: 20 gives 1 << 20 =
                // 1048576 bytes, which is passed to CdSizeUtils.format, while -1 is shown as "no
                // limit".
                value += " (actual:" + (engineProperties.getFactFileSize() == -1 ? "no limit" :
                        CdSizeUtils.format(1 << engineProperties.getFactFileSize())) + ")";
            } else if (name.equals(OlapPropertyDescriptions.factFileBufferSize.getName())) {
                // The buffer size is also used as an exponent but has no -1 case; for example, 16
                // gives 65536 bytes.
                value += " (actual:" + CdSizeUtils.format(1 << engineProperties.getFactFileBufferSize()) + ")";
            } else if (name.equals(OlapPropertyDescriptions.cleanerFileCount.getName())) {
                // For the cleaner file count, -1 also means no limit, and any other value is shown
                // as is.
                value += " (actual:" + (engineProperties.getCleanerFileCount() == -1 ? "no limit" :
                        engineProperties.getCleanerFileCount()) + ")";
            }
            // These five properties are skipped after the suffix step, so they never get a row of
            // their own in this list.
            if (name.equals(OlapPropertyDescriptions.activeMdxRequestCount.getName())
                || name.equals(OlapPropertyDescriptions.singleMdxEvalThreadCount.getName())
                || name.equals(OlapPropertyDescriptions.singleMdxEvalQueueSize.getName())
                || name.equals(OlapPropertyDescriptions.singleMdxExtraEvalThreadCount.getName())
                || name.equals(OlapPropertyDescriptions.singleMdxExtraEvalQueueSize.getName())) {
                continue;
            }
            rows.add(UxTableRow.createAsPre(name, value));
        }
        // Each helper writes text to a PrintStream; capturing it in a byte array turns that
        // printed output into a single table value.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out, true, "UTF-8");
            IcCubeServerHelper.logBackupProperties(ps, configuration, false);
            // Flushing before reading puts everything written into the buffer before it is decoded
            // with the same UTF-8 charset used for encoding.
            ps.flush();
            String value = new String(out.toByteArray(), "UTF-8");
            rows.add(UxTableRow.createAsPreValue("Backup Configuration", value));
        } catch (UnsupportedEncodingException e) {
            // skip
        }
        // The same capture pattern is used for the MDX evaluation settings, which become the last
        // row.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out, true, "UTF-8");
            IcCubeServerHelper.logMdxProperties(ps, configuration, false);
            ps.flush();
            String value = new String(out.toByteArray(), "UTF-8");
            rows.add(UxTableRow.createAsPreValue("MDX Evaluation Configuration", value));
        } catch (UnsupportedEncodingException e) {
            // skip
        }
        return rows;
    }

    /**
     * Shows the server id first, then the server properties in the order getOrderedProperties
     * returns them, without sorting.
     */
    private static List<UxTableRow> createServerPropertyInfos(UxQueryContext queryContext) {
        IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
        IcCubeServerConfiguration configuration = appContext.getConfiguration();
        List<UxTableRow> rows = new ArrayList<>();
        String serverId = configuration.getId();
        List<CdPair<String, String>> properties = configuration.getProperties().getOrderedProperties();
        rows.add(UxTableRow.createAsPre("id", serverId));
        for (CdPair<String, String> property : properties) {
            rows.add(UxTableRow.createAsPre(property.fst, property.snd));
        }
        return rows;
    }

    /**
     * Non-administrators get an empty table, so user-defined property values are listed only for
     * administrators.
     */
    private static List<UxTableRow> createUserDefinedPropertyInfos(UxQueryContext queryContext) {
        boolean unsafe = !queryContext.isAdministrator();
        if (unsafe) {
            return new ArrayList<>();
        }
        IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
        IcCubeServerConfiguration configuration = appContext.getConfiguration();
        List<UxTableRow> rows = new ArrayList<>();
        OlapUserDefinedProperties properties = configuration.getUserDefinedProperties();
        // Rows follow the order of getProperties, without sorting.
        for (OlapUserDefinedProperty property : properties.getProperties()) {
            rows.add(UxTableRow.createAsPre(property.getName(), property.getValue()));
        }
        return rows;
    }

    /**
     * Lists whether a system Java compiler is available, the CRaC flag, and then the JVM system
     * properties sorted by name; non-administrators see only names with the listed prefixes.
     */
    private static List<UxTableRow> createJavaPropertyInfos(UxQueryContext queryContext) {
        boolean unsafe = !queryContext.isAdministrator();
        List<UxTableRow> rows = new ArrayList<>();
        // ToolProvider.getSystemJavaCompiler returns null when the running Java has no compiler,
        // and that case is shown as the translated "no".
        boolean hasJDK = ToolProvider.getSystemJavaCompiler() != null;
        String status = queryContext.getUxBabylonService().translate(hasJDK ? "yesL" : "noL");
        rows.add(UxTableRow.createAsPre("JDK Installed", status));
        rows.add(UxTableRow.createAsPre("Java CRaC", String.valueOf(CRaCUtils.withCRaC())));
        Properties properties = System.getProperties();
        List<String> names = new ArrayList<>();
        // Keys are copied out and sorted because Properties iteration order is unspecified;
        // String.valueOf turns any non-string key into text.
        for (Object key : properties.keySet()) {
            names.add(String.valueOf(key));
        }
        // The sort is case-sensitive, e.g. "Xyz" comes before "awt.toolkit", which comes before
        // "file.encoding".
        names.sort(String::compareTo);
        for (String name : names) {
            // Prefix matching is literal, so "java.home" passes but "javax.net.ssl.trustStore"
            // does not, because "javax." does not start with "java.".
            if (unsafe) {
                // non-administrators only see the standard system properties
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
                    rows.add(UxTableRow.createAsPre(name, properties.getProperty(name)));
                }
            } else {
                // Administrators get every system property without filtering.
                rows.add(UxTableRow.createAsPre(name, properties.getProperty(name)));
            }
        }
        return rows;
    }

    /**
     * Turns the license information map that OlapLixVerifier builds from the engine's current
     * content into rows, in the map's iteration order.
     */
    private static List<UxTableRow> createLicenseInfos(UxQueryContext queryContext) {
        IcCubeServerApplicationContext appContext = queryContext.getApplicationContext();
        OlapEngineApplicationContext engineAppContext = appContext.getOlapEngineApplicationContext();
        OlapEngineComponent engineComponent = engineAppContext.getOlapEngineComponent();
        OlapLixContent lix = engineComponent.getLixContent();
        // Labels here are produced with the OLAP translation service rather than the UX one used
        // by the other builders.
        Map<String, String> infos = OlapLixVerifier.createInfos(queryContext.getOlapBabylonService(), lix);
        List<UxTableRow> rows = new ArrayList<>();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            rows.add(UxTableRow.createAsPreValue(entry.getKey(), entry.getValue()));
        }
        return rows;
    }

    /**
     * Returns a single translated active row when the server runs in a cluster, and an empty table
     * otherwise.
     */
    private static List<UxTableRow> createClusterInfos(UxQueryContext queryContext) {
        List<UxTableRow> rows = new ArrayList<>();
        if (queryContext.isInCluster()) {
            UxBabylonService babylon = queryContext.getUxBabylonService();
            rows.add(UxTableRow.create(babylon.translate("active"), babylon.translate("yes")));
        }
        return rows;
    }

    /**
     * Shows the server version and, when the docs repository provides one, the dashboards version
     * with its timestamp.
     */
    private static List<UxTableRow> createVersionInfos(UxQueryContext queryContext) {
        List<UxTableRow> rows = new ArrayList<>();
        // The server row is added before the repository lookup, so it is returned even when that
        // lookup fails.
        rows.add(UxTableRow.create("Server", IcCubeServerVersion.get().toString()));
        // A RuntimeException from the repository is logged as a warning and only drops the
        // Dashboards row.
        try {
            OlapDocsActualRepository repository = queryContext.getDocsRepository();
            IOlapDocsRequestContext repReqCtxt = queryContext.createRepositoryContext();
            OlapRuntimeDashboardsVersion reportingVersion = repository.getDashboardsVersion(repReqCtxt);
            // A null dashboards version gives a translated not-available text instead of leaving
            // the row out.
            if (reportingVersion != null) {
                rows.add(UxTableRow.create("Dashboards", reportingVersion.getVersionWithTimestamp()));
            } else {
                UxBabylonService babylon = queryContext.getUxBabylonService();
                rows.add(UxTableRow.create("Dashboards", babylon.translate("reportingVersionNA")));
            }
        } catch (RuntimeException ex) {
            OlapLoggers.UX_REQUEST.warn("[UX] could not retrieve reporting version", ex);
        }
        return rows;
    }
}
