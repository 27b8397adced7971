/*
 * Describes the property set of an existing schema's settings, registered as
 * "schemaDefinitionProps" and bound to UxBuilderSchemaProps. doSetupProperties registers each
 * property under one of the four group keys declared in this class, which sorts the properties
 * into an identity section, a main section, a structure section and a memory and performance
 * section. Enum-typed properties are built through UxFieldTypes.ENUM with the context's
 * UxBabylonService, so every enum field is created with that service at hand.
 */
package rallemex.iccube.ux.builder.queries.schema.modeltypes;

import rallemex.iccube.builder.model.def.OlapBuilderStoragePolicy;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderDataSourceDateTimeFormatKind;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyUniqueNameStyle;
import rallemex.iccube.builder.type.BackupType;
import rallemex.iccube.builder.type.DistinctCountOptimType;
import rallemex.iccube.builder.type.MemberPropertyConsistencyCheckType;
import rallemex.iccube.builder.type.MembersUpperLowerStrategyType;
import rallemex.iccube.builder.type.SchemaGarbageCollectorType;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaProps;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.model.UxModelType;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSchemaPropsModelType extends UxModelType {
    /**
     * Group key for the identity properties; unlike the other three keys it carries no "group."
     * prefix.
     */
    public static final String NAME = "name";

    /**
     * The three section keys share the "group." prefix followed by a section name.
     */
    public static final String MAIN = "group.schemaMain";

    public static final String STRUCTURE = "group.schemaStructure";

    public static final String MEM_PERF = "group.schemaMemoryPerformance";

    protected UxBuilderSchemaPropsModelType() {
        super("schemaDefinitionProps", UxBuilderSchemaProps.class);
    }

    @Override
    protected void doSetupProperties(UxQueryContext context, Object modelOwner, @Nullable Object model) {
        // One babylon instance is fetched per setup call and passed to every ENUM field type built
        // below.
        UxBabylonService babylon = context.getUxBabylonService();

        // Name is the only one of the first three properties with the second flag set to true; in
        // the create-props model the same property passes false there.
        addProperty(context, NAME, UxBuilderSchemaProps.NAME, UxFieldTypes.STRING, true, true, true);
        addProperty(context, NAME, UxBuilderSchemaProps.DESCRIPTION, UxFieldTypes.STRING, true, false, false);
        addProperty(context, NAME, UxBuilderSchemaProps.GROUP, UxFieldTypes.STRING, true, false, true);

        // Main section: loading, incremental load, backup, storage policy and unknown members in
        // facts, each registered with the flags true, false, false.
        addProperty(context, MAIN, UxBuilderSchemaProps.LOAD_ON_STARTUP, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, MAIN, UxBuilderSchemaProps.ACTIVATE_INCREMENTAL_LOAD, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, MAIN, UxBuilderSchemaProps.BACKUP, UxFieldTypes.ENUM(babylon, BackupType.class), true, false, false);
        addProperty(context, MAIN, UxBuilderSchemaProps.STORAGE_POLICY, UxFieldTypes.ENUM(babylon, OlapBuilderStoragePolicy.class), true, false, false);
        addProperty(context, MAIN, UxBuilderSchemaProps.USE_UNKNOWN_MEMBERS_IN_FACTS, UxFieldTypes.BOOLEAN, true, false, false);

        addProperty(context, STRUCTURE, UxBuilderSchemaProps.MEMBERS_UPPER_LOWER_CASE_STRATEGY, UxFieldTypes.ENUM(babylon, MembersUpperLowerStrategyType.class), true, false, false);
        addProperty(context, STRUCTURE, UxBuilderSchemaProps.ACCEPT_SPACE_AS_MEMBER_NAME, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, STRUCTURE, UxBuilderSchemaProps.HIERARCHY_UNIQUE_NAME_STYLE, UxFieldTypes.ENUM(babylon, OlapBuilderHierarchyUniqueNameStyle.class), true, false, false);
        addProperty(context, STRUCTURE, UxBuilderSchemaProps.DS_DATETIME_FORMAT_KIND, UxFieldTypes.ENUM(babylon, OlapBuilderDataSourceDateTimeFormatKind.class), true, false, false);
        // Both locale settings pass java.util.Locale to ENUM, so the same field-type builder
        // serves the enum classes and Locale.
        addProperty(context, STRUCTURE, UxBuilderSchemaProps.LOCALE_FOR_STRING_COMPARE, UxFieldTypes.ENUM(babylon, Locale.class), true, false, false);
        addProperty(context, STRUCTURE, UxBuilderSchemaProps.SCHEMA_LOCALIZATION_FALLBACK_LOCALE, UxFieldTypes.ENUM(babylon, Locale.class), true, false, false);
        addProperty(context, STRUCTURE, UxBuilderSchemaProps.MEMBER_PROPERTY_CONSISTENCY_CHECK, UxFieldTypes.ENUM(babylon, MemberPropertyConsistencyCheckType.class), true, false, false);

        addProperty(context, MEM_PERF, UxBuilderSchemaProps.USE_FACT_PARTITIONING, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, MEM_PERF, UxBuilderSchemaProps.CACHE_TABLE, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, MEM_PERF, UxBuilderSchemaProps.AUTO_CLEANUP_TABLE_COLUMNS, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, MEM_PERF, UxBuilderSchemaProps.DISABLE_AUTO_ATTRIBUTES, UxFieldTypes.BOOLEAN, true, false, false);
        addProperty(context, MEM_PERF, UxBuilderSchemaProps.DISTINCT_COUNT_OPTIM, UxFieldTypes.ENUM(babylon, DistinctCountOptimType.class), true, false, false);
        // MMFACTS is the only memory and performance entry registered with the flags false, true,
        // false; every other entry in this section uses true, false, false.
        addProperty(context, MEM_PERF, UxBuilderSchemaProps.MMFACTS, UxFieldTypes.BOOLEAN, false, true, false);
        addProperty(context, MEM_PERF, UxBuilderSchemaProps.CALL_GARBAGE_COLLECTOR, UxFieldTypes.ENUM(babylon, SchemaGarbageCollectorType.class), true, false, false);
    }
}
