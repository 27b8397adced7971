/*
 * Answers a request to refresh a schema's statistics and turns them into labeled rows for the UI.
 * handleImpl asks the engine context to recompute the named schema's statistics. It then passes
 * them, with the request's translation service, to setupStatistics, which builds the rows. When
 * there is no schema name or no statistics, it returns the model built from the single true
 * argument instead.
 */
package rallemex.iccube.gwt.server.requesthandler.monitoring.schemas;

import rallemex.common.utils.CdSizeUtils;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.authorization.permissions.common.OlapRoleAuthorizationException;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.gwt.server.requesthandler.common.GwtAbstractOlapEngineQueryHandler;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.GwtRefreshSchemaStatisticsQuery;
import rallemex.iccube.gwt.shared.portlets.monitoring.command.schemas.SchemaDetailsModel;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.schema.stats.OlapSchemaStats;
import rallemex.iccube.server.request.request.common.IcCubeServerRequestContext;
import rallemex.iccube.server.request.request.gwt.IcCubeGwtServerRequestContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.jetbrains.annotations.Nullable;

public class GwtRefreshSchemaStatisticsQueryHandler extends GwtAbstractOlapEngineQueryHandler<GwtRefreshSchemaStatisticsQuery, SchemaDetailsModel> {

    @Override
    protected AssertProcessor<GwtRefreshSchemaStatisticsQuery> createAssertRequestAuthorizedProcessor() {
        return new AssertProcessor<GwtRefreshSchemaStatisticsQuery>() {
            @Override
            public void assertRequestAuthorized(IcCubeServerRequestContext requestContext, GwtRefreshSchemaStatisticsQuery request, OlapRoleApplicationPermissions permissions) throws OlapRoleAuthorizationException {
                permissions.assertMonitoringSchemasEnabled();
            }
        };
    }

    @Override
    protected SchemaDetailsModel handleImpl(IcCubeGwtServerRequestContext icCubeServerRequestContext, GwtRefreshSchemaStatisticsQuery serverRequest) {
        OlapEngineRequestContext olapEngineRequestContext = icCubeServerRequestContext.getOlapEngineRequestContext();
        String schema = serverRequest.getSchema();

        // A null schema name and a null statistics result both return the same model from the
        // single true argument, so the client cannot tell these two cases apart.
        if (schema == null) {
            return new SchemaDetailsModel(true);
        }

        OlapSchemaStats stats = olapEngineRequestContext.refreshSchemaStatistics(schema);

        if (stats == null) {
            return new SchemaDetailsModel(true);
        }

        OlapBabylonService babylon = icCubeServerRequestContext.getBabylonService();
        List<SchemaDetailsModel.Stat> statistics = setupStatistics(babylon, stats);

        return new SchemaDetailsModel(schema, statistics);
    }

    /**
     * Returns an empty list for null statistics. Otherwise it returns exactly two rows in this
     * order: the total RAM size formatted by CdSizeUtils, then the detailed statistics as an HTML
     * block. Both labels are looked up through the translation service by key.
     */
    public static List<SchemaDetailsModel.Stat> setupStatistics(OlapBabylonService babylon, @Nullable OlapSchemaStats statistics) {
        List<SchemaDetailsModel.Stat> stats = new ArrayList<SchemaDetailsModel.Stat>();

        if (statistics != null) {
            addRefreshStat(stats, babylon.translate("statsMemoryFootprint"), CdSizeUtils.format(statistics.getTotalRamSize()));

            // The printed text is escaped with escapeHtml4 before it goes into the pre block, so
            // characters in it show literally instead of being parsed as markup; for example "a<b"
            // becomes "a&lt;b".
            String info = statistics.print(true);

            String info_ = "<div class='ic-detailed-stats'><pre>" + StringEscapeUtils.escapeHtml4(info) + "</pre></div>";

            addHtmlStat(stats, babylon.translate("stats"), info_);
        }

        return stats;
    }

    /**
     * Refresh rows pass the flag pair (false, true), while addHtmlStat passes it the other way
     * round (true, false). Its value is already markup that has been escaped inside.
     */
    private static void addRefreshStat(List<SchemaDetailsModel.Stat> stats, String name, String value) {
        stats.add(new SchemaDetailsModel.Stat(name, value, false, true));
    }

    private static void addHtmlStat(List<SchemaDetailsModel.Stat> stats, String name, String value) {
        stats.add(new SchemaDetailsModel.Stat(name, value, true, false));
    }

}
