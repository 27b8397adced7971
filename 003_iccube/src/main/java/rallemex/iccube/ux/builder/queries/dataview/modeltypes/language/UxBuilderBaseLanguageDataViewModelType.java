/*
 * Adds the properties shared by language-based data views on top of the base TYPE_UI property.
 * These are the source tabular data with table-name completion, the scheduling policy, the
 * forwarded column type and references, and custom column definitions with code completion.
 * Completion actions are scoped by the context's schema name, and the forwarded-column completion
 * also uses the model's tabular data id.
 */
package rallemex.iccube.ux.builder.queries.dataview.modeltypes.language;

import rallemex.iccube.builder.executor.common.OlapBuilderSchedulingPolicy;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseLanguageDataView;
import rallemex.iccube.builder.model.impl.view.javascript.OlapBuilderViewForwardedColumnType;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionKind;
import rallemex.iccube.ux.builder.code.queries.UxCodeCompletionQueryMeta;
import rallemex.iccube.ux.builder.queries.dataview.modeltypes.UxBuilderAbstractDataViewModelType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public abstract class UxBuilderBaseLanguageDataViewModelType<DV extends OlapBuilderBaseLanguageDataView>
        extends UxBuilderAbstractDataViewModelType<DV> {
    protected UxBuilderBaseLanguageDataViewModelType(String persistentId, Class<DV> serverModelClass) {
        super(persistentId, serverModelClass);
    }

    @Override
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable DV model) {
        // Calling super first keeps TYPE_UI ahead of these properties in registration order.
        super.addRegularProperties(context, modelOwner, model);

        UxBabylonService babylon = context.getUxBabylonService();

        String schemaName = context.getSchemaName();

        // The table-name completion and the extra tabular data actions are both attached to this
        // property.
        addProperty(context, GROUP_PROPS, OlapBuilderBaseLanguageDataView.TABULAR_DATA, UxFieldTypes.STRING,
                    UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
                    UxTabularDataMetaHelper.createExtraActions(context),
                    true, true, false, true);
        // The enum choices are the OlapBuilderSchedulingPolicy constants, labelled through the
        // babylon service.
        addProperty(context, GROUP_PROPS, OlapBuilderBaseLanguageDataView.SCHEDULING_POLICY,
                    UxFieldTypes.ENUM(babylon, OlapBuilderSchedulingPolicy.class), true, false, false);

        // Forwarded columns.
        addProperty(context, GROUP_PROPS, OlapBuilderBaseLanguageDataView.FORWARD_COLUMN_TYPE,
                    UxFieldTypes.ENUM(babylon, OlapBuilderViewForwardedColumnType.class), true, false, true);
        // With no model the id is null, so the column-name completion action is created with a
        // null id as its last argument.
        String uuid = model != null ? model.getTabularDataId() : null;
        // Unlike the other calls, this one also passes the TABULAR_DATA key. Its column-name
        // completion is built from the tabular data id read above.
        addProperty(context, GROUP_PROPS, OlapBuilderBaseLanguageDataView.FORWARD_COLUMN_REFS,
                OlapBuilderBaseLanguageDataView.TABULAR_DATA, UxFieldTypes.STRINGS,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid),
                true, true, false, false);

        // Custom columns.
        UxAction completion = UxCodeCompletionQueryMeta.createAction(context, UxCodeCompletionKind.COLUMN_DEFS);
        // The COLUMN_DEFS completion action is created just before this call and passed after the
        // editor meta.
        addProperty(context, GROUP_PROPS, OlapBuilderBaseLanguageDataView.COLUMN_DEFS, null, UxFieldTypes.COLUMN_DEFS,
                UxFieldEditorMeta.createForPreview(1), completion, true, true, false, false);
    }
}
