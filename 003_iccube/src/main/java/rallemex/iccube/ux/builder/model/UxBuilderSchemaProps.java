/*
 * Mirrors the editable settings of an OlapBuilderSchema. The definition-based constructor takes a
 * snapshot of each setting, and update writes them all back. The CdProperty constants name the
 * fields by string for the property framework. Because update writes every field, a change to one
 * setting means building from the definition, altering the field, then calling update. Adding a
 * setting takes a field, a read in the constructor and a write in update.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.OlapBuilderStoragePolicy;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderDataSourceDateTimeFormatKind;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyUniqueNameStyle;
import rallemex.iccube.builder.type.BackupType;
import rallemex.iccube.builder.type.DistinctCountOptimType;
import rallemex.iccube.builder.type.MemberPropertyConsistencyCheckType;
import rallemex.iccube.builder.type.MembersUpperLowerStrategyType;
import rallemex.iccube.builder.type.NonEmptyCachePersistency;
import rallemex.iccube.builder.type.NonEmptyCachePolicy;
import rallemex.iccube.builder.type.NonEmptyCacheType;
import rallemex.iccube.builder.type.SchemaGarbageCollectorType;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

public class UxBuilderSchemaProps {

    /**
     * Each constant's string equals the name of the field it stands for. MMFACTS uses "mmapFacts",
     * and reverseLink has no constant at all.
     */
    public static final CdProperty NAME = new CdReadWriteProperty(UxBuilderSchemaProps.class, "name");
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(UxBuilderSchemaProps.class, "description");
    public static final CdProperty GROUP = new CdReadWriteProperty(UxBuilderSchemaProps.class, "group");
    public static final CdProperty LOAD_ON_STARTUP = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "loadOnStartup");
    public static final CdProperty ACTIVATE_INCREMENTAL_LOAD = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "activateIncrementalLoad");
    public static final CdProperty USE_UNKNOWN_MEMBERS_IN_FACTS = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "useUnknownMembersInFacts");
    public static final CdProperty DISTINCT_COUNT_OPTIM = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "distinctCountOptim");
    public static final CdProperty AUTO_CLEANUP_TABLE_COLUMNS = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "autoCleanUpTableColumns");
    public static final CdProperty ACCEPT_SPACE_AS_MEMBER_NAME = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "acceptSpaceAsMemberName");
    public static final CdProperty USE_FACT_PARTITIONING = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "useFactPartitioning");
    public static final CdProperty CALL_GARBAGE_COLLECTOR = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "callGarbageCollector");
    public static final CdProperty MEMBER_PROPERTY_CONSISTENCY_CHECK = new CdReadWriteProperty(
            UxBuilderSchemaProps.class,
            "memberPropertyConsistencyCheck");
    public static final CdProperty BACKUP = new CdReadWriteProperty(UxBuilderSchemaProps.class, "backup");
    public static final CdProperty DISABLE_AUTO_ATTRIBUTES = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "disableAutoAttributes");
    public static final CdProperty NON_EMPTY_CACHE_POLICY = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "nonEmptyCachePolicy");
    public static final CdProperty NON_EMPTY_CACHE_TYPE = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "nonEmptyCacheType");
    public static final CdProperty NON_EMPTY_CACHE_PERSISTENCY = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "nonEmptyCachePersistency");
    public static final CdProperty MMFACTS = new CdReadWriteProperty(UxBuilderSchemaProps.class, "mmapFacts");
    public static final CdProperty STORAGE_POLICY = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "storagePolicy");
    public static final CdProperty CACHE_TABLE = new CdReadWriteProperty(UxBuilderSchemaProps.class, "cacheTable");
    public static final CdProperty HIERARCHY_UNIQUE_NAME_STYLE = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "hierarchyUniqueNameStyle");
    public static final CdProperty DS_DATETIME_FORMAT_KIND = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "dataSourceDateTimeFormatKind");
    public static final CdProperty LOCALE_FOR_STRING_COMPARE = new CdReadWriteProperty(UxBuilderSchemaProps.class,
            "localeForStringCompare");
    public static final CdProperty SCHEMA_LOCALIZATION_FALLBACK_LOCALE = new CdReadWriteProperty(
            UxBuilderSchemaProps.class,
            "schemaLocalizationFallbackLocale");
    public static final CdProperty MEMBERS_UPPER_LOWER_CASE_STRATEGY = new CdReadWriteProperty(
            UxBuilderSchemaProps.class,
            "membersUpperLowerCaseStrategy");

    /**
     * Fields use the same names as the constant strings above.
     */
    private String name;

    private String description;

    private String group;

    /**
     * The boxed fields (loadOnStartup, mmapFacts, cacheTable and reverseLink) can hold null and
     * pass it on to the definition. The primitive booleans always carry true or false.
     */
    private Boolean loadOnStartup;

    private boolean activateIncrementalLoad;

    private boolean useUnknownMembersInFacts;

    private DistinctCountOptimType distinctCountOptim;

    private boolean autoCleanUpTableColumns;

    private boolean acceptSpaceAsMemberName;

    private boolean useFactPartitioning;

    private SchemaGarbageCollectorType callGarbageCollector;

    private MemberPropertyConsistencyCheckType memberPropertyConsistencyCheck;

    private BackupType backup;

    private boolean disableAutoAttributes;

    private NonEmptyCachePolicy nonEmptyCachePolicy;

    private NonEmptyCacheType nonEmptyCacheType;

    private NonEmptyCachePersistency nonEmptyCachePersistency;

    private Boolean mmapFacts;

    private OlapBuilderStoragePolicy storagePolicy;

    private Boolean cacheTable;

    private OlapBuilderHierarchyUniqueNameStyle hierarchyUniqueNameStyle;

    private OlapBuilderDataSourceDateTimeFormatKind dataSourceDateTimeFormatKind;

    /**
     * Annotated nullable and copied as is in both directions, so an absent fallback locale stays
     * absent.
     */
    @Nullable
    private Locale schemaLocalizationFallbackLocale;

    /**
     * Read through getLocaleForStringCompare and written through setLocaleForStringCompare, not
     * through the name_ accessor pattern.
     */
    private Locale localeForStringCompare;

    /**
     * Has no CdProperty constant; it travels only through the constructor and update.
     */
    private Boolean reverseLink;

    private MembersUpperLowerStrategyType membersUpperLowerCaseStrategy;

    /**
     * Leaves object fields null and booleans false. If update were called on such an instance, it
     * would write those values over every setting of the definition.
     */
    protected UxBuilderSchemaProps() {
    }

    /**
     * Most reads use the name_() accessors. A few use other getters, such as
     * acceptSpaceAsMemberName(), disableAutoAttributes(), enableReverseLink() and
     * membersUpperLowerCaseStrategy(), and each has a matching setter in update.
     */
    public UxBuilderSchemaProps(OlapBuilderSchema definition) {
        name = definition.name_();
        description = definition.description_();
        group = definition.group_();
        loadOnStartup = definition.loadOnStartup_();
        activateIncrementalLoad = definition.activateIncrementalLoad_();
        useUnknownMembersInFacts = definition.useUnknownMembersInFacts_();
        distinctCountOptim = definition.distinctCountOptim_();
        autoCleanUpTableColumns = definition.autoCleanUpTableColumns_();
        // Read without the trailing underscore and written back through
        // setAcceptSpaceAsMemberName.
        acceptSpaceAsMemberName = definition.acceptSpaceAsMemberName();
        useFactPartitioning = definition.useFactPartitioning_();
        callGarbageCollector = definition.callGarbageCollector_();
        memberPropertyConsistencyCheck = definition.memberPropertyConsistencyCheck_();
        backup = definition.backup_();
        disableAutoAttributes = definition.disableAutoAttributes();
        nonEmptyCachePolicy = definition.nonEmptyCachePolicy_();
        nonEmptyCacheType = definition.nonEmptyCacheType_();
        nonEmptyCachePersistency = definition.nonEmptyCachePersistency_();
        mmapFacts = definition.mmapFacts_();
        storagePolicy = definition.storagePolicy_();
        cacheTable = definition.cacheTable_();
        hierarchyUniqueNameStyle = definition.hierarchyUniqueNameStyle_();
        dataSourceDateTimeFormatKind = definition.dataSourceDateTimeFormatKind_();
        localeForStringCompare = definition.getLocaleForStringCompare();
        schemaLocalizationFallbackLocale = definition.getSchemaLocalizationFallbackLocale();
        // The reverse link flag is read from enableReverseLink and later written through
        // setReverseLink.
        reverseLink = definition.enableReverseLink();
        membersUpperLowerCaseStrategy = definition.membersUpperLowerCaseStrategy();
    }

    /**
     * Writes every field, in the same order the constructor reads them. Settings left unchanged
     * since the snapshot are therefore written back with their snapped values.
     */
    public void update(OlapBuilderSchema definition) {
        definition.name_(name);
        definition.description_(description);
        definition.group_(group);
        // A null loadOnStartup is passed through as null.
        definition.loadOnStartup_(loadOnStartup);
        definition.activateIncrementalLoad_(activateIncrementalLoad);
        definition.useUnknownMembersInFacts_(useUnknownMembersInFacts);
        definition.distinctCountOptim_(distinctCountOptim);
        definition.autoCleanUpTableColumns_(autoCleanUpTableColumns);
        definition.setAcceptSpaceAsMemberName(acceptSpaceAsMemberName);
        definition.useFactPartitioning_(useFactPartitioning);
        definition.callGarbageCollector_(callGarbageCollector);
        definition.memberPropertyConsistencyCheck_(memberPropertyConsistencyCheck);
        definition.backup_(backup);
        // Paired with the disableAutoAttributes() getter used in the constructor.
        definition.disableAutoAttributes_(disableAutoAttributes);
        definition.nonEmptyCachePolicy_(nonEmptyCachePolicy);
        definition.nonEmptyCacheType_(nonEmptyCacheType);
        definition.nonEmptyCachePersistency_(nonEmptyCachePersistency);
        // mmapFacts and cacheTable are boxed, so null values reach the definition unchanged.
        definition.mmapFacts_(mmapFacts);
        definition.storagePolicy_(storagePolicy);
        definition.cacheTable_(cacheTable);
        definition.hierarchyUniqueNameStyle_(hierarchyUniqueNameStyle);
        definition.dataSourceDateTimeFormatKind_(dataSourceDateTimeFormatKind);
        // Locales use the set and getter pair instead of the underscore accessors. The fallback
        // locale below uses schemaLocalizationFallbackLocale_ for writing but
        // getSchemaLocalizationFallbackLocale for reading.
        definition.setLocaleForStringCompare(localeForStringCompare);
        definition.schemaLocalizationFallbackLocale_(schemaLocalizationFallbackLocale);
        definition.setReverseLink(reverseLink);
        // Paired with the membersUpperLowerCaseStrategy() getter read in the constructor.
        definition.setMembersUpperLowerCaseStrategy(membersUpperLowerCaseStrategy);
    }
}
