/*
 * Builds the list of editable properties that the builder UI shows for a measure group (a facts
 * model), sorted into name, props, measures and links groups. doSetupProperties registers them in
 * a fixed order and reads three flags from the context's setup info to pick between variants of
 * the group name, cube name and measures properties. A null setup info reads as every flag off, so
 * the defaults are used. Subclasses add their own properties through addRegularProperties, which
 * runs after the props group and before the measures group.
 */
package rallemex.iccube.ux.builder.queries.facts.modeltypes;

import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.model.impl.OlapBuilderMeasure;
import rallemex.iccube.enums.OlapFactRowAggregationType;
import rallemex.iccube.enums.OlapPartitioningType;
import rallemex.iccube.enums.OlapUnresolvedRowsBehavior;
import rallemex.iccube.ux.admin.queries.completion.UxCompleteQueryMeta;
import rallemex.iccube.ux.admin.queries.completion.UxCompletionType;
import rallemex.iccube.ux.builder.queries.tabulardata.UxTabularDataMetaHelper;
import rallemex.iccube.ux.common.field.UxFieldEditorMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.model.UxModelTypeSetupInfo;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxBuilderMeasureGroupModelType<MG extends OlapBuilderFacts> extends UxModelType<MG> {
    /**
     * Flag keys looked up in the setup info; NAME_WRITE changes the name property, NAME_WRITEc the
     * cube name property and MEASURE_FAST the measures property.
     */
    public static final String NAME_WRITE = "NAME_WRITE";
    public static final String NAME_WRITEc = "NAME_WRITEc";
    public static final String MEASURE_FAST = "MEASURE_FAST";

    /**
     * Group ids passed as the first argument of addProperty, so each property is filed under one
     * of these four groups.
     */
    public static final String GROUP_NAME = "group.measureGroupName";
    public static final String GROUP_PROPS = "group.measureGroupProps";
    public static final String GROUP_MEASURES = "group.measureGroupMeasures";
    public static final String GROUP_LINKS = "group.measureGroupLinks";

    /**
     * Registers under the persistent id "measureGroup" with OlapBuilderFacts as the server model
     * class; subclasses bound to other fact classes use the two-argument constructor instead.
     */
    protected UxBuilderMeasureGroupModelType() {
        this("measureGroup", (Class<MG>) OlapBuilderFacts.class);
    }

    /**
     * Lets subclasses choose their own persistent id and model class, for example the plugin
     * subclass passes the class's simple name.
     */
    protected UxBuilderMeasureGroupModelType(String persistentId, Class<MG> serverModelClass) {
        super(persistentId, serverModelClass);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable MG model) {
        final String schemaName = context.getSchemaName();
        final UxModelTypeSetupInfo setup = context.getModelTypeSetupInfo();

        // -- NAME-GROUP --

        this.addProperty(context, GROUP_NAME, OlapBuilderFacts.UUID, UxFieldTypes.STRING, false, true, true);
        // A missing setup info counts as the flag being off.
        boolean nameWRITE = setup != null && setup.is(NAME_WRITE);
        // The second boolean is !nameWRITE, so turning on NAME_WRITE flips only that argument
        // compared with the default call.
        this.addProperty(context, GROUP_NAME, OlapBuilderFacts.MEASURE_GROUP_NAME, UxFieldTypes.STRING, true, !nameWRITE, true);
        this.addProperty(context, GROUP_NAME, OlapBuilderFacts.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
        // The data view property gets a completion action that lists table names of the current
        // schema, plus extra actions from the tabular data helper.
        this.addProperty(context, GROUP_NAME, OlapBuilderFacts.DATA_VIEW, UxFieldTypes.STRING,
                UxCompleteQueryMeta.createAction(context, UxCompletionType.tableNames, schemaName),
                UxTabularDataMetaHelper.createExtraActions(context), true, true, false, true);
        boolean nameWRITEc = setup != null && setup.is(NAME_WRITEc);
        // With NAME_WRITEc the cube name gets a creatable editor and cube-name completion for the
        // schema; without it, it is registered as a plain string with none of these.
        if (nameWRITEc) {
            this.addProperty(context, GROUP_NAME, OlapBuilderFacts.CUBE_NAME, null, UxFieldTypes.STRING,
                    UxFieldEditorMeta.createForCreatable(),
                    UxCompleteQueryMeta.createAction(context, UxCompletionType.cubeNames, schemaName), true, true, false, true);
        } else {
            this.addProperty(context, GROUP_NAME, OlapBuilderFacts.CUBE_NAME, UxFieldTypes.STRING, false, false, true, true);
        }

        // -- PROPS-GROUP --

        final UxBabylonService babylon = context.getUxBabylonService();
        // The three enum properties build their field types from the context's babylon service,
        // each over its own enum class.
        this.addProperty(context, GROUP_PROPS, OlapBuilderFacts.ROW_FACT_AGGREGATION_TYPE,
                UxFieldTypes.ENUM(babylon, OlapFactRowAggregationType.class), true, false, true);
        this.addProperty(context, GROUP_PROPS, OlapBuilderFacts.UNRESOLVED_ROWS_BEHAVIOR,
                UxFieldTypes.ENUM(babylon, OlapUnresolvedRowsBehavior.class), true, false, true);
        this.addProperty(context, GROUP_PROPS, OlapBuilderFacts.PARTITIONING_TYPE,
                UxFieldTypes.ENUM(babylon, OlapPartitioningType.class), true, false, true);
        this.addProperty(context, GROUP_PROPS, OlapBuilderFacts.PARTITIONING_LEVEL, UxFieldTypes.STRING, true, false, false);

        // -- EXTRA-GROUP --

        addRegularProperties(context, modelOwner, model);

        // -- MEASURES-GROUP --

        boolean measureFAST = setup != null && setup.is(MEASURE_FAST);
        // The two variants differ only in two arguments to UxFieldTypes.MODELS: the fast one
        // passes false and the SELECTED measure property name, the default passes true and null.
        if (measureFAST) {
            // Both variants register MEASURES with DATA_VIEW as an extra argument and no
            // completion action.
            this.addProperty(context, GROUP_MEASURES,
                    OlapBuilderFacts.MEASURES, OlapBuilderFacts.DATA_VIEW,
                    UxFieldTypes.MODELS(context, null, model,
                            OlapBuilderMeasure.proto(), true,
                            false, true, OlapBuilderMeasure.SELECTED.getName()),
                    null, true, true, false, true);
        } else {
            this.addProperty(context, GROUP_MEASURES,
                    OlapBuilderFacts.MEASURES, OlapBuilderFacts.DATA_VIEW,
                    UxFieldTypes.MODELS(context, null, model,
                            OlapBuilderMeasure.proto(), true,
                            true, true, null),
                    null, true, true, false, true);
        }

        // -- CONNECTIONS-GROUP --

        this.addProperty(context, GROUP_LINKS, OlapBuilderFacts.MAPPINGS, OlapBuilderFacts.DATA_VIEW, UxFieldTypes.DIM_MAPPINGS,
                null, true, true, true, false);
    }

    /**
     * Hook called once per setup between the props and measures groups; overrides add their
     * properties at that point, and both modelOwner and model may be null.
     */
    protected void addRegularProperties(UxQueryContext context, @Nullable Object modelOwner, @Nullable MG model) {
        // no extra by default
    }
}
