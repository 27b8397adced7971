/*
 * Describes the rename-data-view query. It reads an optional info value and the required current
 * and new names into a UxRenameDataViewQuery. It also builds an action showing a two-field form
 * whose field names are the same keys that parsing reads back.
 */
package rallemex.iccube.ux.builder.queries.dataview;

import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.action.UxActionBuilder;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQuery;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.query.UxQueryParserException;
import rallemex.iccube.ux.console.UxConsoleConstants;
import rallemex.iccube.ux.processor.UxBabylonService;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import org.jetbrains.annotations.Nullable;

public class UxRenameDataViewQueryMeta extends UxSchemaBuilderQueryMeta {
    public static final UxRenameDataViewQueryMeta RenameDataView = new UxRenameDataViewQueryMeta();

    protected UxRenameDataViewQueryMeta() {
        super(UxConsoleConstants.QueryName.RenameDataView);
    }

    @Override
    protected UxQuery doParseQuery(UxServerRequestParams params, UxSchemaId schemaId) throws UxQueryParserException {
        // Info is read without the existing-parameter check that both names go through.
        String info = params.getInfoParameter();
        String dataViewName = params.getExistingStringParameter("dataViewName");
        String newDataViewName = params.getExistingStringParameter("newDataViewName");
        return new UxRenameDataViewQuery(this, params.getRequestId(), info, schemaId, dataViewName, newDataViewName);
    }

    @Nullable
    public static UxAction createAction(UxQueryContext context, UxSchemaId schemaId, String name) {
        UxBabylonService babylon = context.getUxBabylonService();
        return new UxActionBuilder(context, RenameDataView, schemaId)
                .withParams(new UxField(babylon, "dataViewName",
                        new UxFieldMeta(UxFieldTypes.STRING, false, true, true),
                        new UxFieldValue(name)),
                        new UxField(babylon, "newDataViewName",
                                new UxFieldMeta(UxFieldTypes.STRING, true, false, true),
                                new UxFieldValue(name)))
                .build();
    }

}
