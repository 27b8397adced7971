/*
 * Builds the dimension-to-facts mapping editor data for one facts table: for every fact-indexing
 * dimension it offers the link types that dimension allows, one pre-filled model per type, and an
 * optional automatic column suggestion. The constructor indexes all tabular data of the schema by
 * id, takes the existing links from the optional mappings and turns the facts table's sorted
 * selected columns into typed key parts. build() then walks the dimensions. For each one it
 * derives the type field, builds the models seeded from any stored link, and matches the
 * hierarchy's key parts against the facts columns by type and name similarity. It then sorts the
 * mappings and wraps them with translated captions. Every schema access passes the same lock.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFactsMappings;
import rallemex.iccube.builder.datasource.facts.OlapBuilderLinkXmlDefinition;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewLinksDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyLevelDef;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPathHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.def.IOlapParentChildHierarchyDef;
import rallemex.iccube.builder.model.def.OlapBuilderDataViewLinksType;
import rallemex.iccube.builder.model.impl.OlapBuilderBridgeRef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderTimeWizardHierarchy;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.builder.model.UxTabularInfos;
import rallemex.iccube.ux.common.field.UxEnumFieldType;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.common.field.UxFieldTypes;
import rallemex.iccube.ux.common.field.UxFieldValue;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.type.UxEnumValue;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UxFactsDimensionMappingBuilder {
    private final UxQueryContext context;
    private final UxBuilderSchemaLock lock;
    private final UxBuilderSchema schema;
    private final OlapBuilderFacts facts;
    private final List<IOlapBuilderDataColumnDef> factsColumns;
    /**
     * Typed key parts for the facts columns, in the facts table's column order; the wizard matches
     * level key parts against this list, and it is empty when the facts table is not found.
     */
    private final List<UxLevelKeyPart> availableFactsColumns;
    /**
     * Every tabular data definition of the schema keyed by its id; filled once in the constructor
     * and used both to find the facts table and to resolve each dimension's data view.
     */
    private final Map<String, IOlapBuilderTabularDataDef> tables;
    /**
     * Stored dimension links for these facts; an empty list when no mappings are given, so every
     * dimension then starts as NOT_SPECIFIED.
     */
    private final List<OlapBuilderLinkXmlDefinition> links;

    public UxFactsDimensionMappingBuilder(@NotNull UxQueryContext context,
                                          @NotNull UxBuilderSchemaLock lock,
                                          @NotNull UxBuilderSchema schema,
                                          @NotNull OlapBuilderFacts facts,
                                          @Nullable OlapBuilderFactsMappings mappings) {
        this.tables = new HashMap<>();
        this.context = context;
        this.lock = lock;
        this.schema = schema;
        this.facts = facts;

        // Must run before the facts table lookup below, which reads this map.
        this.schema.forEachTabularData(lock, table -> tables.put(table.getId(), table));

        // Referenced, not copied: the mappings' link list is read as it stands whenever a
        // dimension's link is looked up.
        this.links = mappings != null ? mappings.links : new ArrayList<>();

        String tableUUID = this.facts.getDataTableId();
        IOlapBuilderTabularDataDef factsTable = this.tables.get(tableUUID);
        // When the facts table id resolves to nothing, the facts columns stay empty, and
        // setupWizardSelectedColumns then returns null, so no dimension gets a wizard suggestion.
        if (factsTable != null) {
            this.factsColumns = factsTable.getSortedSelectedColumnsUX();
        } else {
            this.factsColumns = new ArrayList<>();
        }
        // Depends on factsColumns being assigned first; the resulting parts are built once and
        // shared by every dimension's wizard.
        this.availableFactsColumns = setupAvailableFactsColumns(context.getOlapBabylonService(),
                this.factsColumns);
    }

    @NotNull
    public UxFactsDimensionMappings build() {
        // Tabular infos of the facts table travel with the result unchanged; they are not used to
        // build the mappings themselves.
        UxTabularInfos tabularInfos = schema.getTabularInfos(lock, context.getOlapBabylonService(), facts.getDataTableId());

        List<UxFactsDimensionMapping> mappings = new ArrayList<>();

        // Dimensions that are not fact indexing get no mapping entry at all.
        schema.forEachDimension(lock, dimension -> {
            if (dimension.isFactIndexing()) {
                buildMapping(mappings, dimension);
            }
        });

        // Orders ON_ERROR mappings first and NOT_MAPPED mappings last, everything else in between,
        // with ties inside each group broken by dimension name ignoring case. Example: (ON_ERROR
        // "b"), (LAST_LEVEL "a"), (NOT_MAPPED "c") and (ON_ERROR "a") sort as ON_ERROR a, ON_ERROR
        // b, LAST_LEVEL a, NOT_MAPPED c.
        mappings.sort((o1, o2) -> {
            String type1 = o1.getTypeName();
            String type2 = o2.getTypeName();
            if (OlapBuilderDataViewLinksType.ON_ERROR.name().equals(type1)) {
                if (OlapBuilderDataViewLinksType.ON_ERROR.name().equals(type2)) {
                    return o1.getDimensionName().compareToIgnoreCase(o2.getDimensionName());
                } else {
                    return -1;
                }
            } else if (OlapBuilderDataViewLinksType.ON_ERROR.name().equals(type2)) {
                return 1;
            } else {
                if (OlapBuilderDataViewLinksType.NOT_MAPPED.name().equals(type1)) {
                    if (OlapBuilderDataViewLinksType.NOT_MAPPED.name().equals(type2)) {
                        return o1.getDimensionName().compareToIgnoreCase(o2.getDimensionName());
                    } else {
                        return 1;
                    }
                } else if (OlapBuilderDataViewLinksType.NOT_MAPPED.name().equals(type2)) {
                    return -1;
                } else {
                    return o1.getDimensionName().compareToIgnoreCase(o2.getDimensionName());
                }
            }
        });

        // Captions are translated per call, so the result carries labels in the language of the
        // given context.
        UxBabylonService babylon = context.getUxBabylonService();
        String dimensionCaption = babylon.translate("dimMappingsDimension");
        String fromLevelsCaption = babylon.translate("dimMappingsFromLevels");
        String toFactsCaption = babylon.translate("dimMappingsToFacts");
        String dimensionMissingHierarchy = babylon.translate("dimMappingsDimensionMissingHierarchy");
        return new UxFactsDimensionMappings(dimensionCaption,
                fromLevelsCaption,
                toFactsCaption,
                dimensionMissingHierarchy,
                tabularInfos,
                mappings);
    }

    /**
     * Produces one mapping for a dimension. First the type field fixes the current type and the
     * set of offered types. Then a model is built for each enum value it reports, every one seeded
     * from the same stored link. Last, the wizard suggestion is derived from one of those models.
     */
    private void buildMapping(@NotNull List<UxFactsDimensionMapping> mappings,
                              @NotNull IOlapBuilderDimensionDef dimension) {
        UxField type = setupType(dimension);
        IOlapBuilderDataViewLinksDef existingLink = getDefinedLink(dimension);

        // The cast holds because setupType always builds this field with an ENUM field type.
        UxEnumFieldType eTypes = (UxEnumFieldType) type.getMeta().getType();
        UxEnumValue[] eValues = eTypes.getValues();
        Map<String, UxFactsDimensionMappingModel> models = new HashMap<>();
        // Models are keyed by the enum constant name, which is how setupWizard later fetches the
        // LAST_LEVEL or ALL_LEVELS model.
        for (UxEnumValue eValue : eValues) {
            String value = eValue.getValue();

            if (OlapBuilderDataViewLinksType.ON_ERROR.name().equals(value)) {
                models.put(value, setupModelOnError(dimension));
            } else if (OlapBuilderDataViewLinksType.NOT_SPECIFIED.name().equals(value)) {
                models.put(value, setupModelNotSpecified());
            } else if (OlapBuilderDataViewLinksType.NOT_MAPPED.name().equals(value)) {
                models.put(value, setupModelNotMapped());
            } else if (OlapBuilderDataViewLinksType.LAST_LEVEL.name().equals(value)) {
                models.put(value, setupModelLastLevel(dimension, existingLink));
            } else if (OlapBuilderDataViewLinksType.ALL_LEVELS.name().equals(value)) {
                models.put(value, setupModelAllLevels(dimension, existingLink));
            } else if (OlapBuilderDataViewLinksType.INTERMEDIATE_LEVEL.name().equals(value)) {
                models.put(value, setupModelIntermediateLevel(dimension, existingLink));
            } else if (OlapBuilderDataViewLinksType.LEVEL_LIST.name().equals(value)) {
                models.put(value, setupModelLevelList(dimension, existingLink));
            } else if (OlapBuilderDataViewLinksType.RANGE_FROM_TO.name().equals(value)) {
                models.put(value, setupModelRangeFromTo(dimension, existingLink));
            } else {
                // Any value without a builder here aborts the whole build, not just this
                // dimension.
                throw new RuntimeException("internal error : type mismatch [" + value + "]");
            }
        }

        // Must come after the models are filled, since the wizard reads the LAST_LEVEL or
        // ALL_LEVELS model from the map.
        UxFactsDimensionMappingWizard wizard = setupWizard(dimension, models);

        // The boolean records whether a default hierarchy exists; without one only NOT_SPECIFIED,
        // NOT_MAPPED and the current type are offered.
        mappings.add(new UxFactsDimensionMapping(dimension.getId(),
                dimension.getName(),
                dimension.getDefaultHierarchy() != null,
                type,
                models,
                wizard));
    }

    /**
     * Builds the enum field holding the dimension's current link type. A stored OLD_GENERATION or
     * MANY_TO_MANY link is shown as ON_ERROR. Those two types always go into the ignored set, and
     * ON_ERROR joins it only when the stored type is something else. Example: stored LAST_LEVEL
     * gives the value "LAST_LEVEL" with ON_ERROR ignored. Stored MANY_TO_MANY gives the value
     * "ON_ERROR", which is then offered because types() adds the current type.
     */
    @NotNull
    private UxField setupType(@NotNull IOlapBuilderDimensionDef dimension) {
        OlapBuilderDataViewLinksType type = type(dimension);
        Set<OlapBuilderDataViewLinksType> ignored = new HashSet<>(Arrays.asList(
                OlapBuilderDataViewLinksType.OLD_GENERATION,
                OlapBuilderDataViewLinksType.MANY_TO_MANY));
        if (type == OlapBuilderDataViewLinksType.OLD_GENERATION) {
            type = OlapBuilderDataViewLinksType.ON_ERROR;
        } else if (type == OlapBuilderDataViewLinksType.MANY_TO_MANY) {
            type = OlapBuilderDataViewLinksType.ON_ERROR;
        } else {
            ignored.add(OlapBuilderDataViewLinksType.ON_ERROR);
        }
        // The remapped type is passed, so the offered set can hold ON_ERROR but never
        // OLD_GENERATION or MANY_TO_MANY.
        Set<OlapBuilderDataViewLinksType> types =
                types(dimension, lastLevelKeyPartCount(dimension), type);
        return new UxField("type",
                "type",
                null,
                new UxFieldMeta(UxFieldTypes.ENUM(context.getUxBabylonService(), OlapBuilderDataViewLinksType.class,
                        types,
                        ignored)),
                new UxFieldValue(type.name()));
    }

    /**
     * The stored link type as is, without the ON_ERROR remapping; NOT_SPECIFIED when the dimension
     * has no link.
     */
    private OlapBuilderDataViewLinksType type(@NotNull IOlapBuilderDimensionDef dimension) {
        IOlapBuilderDataViewLinksDef definedLink = getDefinedLink(dimension);
        OlapBuilderDataViewLinksType type;
        if (definedLink != null) {
            type = definedLink.getType();
        } else {
            type = OlapBuilderDataViewLinksType.NOT_SPECIFIED;
        }
        return type;
    }

    /**
     * Computes which link types a dimension may use. NOT_SPECIFIED and NOT_MAPPED are always
     * allowed. Example: a regular hierarchy not indexed by range whose last level has a two-column
     * key gets NOT_SPECIFIED, NOT_MAPPED, LAST_LEVEL, INTERMEDIATE_LEVEL, LEVEL_LIST and
     * ALL_LEVELS, but not RANGE_FROM_TO. A parent-child hierarchy counts as one key part, so it
     * gets RANGE_FROM_TO but no INTERMEDIATE_LEVEL or LEVEL_LIST. The result is a HashSet, so it
     * has no defined order.
     */
    @NotNull
    public static Set<OlapBuilderDataViewLinksType> types(@NotNull IOlapBuilderDimensionDef dimension,
                                                         int lastLevelKeyCount,
                                                         @NotNull OlapBuilderDataViewLinksType currentType) {
        Set<OlapBuilderDataViewLinksType> types = new HashSet<>();
        types.add(OlapBuilderDataViewLinksType.NOT_SPECIFIED);
        types.add(OlapBuilderDataViewLinksType.NOT_MAPPED);

        IOlapBuilderHierarchyDef hierarchy = dimension.getDefaultHierarchy();
        // Without a default hierarchy there are no levels to link, so only the two basic types
        // remain and the current type is not added.
        if (hierarchy == null) {
            return types;
        }

        types.add(OlapBuilderDataViewLinksType.LAST_LEVEL);

        if (!hierarchy.isParentChild()) {
            types.add(OlapBuilderDataViewLinksType.INTERMEDIATE_LEVEL);
        }


        // Range linking needs a single comparable key, so it is offered for range-indexed
        // dimensions, time wizard hierarchies, or a last level keyed by exactly one column.
        if (dimension.isIndexingByRange()
                || hierarchy.isTimeWizard()
                || (lastLevelKeyCount == 1)) {
            types.add(OlapBuilderDataViewLinksType.RANGE_FROM_TO);
        }

        // Range-indexed dimensions are limited to level-based types that yield one key, so
        // LEVEL_LIST and ALL_LEVELS are withheld for them.
        if (!dimension.isIndexingByRange()) {
            if (!hierarchy.isParentChild()) {
                types.add(OlapBuilderDataViewLinksType.LEVEL_LIST);
            }
            types.add(OlapBuilderDataViewLinksType.ALL_LEVELS);
        }

        // Adds the current type even when the rules above exclude it, so a stored link stays
        // selectable instead of silently vanishing from the choices.
        boolean contained = false;
        for (OlapBuilderDataViewLinksType type : types) {
            if (type.equals(currentType)) {
                contained = true;
                break;
            }
        }
        if (!contained) {
            types.add(currentType);
        }

        return types;
    }

    /**
     * Linear scan of the stored links; the first link whose dimension id matches wins, and any
     * later duplicate for the same dimension is never seen.
     */
    @Nullable
    private IOlapBuilderDataViewLinksDef getDefinedLink(@NotNull IOlapBuilderDimensionDef dimension) {
        for (OlapBuilderLinkXmlDefinition link : links) {
            if (dimension.getId().equals(link.getDimensionId())) {
                return link.getLink();
            }
        }
        return null;
    }

    /**
     * Number of key columns of the last level, used only to decide whether RANGE_FROM_TO is
     * offered. A parent-child hierarchy counts as 1 without looking at its columns. It returns -1
     * when there is no hierarchy, no levels, no key or a key with no parts; -1 never equals 1, so
     * it never enables range linking on its own.
     */
    private int lastLevelKeyPartCount(@NotNull IOlapBuilderDimensionDef dimension) {
        IOlapBuilderHierarchyDef hierarchy = dimension.getDefaultHierarchy();
        if (hierarchy == null) {
            return -1;
        } else if (hierarchy.isParentChild()) {
            return 1;
        } else {
            List<IOlapBuilderHierarchyLevelDef> levels = createHierarchyLevels(hierarchy);
            if ((levels != null) && !levels.isEmpty()) {
                IOlapBuilderHierarchyLevelDef lastLevel = levels.get(levels.size() - 1);
                UxLevelKey levelKey = createLevelKey(dimension, hierarchy.isTimeWizard(), lastLevel);
                if (levelKey != null) {
                    int size = levelKey.size();
                    if (size > 0) {
                        return size;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Time wizard hierarchies generate their levels through createLevels instead of exposing
     * stored ones. A null hierarchy gives an empty list, so callers can iterate without a null
     * check.
     */
    @NotNull
    private List<IOlapBuilderHierarchyLevelDef> createHierarchyLevels(@Nullable IOlapBuilderHierarchyDef hierarchy) {
        if (hierarchy == null) {
            return new ArrayList<>();
        } else {
            List<IOlapBuilderHierarchyLevelDef> hLevels;
            if (hierarchy instanceof OlapBuilderTimeWizardHierarchy) {
                OlapBuilderTimeWizardHierarchy tHierarchy = (OlapBuilderTimeWizardHierarchy) hierarchy;
                hLevels = tHierarchy.createLevels();
            } else {
                hLevels = hierarchy.getLevels();
            }
            return hLevels;
        }
    }

    /**
     * For a time wizard level with a level type, the key is one synthetic part named after the
     * level. Its label is the translated DATE or DATETIME type, chosen by whether the level type
     * has time information. It carries the converter type names of both DATE and DATETIME. Every
     * other level resolves its columns against the dimension's data view.
     */
    @Nullable
    private UxLevelKey createLevelKey(@NotNull IOlapBuilderDimensionDef dimension,
                                      boolean isTimeWizard,
                                      @Nullable IOlapBuilderHierarchyLevelDef level) {
        if (isTimeWizard && (level != null) && (level.getLevelType() != null)) {
            OlapBabylonService babylon = context.getOlapBabylonService();
            OlapBuilderInputType date = level.getLevelType().hasTimeInformation() ? OlapBuilderInputType.DATETIME : OlapBuilderInputType.DATE;
            // The part's type is the translated display name of the input type, not the raw enum
            // name.
            String type = babylon.translateEnum(OlapBuilderInputType.class, date.name());
            String[] typeConverter = new String[]{
                    OlapBuilderInputType.DATE.getTypeConverter().getType().getName(),
                    OlapBuilderInputType.DATETIME.getTypeConverter().getType().getName()
            };
            return new UxLevelKey(new UxLevelKeyPart(level.getName(), type, typeConverter));
        } else {
            IOlapBuilderTabularDataDef table = dimension.getDataView(tables);
            return createLevelKey(isTimeWizard, table, level);
        }
    }

    /**
     * Builds a level's key from its columns. Key columns are preferred, one part each in their
     * stored order. Failing that, the name column gives a single part. A level with neither, or a
     * null level, yields null. Example: keys [country, city] give a two-part key; no keys but a
     * name column "label" give one part.
     */
    @Nullable
    private UxLevelKey createLevelKey(boolean isTimeWizard,
                                      @Nullable IOlapBuilderTabularDataDef table,
                                      @Nullable IOlapBuilderHierarchyLevelDef level) {
        if (level == null) {
            return null;
        } else {
            OlapBabylonService babylon = context.getOlapBabylonService();

            List<OlapBuilderDataColumnRef> keyColumns = level.getKeyColumnsRef();
            OlapBuilderDataColumnRef nameColumns = level.getNameColumnRef();
            UxLevelKeyPart[] keyParts;
            if ((keyColumns != null) && !keyColumns.isEmpty()) {
                keyParts = new UxLevelKeyPart[keyColumns.size()];
                for (int ii = 0; ii < keyColumns.size(); ii++) {
                    OlapBuilderDataColumnRef keyColumn = keyColumns.get(ii);
                    keyParts[ii] = UxLevelKeyPart.create(babylon, isTimeWizard, table, keyColumn);
                }
            } else if (nameColumns != null) {
                keyParts = new UxLevelKeyPart[]{UxLevelKeyPart.create(babylon, isTimeWizard, table, nameColumns)};
            } else {
                keyParts = null;
            }
            if (keyParts == null) {
                return null;
            }

            return new UxLevelKey(keyParts);
        }
    }

    /**
     * False when there is no table or no level, which makes ALL_LEVELS fall back to its mismatch
     * key. Levels without key or name columns contribute null entries, which are handed as they
     * are to UxLevelKey.isAllKeyTypesMatching.
     */
    private boolean isAllKeyTypesMatching(boolean isTimeWizard,
                                          @Nullable IOlapBuilderTabularDataDef table,
                                          @NotNull List<IOlapBuilderHierarchyLevelDef> levels) {
        if ((table == null) || (levels == null) || levels.isEmpty()) {
            return false;
        } else {
            List<UxLevelKey> levelKeys = new ArrayList<>();
            for (IOlapBuilderHierarchyLevelDef level : levels) {
                UxLevelKey levelKey = createLevelKey(isTimeWizard, table, level);
                levelKeys.add(levelKey);
            }
            boolean matching = UxLevelKey.isAllKeyTypesMatching(levelKeys);
            return matching;
        }
    }


    /**
     * Maps each level name to its key; levels whose key is null are left out, and a repeated level
     * name keeps the key of the last such level.
     */
    @NotNull
    private Map<String, UxLevelKey> createLevelKeys(@NotNull IOlapBuilderDimensionDef dimension,
                                                    @NotNull List<IOlapBuilderHierarchyLevelDef> availableLevels) {
        IOlapBuilderHierarchyDef hierarchy = dimension.getDefaultHierarchy();

        Map<String, UxLevelKey> keys = new HashMap<>();
        for (IOlapBuilderHierarchyLevelDef availableLevel : availableLevels) {
            // Each level is keyed through the time wizard branch when the default hierarchy is a
            // time wizard one.
            UxLevelKey levelKeys = createLevelKey(dimension, hierarchy != null && hierarchy.isTimeWizard(), availableLevel);
            if (levelKeys != null) {
                keys.put(availableLevel.getName(), levelKeys);
            }
        }
        return keys;
    }

    /**
     * Static and called from the constructor; each facts column becomes one key part with the time
     * wizard flag off, keeping the column order.
     */
    @NotNull
    private static List<UxLevelKeyPart> setupAvailableFactsColumns(@NotNull OlapBabylonService babylon,
                                                                   @NotNull List<IOlapBuilderDataColumnDef> columns) {
        return columns.stream()
                .map(col -> UxLevelKeyPart.create(babylon, false, col))
                .collect(Collectors.toList());
    }

    /**
     * Keeps only the column names of the references, in order.
     */
    @NotNull
    private List<String> setupSelectedBridgeColumns(@NotNull List<OlapBuilderDataColumnRef> columnRefs) {
        return columnRefs.stream().map(OlapBuilderDataColumnRef::getName).collect(Collectors.toList());
    }

    /**
     * Stored facts column names, or an empty list when there is no link or it names no columns.
     * The link type is not checked, so every model of the dimension is pre-filled with the same
     * stored columns.
     */
    @NotNull
    private List<String> setupSelectedFactsColumns(@Nullable IOlapBuilderDataViewLinksDef existingLink) {
        if (existingLink == null) {
            return new ArrayList<>();
        }
        List<OlapBuilderDataColumnRef> columnRefs = existingLink.getToColumnsRef();
        if (columnRefs == null) {
            return new ArrayList<>();
        }
        return columnRefs.stream().map(OlapBuilderDataColumnRef::getName).collect(Collectors.toList());
    }

    /**
     * Picks the single stored column at one position, 0 for the range start and 1 for the range
     * end. Example: stored columns [start, end] give from [start] and to [end]; with only [start],
     * the end list stays empty.
     */
    @NotNull
    private List<String> setupSelectedFactsColumnsFromTo(@Nullable IOlapBuilderDataViewLinksDef existingLink,
                                                         int pos) {
        List<String> cols = new ArrayList<>();

        if (existingLink != null) {
            List<OlapBuilderDataColumnRef> columnRefs = existingLink.getToColumnsRef();
            if (columnRefs != null && pos < columnRefs.size()) {
                cols.add(columnRefs.get(pos).getName());
            }
        }

        return cols;
    }

    private boolean isBridge(@Nullable IOlapBuilderDataViewLinksDef existingLink) {
        return (existingLink != null) && existingLink.isBridge();
    }

    /**
     * Null unless the stored link is a bridge. Otherwise there is one entry per bridge reference,
     * each holding the bridge table id, the facts-join, bridge-join and bridge-key column names,
     * and the one-to-one flag.
     */
    @Nullable
    private UxFactsBridges setupBridge(@Nullable IOlapBuilderDataViewLinksDef existingLink) {
        if ((existingLink == null) || !existingLink.isBridge()) {
            return null;
        } else {
            List<UxFactsBridge> bridge = new ArrayList<>();
            List<OlapBuilderBridgeRef> bridgeRefs = existingLink.getBridgesRef();
            for (OlapBuilderBridgeRef bridgeRef : bridgeRefs) {
                String uuid = bridgeRef.getBridgeTableId();

                List<String> joinFactsColumns = setupSelectedBridgeColumns(bridgeRef.getFactJoin());
                List<String> joinBridgeColumns = setupSelectedBridgeColumns(bridgeRef.getBridgeJoin());
                List<String> keyBridgeColumns = setupSelectedBridgeColumns(bridgeRef.getBridgeKey());

                boolean one2one = bridgeRef.isOneToOne();

                bridge.add(new UxFactsBridge(uuid,
                        joinFactsColumns,
                        joinBridgeColumns,
                        keyBridgeColumns,
                        one2one));
            }
            return new UxFactsBridges(bridge);
        }
    }

    /**
     * Reads the stored type again, not the remapped ON_ERROR, so the message can say why the link
     * cannot be edited. Any other stored type gets a generic message that embeds the type's name.
     */
    @NotNull
    private UxFactsDimensionMappingModel setupModelOnError(@NotNull IOlapBuilderDimensionDef dimension) {
        OlapBuilderDataViewLinksType type = type(dimension);
        UxBabylonService babylon = context.getUxBabylonService();
        String error;
        if (type == OlapBuilderDataViewLinksType.OLD_GENERATION) {
            error = babylon.translate("dimMapping_error_old_generation");
        } else if (type == OlapBuilderDataViewLinksType.MANY_TO_MANY) {
            error = babylon.translate("dimMapping_error_many_to_many");
        } else {
            error = babylon.translate("dimMapping_error_dunno", type.name());
        }
        return new UxFactsDimensionMappingModelOnError(error);
    }

    @NotNull
    private UxFactsDimensionMappingModel setupModelNotSpecified() {
        return new UxFactsDimensionMappingModelNotSpecified();
    }

    @NotNull
    private UxFactsDimensionMappingModel setupModelNotMapped() {
        return new UxFactsDimensionMappingModelNotMapped();
    }

    /**
     * Describes the key the facts must match at the deepest level. A parent-child hierarchy uses
     * its member key column and a path hierarchy its path column, each as one part under the
     * translated "last level" caption. Any other hierarchy uses the real last level's name and
     * key. Missing columns or levels give an empty key.
     */
    @NotNull
    private UxFactsDimensionMappingModel setupModelLastLevel(@NotNull IOlapBuilderDimensionDef dimension,
                                                             @Nullable IOlapBuilderDataViewLinksDef existingLink) {

        UxBabylonService babylon = context.getUxBabylonService();

        IOlapBuilderTabularDataDef table = dimension.getDataView(tables);
        String levelName;
        UxLevelKey levelKey;

        IOlapBuilderHierarchyDef hierarchy = dimension.getDefaultHierarchy();
        if (hierarchy instanceof IOlapParentChildHierarchyDef) {
            IOlapParentChildHierarchyDef pcHierarchy = (IOlapParentChildHierarchyDef) hierarchy;
            OlapBuilderDataColumnRef key = pcHierarchy.getMemberKeyColumnRef();
            if (key != null) {
                levelName = babylon.translate("dimMapping_lastLevel");
                // Parent-child and path parts are built with the time wizard flag off, since only
                // level-based hierarchies can be time wizards here.
                levelKey = new UxLevelKey(UxLevelKeyPart.create(context.getOlapBabylonService(), false, table, key));
            } else {
                levelName = babylon.translate("dimMapping_lastLevel");
                levelKey = new UxLevelKey();
            }
        } else if (hierarchy instanceof IOlapBuilderPathHierarchyDef) {
            IOlapBuilderPathHierarchyDef pHierarchy = (IOlapBuilderPathHierarchyDef) hierarchy;
            OlapBuilderDataColumnRef key = pHierarchy.getPathColumnRef();
            if (key != null) {
                levelName = babylon.translate("dimMapping_lastLevel");
                levelKey = new UxLevelKey(UxLevelKeyPart.create(context.getOlapBabylonService(), false, table, key));
            } else {
                levelName = babylon.translate("dimMapping_lastLevel");
                levelKey = new UxLevelKey();
            }
        } else {
            List<IOlapBuilderHierarchyLevelDef> levels = createHierarchyLevels(hierarchy);
            if ((levels != null) && !levels.isEmpty()) {
                IOlapBuilderHierarchyLevelDef lastLevel = levels.get(levels.size() - 1);
                levelName = lastLevel.getName();
                // Can be null when the last level has neither key nor name columns.
                levelKey = createLevelKey(dimension, hierarchy != null && hierarchy.isTimeWizard(), lastLevel);
            } else {
                // No levels at all; the name becomes the translated not-available text and the key
                // stays empty, so the wizard cannot match anything.
                levelName = babylon.translate("dimMapping_notAvailable");
                levelKey = new UxLevelKey();
            }
        }

        List<String> selectedFactsColumns = setupSelectedFactsColumns(existingLink);
        UxFactsBridges bridge = setupBridge(existingLink);
        return new UxFactsDimensionMappingModelLastLevel(levelName, levelKey, isBridge(existingLink), selectedFactsColumns, bridge);
    }

    /**
     * Describes the key the facts must carry when any level may be linked. Parent-child and path
     * hierarchies reuse their single member key or path column. A level-based hierarchy qualifies
     * only when all its levels have matching key types. In that case the first level's key stands
     * for all of them, renamed "*".
     */
    @NotNull
    private UxFactsDimensionMappingModel setupModelAllLevels(@NotNull IOlapBuilderDimensionDef dimension,
                                                             @Nullable IOlapBuilderDataViewLinksDef existingLink) {

        UxBabylonService babylon = context.getUxBabylonService();

        IOlapBuilderTabularDataDef table = dimension.getDataView(tables);
        String levelName;
        UxLevelKey levelKey;
        IOlapBuilderHierarchyDef hierarchy = dimension.getDefaultHierarchy();
        if (hierarchy instanceof IOlapParentChildHierarchyDef) {
            IOlapParentChildHierarchyDef pcHierarchy = (IOlapParentChildHierarchyDef) hierarchy;
            OlapBuilderDataColumnRef key = pcHierarchy.getMemberKeyColumnRef();
            if (key != null) {
                levelName = babylon.translate("dimMapping_anyLevel");
                levelKey = new UxLevelKey(UxLevelKeyPart.create(context.getOlapBabylonService(), false, table, key));
            } else {
                levelName = babylon.translate("dimMapping_anyLevel");
                levelKey = new UxLevelKey();
            }
        } else if (hierarchy instanceof IOlapBuilderPathHierarchyDef) {
            IOlapBuilderPathHierarchyDef pHierarchy = (IOlapBuilderPathHierarchyDef) hierarchy;
            OlapBuilderDataColumnRef key = pHierarchy.getPathColumnRef();
            if (key != null) {
                levelName = babylon.translate("dimMapping_anyLevel");
                levelKey = new UxLevelKey(UxLevelKeyPart.create(context.getOlapBabylonService(), false, table, key));
            } else {
                levelName = babylon.translate("dimMapping_anyLevel");
                levelKey = new UxLevelKey();
            }
        } else {
            List<IOlapBuilderHierarchyLevelDef> levels = createHierarchyLevels(hierarchy);
            if ((levels != null) && !levels.isEmpty()) {
                boolean isTimeWizard = hierarchy != null && hierarchy.isTimeWizard();
                // When key types differ, the key is flagged as on error and holds one "*" part
                // whose type is the mismatch message; setupWizardAllLevels returns null for such a
                // key.
                if (isAllKeyTypesMatching(isTimeWizard, table, levels)) {
                    IOlapBuilderHierarchyLevelDef anyLevel = levels.get(0);
                    UxLevelKey anyKey = createLevelKey(dimension, isTimeWizard, anyLevel);
                    levelName = babylon.translate("dimMapping_anyLevel");
                    levelKey = anyKey.withNewName("*");
                } else {
                    levelName = babylon.translate("dimMapping_anyLevel");
                    levelKey = new UxLevelKey(true, new UxLevelKeyPart("*", babylon.translate("dimMapping_keyTypesMismatch"), null));
                }
            } else {
                // No levels: a translated fallback name with an empty key.
                levelName = babylon.translate("dimMapping_dunno");
                levelKey = new UxLevelKey();
            }
        }

        List<String> selectedFactsColumns = setupSelectedFactsColumns(existingLink);
        UxFactsBridges bridge = setupBridge(existingLink);
        return new UxFactsDimensionMappingModelAllLevels(levelName, levelKey, isBridge(existingLink), selectedFactsColumns, bridge);
    }

    /**
     * Single-level choice. The enum field lists every level name. The first level is selected by
     * default, and it is replaced by the first stored from-level name only when the stored link is
     * itself INTERMEDIATE_LEVEL. With no levels the selection is null. The key of every level is
     * passed along so each choice has its key at hand.
     */
    @NotNull
    private UxFactsDimensionMappingModel setupModelIntermediateLevel(@NotNull IOlapBuilderDimensionDef dimension,
                                                                     @Nullable IOlapBuilderDataViewLinksDef existingLink) {

        UxBabylonService babylon = context.getUxBabylonService();

        IOlapBuilderHierarchyDef hierarchy = dimension.getDefaultHierarchy();
        List<IOlapBuilderHierarchyLevelDef> availableLevels = createHierarchyLevels(hierarchy);
        List<String> availableLevelNames = availableLevels.stream().map(IOlapBuilderNamedDef::getName).collect(Collectors.toList());
        Map<String, UxLevelKey> levelKeys = createLevelKeys(dimension, availableLevels);

        String selectedLevelName = availableLevelNames.size() > 0 ? availableLevelNames.get(0) : null;
        if (existingLink != null && (existingLink.getType() == OlapBuilderDataViewLinksType.INTERMEDIATE_LEVEL)) {
            List<String> names = existingLink.getFromLevelNames();
            if (names != null && names.size() > 0) {
                selectedLevelName = names.get(0);
            }
        }

        UxField levels = new UxField("level",
                "level",
                null,
                new UxFieldMeta(UxFieldTypes.ENUMERABLE(babylon,
                        IOlapBuilderHierarchyLevelDef.class,
                        availableLevelNames)),
                new UxFieldValue(selectedLevelName));

        List<String> selectedFactsColumns = setupSelectedFactsColumns(existingLink);
        UxFactsBridges bridge = setupBridge(existingLink);
        return new UxFactsDimensionMappingModelIntermediateLevel(levels, levelKeys, isBridge(existingLink), selectedFactsColumns, bridge);
    }

    /**
     * Multi-level choice. By default only the first level is selected. All stored from-level names
     * replace that default only when the stored link is LEVEL_LIST and names at least one level.
     * The mismatch message is handed to the model together with the per-level keys.
     */
    @NotNull
    private UxFactsDimensionMappingModel setupModelLevelList(@NotNull IOlapBuilderDimensionDef dimension,
                                                             @Nullable IOlapBuilderDataViewLinksDef existingLink) {

        UxBabylonService babylon = context.getUxBabylonService();

        IOlapBuilderHierarchyDef hierarchy = dimension.getDefaultHierarchy();
        List<IOlapBuilderHierarchyLevelDef> availableLevels = createHierarchyLevels(hierarchy);
        List<String> availableLevelNames = availableLevels.stream().map(IOlapBuilderNamedDef::getName).collect(Collectors.toList());
        Map<String, UxLevelKey> levelKeys = createLevelKeys(dimension, availableLevels);

        List<String> selectedLevelNames = new ArrayList<>();
        if (availableLevelNames.size() > 0) {
            selectedLevelNames.add(availableLevelNames.get(0));
        }
        if (existingLink != null && (existingLink.getType() == OlapBuilderDataViewLinksType.LEVEL_LIST)) {
            List<String> names = existingLink.getFromLevelNames();
            if (names != null && names.size() > 0) {
                selectedLevelNames.clear();
                selectedLevelNames.addAll(names);
            }
        }

        UxField levels = new UxField("levels",
                "levels",
                null,
                new UxFieldMeta(UxFieldTypes.ENUMERABLES(babylon,
                        IOlapBuilderHierarchyLevelDef.class,
                        availableLevelNames)),
                new UxFieldValue(selectedLevelNames));

        List<String> selectedFactsColumns = setupSelectedFactsColumns(existingLink);
        UxFactsBridges bridge = setupBridge(existingLink);
        return new UxFactsDimensionMappingModelLevelList(levels,
                levelKeys,
                isBridge(existingLink),
                selectedFactsColumns,
                bridge,
                babylon.translate("dimMapping_keyTypesMismatch"));
    }

    /**
     * Range linking always targets the last level of the default hierarchy, also for parent-child
     * ones whose levels come from getLevels. Stored facts columns at positions 0 and 1 become the
     * from and to selections. This model carries no bridge information.
     */
    @NotNull
    private UxFactsDimensionMappingModel setupModelRangeFromTo(@NotNull IOlapBuilderDimensionDef dimension,
                                                               @Nullable IOlapBuilderDataViewLinksDef existingLink) {
        UxBabylonService babylon = context.getUxBabylonService();

        String levelName;
        UxLevelKey levelKey;
        IOlapBuilderHierarchyDef hierarchy = dimension.getDefaultHierarchy();
        List<IOlapBuilderHierarchyLevelDef> levels = createHierarchyLevels(hierarchy);
        if ((levels != null) && !levels.isEmpty()) {
            IOlapBuilderHierarchyLevelDef lastLevel = levels.get(levels.size() - 1);
            levelName = lastLevel.getName();
            // Can be null when the last level has neither key nor name columns.
            levelKey = createLevelKey(dimension, hierarchy != null && hierarchy.isTimeWizard(), lastLevel);
        } else {
            levelName = babylon.translate("dimMapping_notAvailable");
            levelKey = new UxLevelKey();
        }

        List<String> selectedFactsColumnsFrom = setupSelectedFactsColumnsFromTo(existingLink, 0);
        List<String> selectedFactsColumnsTo = setupSelectedFactsColumnsFromTo(existingLink, 1);

        return new UxFactsDimensionMappingModelRangeFromTo(levelName,
                levelKey,
                selectedFactsColumnsFrom,
                selectedFactsColumnsTo);
    }

    /**
     * Chooses which model drives the automatic suggestion: the ALL_LEVELS model for parent-child
     * hierarchies, the LAST_LEVEL model otherwise. A dimension without a hierarchy gets none. So
     * does a parent-child dimension indexed by range, because types() withholds ALL_LEVELS there
     * and its model is then absent.
     */
    @Nullable
    private UxFactsDimensionMappingWizard setupWizard(@NotNull IOlapBuilderDimensionDef dimension,
                                                      @NotNull Map<String, UxFactsDimensionMappingModel> models) {
        IOlapBuilderHierarchyDef hierarchy = dimension.getDefaultHierarchy();
        if (hierarchy == null) {
            return null;
        } else if (hierarchy.isParentChild()) {
            UxFactsDimensionMappingModel model = models.get(OlapBuilderDataViewLinksType.ALL_LEVELS.name());
            if (model == null) {
                return null;
            }
            return setupWizardAllLevels(dimension.getName(), (UxFactsDimensionMappingModelAllLevels) model);
        } else {
            UxFactsDimensionMappingModel model = models.get(OlapBuilderDataViewLinksType.LAST_LEVEL.name());
            return setupWizardLastLevel(dimension.getName(), (UxFactsDimensionMappingModelLastLevel) model);
        }
    }

    /**
     * Suggests the last-level link when every part of its key finds a facts column; the wizard
     * records the model's type and the chosen columns, otherwise the result is null.
     */
    @Nullable
    private UxFactsDimensionMappingWizard setupWizardLastLevel(@NotNull String dimension,
                                                               @NotNull UxFactsDimensionMappingModelLastLevel model) {
        UxLevelKey levelKey = model.getLevelKey();

        List<String> selectedFactsColumns = setupWizardSelectedColumns(dimension, levelKey, availableFactsColumns);
        if (selectedFactsColumns == null || selectedFactsColumns.isEmpty()) {
            return null;
        } else {
            return new UxFactsDimensionMappingWizard(model.getType(), selectedFactsColumns);
        }
    }

    @Nullable
    private UxFactsDimensionMappingWizard setupWizardAllLevels(@NotNull String dimension,
                                                               @NotNull UxFactsDimensionMappingModelAllLevels model) {
        UxLevelKey levelKey = model.getLevelKey();

        // A key flagged on error (mixed key types) has nothing meaningful to match, so no
        // suggestion is made.
        if (levelKey.isOnError()) {
            return null;
        }

        List<String> selectedFactsColumns = setupWizardSelectedColumns(dimension, levelKey, availableFactsColumns);
        if (selectedFactsColumns == null || selectedFactsColumns.isEmpty()) {
            return null;
        } else {
            return new UxFactsDimensionMappingWizard(model.getType(), selectedFactsColumns);
        }
    }

    /**
     * All or nothing: each key part is matched on its own and in order, and a single part without
     * a match discards the whole suggestion. Example: key parts [year, code] with a match only for
     * year give null. Null too when there are no facts columns or the key has no parts.
     */
    @Nullable
    private List<String> setupWizardSelectedColumns(@NotNull String dimension,
                                                    @NotNull UxLevelKey levelKey,
                                                    @NotNull List<UxLevelKeyPart> availableFactsColumns) {
        if ((availableFactsColumns == null) || availableFactsColumns.isEmpty()) {
            return null;
        } else {
            UxLevelKeyPart[] parts = levelKey.getParts();
            if ((parts == null) || parts.length == 0) {
                return null;
            } else {
                List<String> selectedFactsColumns = new ArrayList<>();

                for (UxLevelKeyPart part : parts) {
                    String column = setupWizardSelectedColumn(availableFactsColumns,
                            dimension,
                            part.getName(),
                            part.getType(),
                            part.getTypeConverter());
                    if (column == null) {
                        return null;
                    } else {
                        selectedFactsColumns.add(column);
                    }
                }

                return selectedFactsColumns;
            }
        }
    }

    /**
     * Narrows the facts columns by type first, then by name. A part with a blank name is accepted
     * only when exactly one column survives the type filter, since nothing else can tell several
     * columns apart.
     */
    @Nullable
    private String setupWizardSelectedColumn(@NotNull List<UxLevelKeyPart> availableFactsColumns,
                                             @NotNull String dimension,
                                             @NotNull String name,
                                             @Nullable String type,
                                             @Nullable String[] typeConverter) {

        List<UxLevelKeyPart> typedColumns = filterFactsColumnsByType(availableFactsColumns, type, typeConverter);
        if ((typedColumns == null) || typedColumns.isEmpty()) {
            return null;
        } else if (CdStringUtils.isNullOrBlank(name)) {
            if (typedColumns.size() == 1) {
                return typedColumns.get(0).getName();
            } else {
                return null;
            }
        } else {
            return filterFactsColumnsByName(typedColumns, dimension, name);
        }
    }

    /**
     * A key part without a type or converter filters nothing. Facts columns lacking a type or
     * converter are always kept as candidates. The rest must pass equalsType against a temporary
     * part built from the key part's type and converter under a fixed placeholder name.
     */
    @Nullable
    private List<UxLevelKeyPart> filterFactsColumnsByType(@NotNull List<UxLevelKeyPart> availableFactsColumns,
                                                          @Nullable String type,
                                                          @Nullable String[] typeConverter) {
        if (type == null || typeConverter == null) {
            return availableFactsColumns;
        } else {
            List<UxLevelKeyPart> filtered = new ArrayList<>();
            UxLevelKeyPart keyPart = new UxLevelKeyPart("ignored-level-name", type, typeConverter);
            for (UxLevelKeyPart availableFactsColumn : availableFactsColumns) {
                String cType = availableFactsColumn.getType();
                if (cType == null) {
                    filtered.add(availableFactsColumn);
                } else {
                    String[] cTypeConverter = availableFactsColumn.getTypeConverter();
                    if (cTypeConverter == null) {
                        filtered.add(availableFactsColumn);
                    } else {
                        if (keyPart.equalsType(availableFactsColumn)) {
                            filtered.add(availableFactsColumn);
                        }
                    }
                }
            }
            return filtered;
        }
    }

    /**
     * Picks the column whose name scores highest by CdStringUtils.similarity. A single candidate
     * is returned as is, even one named "id". Otherwise columns named "id" or "_id" (any case) are
     * skipped. Each remaining column is scored against the key name and against the dimension name
     * with the key name appended, such as "Country" + "code" = "Countrycode". Only a strictly
     * higher score replaces the best, so ties keep the earlier column. If every candidate is
     * skipped, the result is null.
     */
    @Nullable
    private String filterFactsColumnsByName(@NotNull List<UxLevelKeyPart> availableFactsColumns,
                                            @NotNull String dimensionName,
                                            @NotNull String keyName) {
        if (availableFactsColumns.size() == 1) {
            return availableFactsColumns.get(0).getName();
        } else {
            String column = null;
            // Starting at negative infinity makes the first column that is not skipped the initial
            // best, whatever its score.
            double columnSimilarity = Double.NEGATIVE_INFINITY;

            for (UxLevelKeyPart availableFactColumn : availableFactsColumns) {
                String columnName = availableFactColumn.getName();
                if ("id".equalsIgnoreCase(columnName) || "_id".equalsIgnoreCase(columnName)) {
                    continue;
                }

                double similarity = CdStringUtils.similarity(keyName, columnName);
                if (similarity > columnSimilarity) {
                    columnSimilarity = similarity;
                    column = availableFactColumn.getName();
                }

                similarity = CdStringUtils.similarity(dimensionName + keyName, columnName);
                if (similarity > columnSimilarity) {
                    columnSimilarity = similarity;
                    column = availableFactColumn.getName();
                }

                // A score of exactly 1 ends the search at once with this column, ahead of any
                // later column.
                if (columnSimilarity == 1) {
                    return availableFactColumn.getName();
                }
            }

            return column;
        }
    }
}
