/*
 * Declares which editable properties a measure model exposes to the UX editor, registered under
 * the type name "measure" for OlapBuilderMeasure. doSetupProperties reads optional setup flags
 * from the query context, then registers the properties in the order the calls appear: selected,
 * uuid, name, column, aggregation type, cell properties, rollup hierarchy and empty-is-zero. The
 * column and cell-properties fields get completion actions, the first built from the context's
 * schema name and the owning fact table's data table id.
 */
package rallemex.iccube.ux.builder.queries.measures.modeltypes;

import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.model.impl.OlapBuilderMeasure;
import rallemex.iccube.enums.OlapAggregationType;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.mdx.queries.completion.UxMdxCompletionKind;
import rallemex.iccube.ux.mdx.queries.completion.UxMdxCompletionQueryMeta;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMeasureModelType extends UxModelType<OlapBuilderMeasure> {
    protected UxBuilderMeasureModelType() {
        super("measure", OlapBuilderMeasure.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable OlapBuilderMeasure model) {
        UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();
        // A null setup info counts as no flags, so MEASURE_FAST is off. For example, a context set
        // up with the lookup used by the perspective queries, which answers true only for
        // "NAME_WRITE", gives false here.
        boolean measureFAST = setup != null && setup.is("MEASURE_FAST");
        // The two SELECTED registrations differ only in the second and third boolean flags, which
        // swap between fast and normal mode; every other argument is the same.
        if (measureFAST) {
            addProperty(context, OlapBuilderMeasure.SELECTED, UxFieldTypes.BOOLEAN, true, false, false);
        } else {
            addProperty(context, OlapBuilderMeasure.SELECTED, UxFieldTypes.BOOLEAN, false, true, false);
        }
        addProperty(context, OlapBuilderMeasure.UUID, UxFieldTypes.STRING, false, true, true);
        addProperty(context, OlapBuilderMeasure.NAME, UxFieldTypes.STRING, true, false, true);

        String schemaName = context.getSchemaName();
        // When the owner is null or not an OlapBuilderFacts, the id is null and the column-name
        // completion action is created with a null id.
        String uuid = modelOwner instanceof OlapBuilderFacts ? ((OlapBuilderFacts) modelOwner).getDataTableId() : null;
        // The column property is tied to OlapBuilderFacts.DATA_VIEW and uses the longer
        // addProperty overload that takes a completion action.
        addProperty(context, null, OlapBuilderMeasure.COLUMN, OlapBuilderFacts.DATA_VIEW, UxFieldTypes.STRING,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.columnNames, schemaName, uuid),
                true, true, false, true);

        UxBabylonService babylon = context.getUxBabylonService();
        // The aggregation field is an enum field over OlapAggregationType, built with the
        // context's babylon service.
        addProperty(context, OlapBuilderMeasure.AGGREGATION_TYPE, UxFieldTypes.ENUM(babylon, OlapAggregationType.class),
                true, false, true);

        // Completion for cell properties comes from the MDX completion query of kind
        // CELL_PROPERTIES and is passed along with a preview editor meta created with 1.
        UxAction completion = UxMdxCompletionQueryMeta.createAction(context, UxMdxCompletionKind.CELL_PROPERTIES);
        addProperty(context, null, OlapBuilderMeasure.CELL_PROPERTIES, null, UxFieldTypes.CELL_PROPERTIES,
                UxFieldEditorMeta.createForPreview(1), completion, true, true, false, false);

        // Rollup hierarchy and empty-is-zero use the same flag set, true, false, false, as
        // SELECTED in fast mode.
        addProperty(context, OlapBuilderMeasure.ROLLUP_HIERARCHY, UxFieldTypes.STRING, true, false, false);
        addProperty(context, OlapBuilderMeasure.EMPTY_IS_ZERO, UxFieldTypes.BOOLEAN, true, false, false);
    }
}
