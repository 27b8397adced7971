/*
 * Describes one data source of a schema and builds the use case that the data source list and the
 * duplicate continuation open for it. `createUseCase` reads the schema under its lock to find the
 * data source's kind, then assembles the actions, the URL, the help link and a title nested under
 * the data source list use case. The query parsed here only carries the schema id and the data
 * source name taken from the request.
 */
package rallemex.iccube.ux.builder.queries.datasource;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataSource;
import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.admin.queries.utils.UxArrays;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.datasource.conn.UxTestDataSourceConnectionQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.discoverds.UxDiscoverDataSourceQueryMeta;
import rallemex.iccube.ux.builder.queries.datasource.switch_.UxSwitchDataSourceQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.url.UxUrlConstants;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseBuilder;
import rallemex.iccube.ux.common.usecase.UxUseCaseTitle;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDataSourceQueryMeta extends UxSchemaBuilderQueryMeta {
    /**
     * Shared instance used by `createUseCase`, both to build the query URL and as the meta passed
     * to `UxUseCaseBuilder`.
     */
    public static final UxDataSourceQueryMeta DataSource = new UxDataSourceQueryMeta();

    protected UxDataSourceQueryMeta() {
        super(UxConsoleConstants.QueryName.DataSource);
    }

    @Override
    @Nullable
    public UxUrl helpUrl() {
        // No help link at the meta level; a per-data-source help link can be passed to
        // `createUseCase` instead.
        return null;
    }

    @Override
    protected List<UxAction> doCreateActions(UxQueryContext context, UxSchemaId schemaId) {
        // The base actions for a single data source are empty here; `createUseCase` appends the
        // per-name ones.
        return UxArrays.asList();
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // The "name" parameter is read with `getExistingStringParameter`, the same key that
        // `createQueryUrl(schemaId, name)` writes.
        final String name = params.getExistingStringParameter("name");
        return new UxDataSourceQuery(this, params.getRequestId(), schemaId, name);
    }

    /**
     * Extends the schema-level query URL with the "name" parameter that `doParseQuery` reads back.
     */
    public UxUrl createQueryUrl(UxSchemaId schemaId, String name) {
        return createQueryUrl(schemaId).addParam("name", name);
    }

    /**
     * Shorthand that always includes the actions.
     */
    public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, String name, @Nullable String dataSourceHelpUrl) {
        return createUseCase(context, schemaId, name, dataSourceHelpUrl, true);
    }

    /**
     * With `withActions` false the use case has no actions and the schema is not read. With a null
     * name, only the base actions are kept.
     */
    public static UxUseCase createUseCase(UxQueryContext context, UxSchemaId schemaId, String name, @Nullable String dataSourceHelpUrl, boolean withActions) {
        List<UxAction> actions;
        if (withActions) {
            actions = DataSource.createActions(context, schemaId);
            final List<UxAction> moreActions = new ArrayList<>();
            if (name != null) {
                try {
                    final UxBuilderSchemaService service = context.getPersistentSchemaService();
                    // The lambda runs under the schema read lock. It returns true only for a JDBC
                    // data source, which gets the query console action. An SPSS source instead
                    // queues a create-schema action, and any other kind gets neither.
                    final boolean withQueryConsole = service.readSchema(schemaId, -1, (lock, schema) -> {
                        final IOlapBuilderDataSource ds = schema.getDataSource(lock, name);
                        if (ds instanceof OlapBuilderJdbcDataSource) {
                            return true;
                        } else if (ds instanceof OlapBuilderSpssDataSource) {
                            moreActions.add(UxCreateSchemaDataSourceQueryMeta.createAction(context, schemaId, name));
                        }
                        return false;
                    });

                    // The exec action is added before the common actions, so for JDBC it comes
                    // first among the per-name ones.
                    if (withQueryConsole) {
                        actions.add(UxExecDataSourceQueryMeta.createAction(context, schemaId, name));
                    }
                } catch (RuntimeException ignored) {
                    OlapLoggers.UX_REQUEST.warn("[UX] could not determine withQueryConsole", ignored);
                }

                // These six actions are added for every non-null name, whatever the data source
                // kind.
                actions.add(UxTestDataSourceConnectionQueryMeta.createAction(context, schemaId, name));
                actions.add(UxRefreshDataSourceQueryMeta.createAction(context, schemaId, name));
                actions.add(UxSwitchDataSourceQueryMeta.createAction(context, schemaId, name));
                actions.add(UxDuplicateDataSourceQueryMeta.createAction(context, schemaId, name));
                actions.add(UxDeleteDataSourceQueryMeta.createAction(context, schemaId, name));
                actions.add(UxDiscoverDataSourceQueryMeta.createAction(context, schemaId, name));

                // The SPSS create-schema action collected inside the lambda lands after all common
                // actions.
                actions.addAll(moreActions);
            }
        } else {
            actions = Collections.emptyList();
        }
        final UxUrl url = DataSource.createQueryUrl(schemaId, name);
        // A non-blank value is appended to a fixed topic prefix: "jdbc" gives the topic
        // "server.user_guide.schemas_cubes.jdbc". A null or blank value gives no help link.
        final UxUrl helpUrl = CdStringUtils.isNotNullAndNotBlank(dataSourceHelpUrl) ? UxUrlConstants.APP_URL_HELP_ROOT.addParam("ic3topic", "server.user_guide.schemas_cubes." + dataSourceHelpUrl) : null;
        // The extra title uses the data source list use case as its parent, the name as both
        // labels, and a bookmark of this use case's URL.
        return new UxUseCaseBuilder(context, DataSource, schemaId)
                .withId(UxBuilderUseCaseName.DataSource, name)
                .withUrl(url)
                .withHelpUrl(helpUrl != null ? helpUrl.toUrl() : null)
                .withExtraTitle(new UxUseCaseTitle(context.getUseCase(UxBuilderUseCaseName.DataSources, schemaId), name, name, UxAdminUseCaseRepository.asBookmark(url)))
                .withActions(actions)
                .build(true);
    }
}
