/*
 * Model type for Java data views, registered as viewJava. After the shared language-view
 * properties, it adds the Java code in the code group with Java view code completion. It also adds
 * a list of cached tabular data ids, which get the same table-name completion and extra actions as
 * the TABULAR_DATA property.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.language;

import rallemex.iccube.builder.model.impl.view.java.OlapBuilderJavaDataView;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionKind;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionQueryMeta;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;

import org.jetbrains.annotations.Nullable;

public class UxBuilderJavaDataViewModelType extends UxBuilderBaseLanguageDataViewModelType<OlapBuilderJavaDataView> {
    protected UxBuilderJavaDataViewModelType() {
        super("viewJava", OlapBuilderJavaDataView.class);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner,
            @Nullable OlapBuilderJavaDataView model) {
        // Super runs first, so TYPE_UI and the shared language-view properties are registered
        // before the Java code.
        super.addRegularProperties(context, modelOwner, model);

        UxAction completion = UxCodeCompletionQueryMeta.createAction(context, UxCodeCompletionKind.JAVA_VIEW_CODE);
        addProperty(context, GROUP_CODE, OlapBuilderJavaDataView.JAVA_CODE, null, UxFieldTypes.JAVA,
                UxFieldEditorMeta.createForPreview(), completion, true, true, false, true);
        // The schema name scopes the table-name completion, as it does for TABULAR_DATA in the
        // base class.
        String schemaName = context.getSchemaName();
        addProperty(context, GROUP_PROPS, OlapBuilderJavaDataView.CACHED_TABULARDATA_IDS, UxFieldTypes.STRINGS,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
                UxTabularDataMetaHelper.createExtraActions(context), true, true, false, false);
    }
}
