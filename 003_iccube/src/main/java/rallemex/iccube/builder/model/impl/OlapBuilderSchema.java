package rallemex.iccube.builder.model.impl;

import rallemex.common.xml.CdLocaleXmlAdapter;
import rallemex.iccube.builder.factory.schema.OlapBuilderBaseSchemaDefFactory;
import rallemex.iccube.builder.model.def.IOlapBuilderColorsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPerspectiveDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.def.OlapBuilderStoragePolicy;
import rallemex.iccube.builder.model.impl.colors.OlapBuilderColors;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderBaseDimension;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderDataSourceDateTimeFormatKind;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyUniqueNameStyle;
import rallemex.iccube.builder.model.impl.localization.OlapBuilderLocalization;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.builder.type.BackupType;
import rallemex.iccube.builder.type.DistinctCountOptimType;
import rallemex.iccube.builder.type.MemberPropertyConsistencyCheckType;
import rallemex.iccube.builder.type.MembersUpperLowerStrategyType;
import rallemex.iccube.builder.type.NonEmptyCachePersistency;
import rallemex.iccube.builder.type.NonEmptyCachePolicy;
import rallemex.iccube.builder.type.NonEmptyCacheType;
import rallemex.iccube.builder.type.SchemaGarbageCollectorType;

import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * The definition of a schema as edited by the builder and persisted (XML) in its factory file:
 * data sources and their tables, views, dimensions, cubes, perspectives, script, localization,
 * colors and the schema settings.
 * <p>
 * The x_() / x_(value) accessors read and write the settings as stored (null when not set), the
 * other getters give the value in effect (the default when not set).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderSchema implements IOlapBuilderSchemaDef {

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "group")
    private String group;

    @XmlElement(name = "loadOnStartup")
    private Boolean loadOnStartup;

    @XmlElement(name = "activateIncrementalLoad")
    private boolean activateIncrementalLoad;

    @XmlElement(name = "useUnknownMembersInFacts")
    private boolean useUnknownMembersInFacts;

    @XmlElement(name = "distinctCountOptim")
    private DistinctCountOptimType distinctCountOptim;

    @XmlElement(name = "autoCleanUpTableColumns")
    private boolean autoCleanUpTableColumns;

    @XmlElement(name = "acceptSpaceAsMemberName")
    private boolean acceptSpaceAsMemberName;

    @XmlElement(name = "useFactPartitioning")
    private boolean useFactPartitioning;

    @XmlElement(name = "callGarbageCollector")
    private SchemaGarbageCollectorType callGarbageCollector;

    @XmlElement(name = "memberPropertyConsistencyCheck")
    private MemberPropertyConsistencyCheckType memberPropertyConsistencyCheck;

    @XmlElement(name = "backup")
    private BackupType backup;

    @XmlElement(name = "disableAutoAttributes")
    private boolean disableAutoAttributes;

    @XmlElement(name = "nonEmptyCachePolicy")
    private NonEmptyCachePolicy nonEmptyCachePolicy;

    @XmlElement(name = "nonEmptyCacheType")
    private NonEmptyCacheType nonEmptyCacheType;

    @XmlElement(name = "nonEmptyCachePersistency")
    private NonEmptyCachePersistency nonEmptyCachePersistency;

    @XmlElement(name = "mmapFacts")
    private Boolean mmapFacts;

    @XmlElement(name = "storagePolicy")
    private OlapBuilderStoragePolicy storagePolicy;

    @XmlElement(name = "cacheTable")
    private Boolean cacheTable;

    @XmlElement(name = "hierarchyUniqueNameStyle")
    private OlapBuilderHierarchyUniqueNameStyle hierarchyUniqueNameStyle;

    @XmlElement(name = "dataSourceDateTimeFormatKind")
    private OlapBuilderDataSourceDateTimeFormatKind dataSourceDateTimeFormatKind;

    @XmlElement(name = "localeForStringCompare")
    @XmlJavaTypeAdapter(CdLocaleXmlAdapter.class)
    private Locale localeForStringCompare;

    @XmlElement(name = "schemaLocalizationFallbackLocale")
    @XmlJavaTypeAdapter(CdLocaleXmlAdapter.class)
    private Locale schemaLocalizationFallbackLocale;

    @XmlElement(name = "reverseLink")
    private Boolean reverseLink;

    @XmlElement(name = "membersUpperLowerCaseStrategy")
    private MembersUpperLowerStrategyType membersUpperLowerCaseStrategy;

    @XmlElementWrapper(name = "dataSources")
    @XmlElementRef(type = OlapBuilderBaseDataSource.class)
    private List<OlapBuilderBaseDataSource> dataSources = new ArrayList<>();

    @XmlElementWrapper(name = "views")
    @XmlElementRef(type = OlapBuilderBaseDataView.class)
    private List<OlapBuilderBaseDataView> views = new ArrayList<>();

    @XmlElementWrapper(name = "dimensions")
    @XmlElementRef(type = OlapBuilderBaseDimension.class)
    private List<OlapBuilderBaseDimension> dimensions = new ArrayList<>();

    @XmlElement(name = "cube")
    private List<OlapBuilderCube> cubes = new ArrayList<>();

    @XmlElement(name = "perspective")
    private List<OlapBuilderPerspective> perspectives = new ArrayList<>();

    @XmlElement(name = "script")
    private OlapBuilderScript script = new OlapBuilderScript("");

    @XmlElement(name = "localization")
    private OlapBuilderLocalization localization = new OlapBuilderLocalization(false);

    @XmlElement(name = "colors")
    private OlapBuilderColors colors = new OlapBuilderColors(false);

    /**
     * The factory file the schema is read from / saved to (not persisted).
     */
    @XmlTransient
    private File xmlFile;

    public OlapBuilderSchema() {
    }

    public OlapBuilderSchema(String name, String description, String group) {
        this.name = name;
        this.description = description;
        this.group = group;
    }

    public OlapBuilderSchema(String name, String description, String group, boolean loadOnStartup, boolean activateIncrementalLoad) {
        this(name, description, group);
        this.loadOnStartup = loadOnStartup;
        this.activateIncrementalLoad = activateIncrementalLoad;
    }

    // ----- settings --------------------------------------------------------------------------------------------------

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isLoadOnStartup() {
        return loadOnStartup != null && loadOnStartup;
    }

    public boolean activateIncrementalLoad() {
        return activateIncrementalLoad;
    }

    public boolean useFactPartitioning() {
        return useFactPartitioning;
    }

    public boolean useUnknownMembersInFacts() {
        return useUnknownMembersInFacts;
    }

    public DistinctCountOptimType getDistinctCountOptim() {
        return distinctCountOptim != null ? distinctCountOptim : DistinctCountOptimType.NONE;
    }

    public boolean autoCleanUpTableColumns() {
        return autoCleanUpTableColumns;
    }

    public boolean acceptSpaceAsMemberName() {
        return acceptSpaceAsMemberName;
    }

    public void setAcceptSpaceAsMemberName(boolean acceptSpaceAsMemberName) {
        this.acceptSpaceAsMemberName = acceptSpaceAsMemberName;
    }

    public SchemaGarbageCollectorType getCallGarbageCollector() {
        return callGarbageCollector != null ? callGarbageCollector : SchemaGarbageCollectorType.NO;
    }

    public MemberPropertyConsistencyCheckType getMemberPropertyConsistencyCheck() {
        return memberPropertyConsistencyCheck != null ? memberPropertyConsistencyCheck : MemberPropertyConsistencyCheckType.NONE;
    }

    public BackupType getBackup() {
        return backup != null ? backup : BackupType.NONE;
    }

    public boolean disableAutoAttributes() {
        return disableAutoAttributes;
    }

    public NonEmptyCachePolicy getNonEmptyCachePolicy() {
        return nonEmptyCachePolicy != null ? nonEmptyCachePolicy : NonEmptyCachePolicy.NONE;
    }

    public NonEmptyCacheType getNonEmptyCacheType() {
        return nonEmptyCacheType != null ? nonEmptyCacheType : NonEmptyCacheType.NONE;
    }

    public NonEmptyCachePersistency getNonEmptyCachePersistency() {
        return nonEmptyCachePersistency != null ? nonEmptyCachePersistency : NonEmptyCachePersistency.MEMORY;
    }

    public boolean isMmapFacts() {
        return mmapFacts != null && mmapFacts;
    }

    @Override
    public OlapBuilderStoragePolicy getStoragePolicy() {
        return storagePolicy != null ? storagePolicy : OlapBuilderStoragePolicy.MEMORY;
    }

    public boolean isCacheTable() {
        return cacheTable != null && cacheTable;
    }

    public OlapBuilderHierarchyUniqueNameStyle getHierarchyUniqueNameStyle() {
        return hierarchyUniqueNameStyle != null ? hierarchyUniqueNameStyle : OlapBuilderHierarchyUniqueNameStyle.DIMENSION_HIERARCHY;
    }

    public OlapBuilderDataSourceDateTimeFormatKind getDataSourceDateTimeFormatKind() {
        return dataSourceDateTimeFormatKind != null ? dataSourceDateTimeFormatKind : OlapBuilderDataSourceDateTimeFormatKind.SimpleDateFormat;
    }

    @Override
    @Nullable
    public Locale getLocaleForStringCompare() {
        return localeForStringCompare;
    }

    public void setLocaleForStringCompare(@Nullable Locale localeForStringCompare) {
        this.localeForStringCompare = localeForStringCompare;
    }

    @Override
    @Nullable
    public Locale getSchemaLocalizationFallbackLocale() {
        return schemaLocalizationFallbackLocale;
    }

    public void setSchemaLocalizationFallbackLocale(@Nullable Locale schemaLocalizationFallbackLocale) {
        this.schemaLocalizationFallbackLocale = schemaLocalizationFallbackLocale;
    }

    public Boolean enableReverseLink() {
        return reverseLink;
    }

    public void setReverseLink(Boolean reverseLink) {
        this.reverseLink = reverseLink;
    }

    @Override
    public MembersUpperLowerStrategyType membersUpperLowerCaseStrategy() {
        return membersUpperLowerCaseStrategy != null ? membersUpperLowerCaseStrategy : MembersUpperLowerStrategyType.getDefault();
    }

    public void setMembersUpperLowerCaseStrategy(MembersUpperLowerStrategyType membersUpperLowerCaseStrategy) {
        this.membersUpperLowerCaseStrategy = membersUpperLowerCaseStrategy;
    }

    // ----- settings as stored (UI) -----------------------------------------------------------------------------------

    public String name_() {
        return name;
    }

    public void name_(String name) {
        this.name = name;
    }

    public String description_() {
        return description;
    }

    public void description_(String description) {
        this.description = description;
    }

    public String group_() {
        return group;
    }

    public void group_(String group) {
        this.group = group;
    }

    public Boolean loadOnStartup_() {
        return loadOnStartup;
    }

    public void loadOnStartup_(Boolean loadOnStartup) {
        this.loadOnStartup = loadOnStartup;
    }

    public boolean activateIncrementalLoad_() {
        return activateIncrementalLoad;
    }

    public void activateIncrementalLoad_(boolean activateIncrementalLoad) {
        this.activateIncrementalLoad = activateIncrementalLoad;
    }

    public boolean useUnknownMembersInFacts_() {
        return useUnknownMembersInFacts;
    }

    public void useUnknownMembersInFacts_(boolean useUnknownMembersInFacts) {
        this.useUnknownMembersInFacts = useUnknownMembersInFacts;
    }

    public DistinctCountOptimType distinctCountOptim_() {
        return distinctCountOptim;
    }

    public void distinctCountOptim_(DistinctCountOptimType distinctCountOptim) {
        this.distinctCountOptim = distinctCountOptim;
    }

    public boolean autoCleanUpTableColumns_() {
        return autoCleanUpTableColumns;
    }

    public void autoCleanUpTableColumns_(boolean autoCleanUpTableColumns) {
        this.autoCleanUpTableColumns = autoCleanUpTableColumns;
    }

    public boolean useFactPartitioning_() {
        return useFactPartitioning;
    }

    public void useFactPartitioning_(boolean useFactPartitioning) {
        this.useFactPartitioning = useFactPartitioning;
    }

    public SchemaGarbageCollectorType callGarbageCollector_() {
        return callGarbageCollector;
    }

    public void callGarbageCollector_(SchemaGarbageCollectorType callGarbageCollector) {
        this.callGarbageCollector = callGarbageCollector;
    }

    public MemberPropertyConsistencyCheckType memberPropertyConsistencyCheck_() {
        return memberPropertyConsistencyCheck;
    }

    public void memberPropertyConsistencyCheck_(MemberPropertyConsistencyCheckType memberPropertyConsistencyCheck) {
        this.memberPropertyConsistencyCheck = memberPropertyConsistencyCheck;
    }

    public BackupType backup_() {
        return backup;
    }

    public void backup_(BackupType backup) {
        this.backup = backup;
    }

    public void disableAutoAttributes_(boolean disableAutoAttributes) {
        this.disableAutoAttributes = disableAutoAttributes;
    }

    public NonEmptyCachePolicy nonEmptyCachePolicy_() {
        return nonEmptyCachePolicy;
    }

    public void nonEmptyCachePolicy_(NonEmptyCachePolicy nonEmptyCachePolicy) {
        this.nonEmptyCachePolicy = nonEmptyCachePolicy;
    }

    public NonEmptyCacheType nonEmptyCacheType_() {
        return nonEmptyCacheType;
    }

    public void nonEmptyCacheType_(NonEmptyCacheType nonEmptyCacheType) {
        this.nonEmptyCacheType = nonEmptyCacheType;
    }

    public NonEmptyCachePersistency nonEmptyCachePersistency_() {
        return nonEmptyCachePersistency;
    }

    public void nonEmptyCachePersistency_(NonEmptyCachePersistency nonEmptyCachePersistency) {
        this.nonEmptyCachePersistency = nonEmptyCachePersistency;
    }

    public Boolean mmapFacts_() {
        return mmapFacts;
    }

    public void mmapFacts_(Boolean mmapFacts) {
        this.mmapFacts = mmapFacts;
    }

    public OlapBuilderStoragePolicy storagePolicy_() {
        return storagePolicy;
    }

    public void storagePolicy_(OlapBuilderStoragePolicy storagePolicy) {
        this.storagePolicy = storagePolicy;
    }

    public Boolean cacheTable_() {
        return cacheTable;
    }

    public void cacheTable_(Boolean cacheTable) {
        this.cacheTable = cacheTable;
    }

    public OlapBuilderHierarchyUniqueNameStyle hierarchyUniqueNameStyle_() {
        return hierarchyUniqueNameStyle;
    }

    public void hierarchyUniqueNameStyle_(OlapBuilderHierarchyUniqueNameStyle hierarchyUniqueNameStyle) {
        this.hierarchyUniqueNameStyle = hierarchyUniqueNameStyle;
    }

    public OlapBuilderDataSourceDateTimeFormatKind dataSourceDateTimeFormatKind_() {
        return dataSourceDateTimeFormatKind;
    }

    public void dataSourceDateTimeFormatKind_(OlapBuilderDataSourceDateTimeFormatKind dataSourceDateTimeFormatKind) {
        this.dataSourceDateTimeFormatKind = dataSourceDateTimeFormatKind;
    }

    public void schemaLocalizationFallbackLocale_(@Nullable Locale schemaLocalizationFallbackLocale) {
        this.schemaLocalizationFallbackLocale = schemaLocalizationFallbackLocale;
    }

    // ----- factory file ----------------------------------------------------------------------------------------------

    @Nullable
    public File getXmlFile() {
        return xmlFile;
    }

    public void setXmlFile(@Nullable File xmlFile) {
        this.xmlFile = xmlFile;
    }

    /**
     * Setup of a temporary schema made of one dimension (dimension browsing): same factory file.
     */
    public void setForFakeSchema(OlapBuilderBaseSchemaDefFactory factory, IOlapBuilderDimensionDef dimension) {
        this.xmlFile = factory.getXmlFile();
        this.dimensions.clear();
        this.dimensions.add((OlapBuilderBaseDimension) dimension);
    }

    // ----- data sources ----------------------------------------------------------------------------------------------

    @Override
    public List<IOlapBuilderDataSource> getDataSources() {
        return new ArrayList<>(dataSources);
    }

    @Nullable
    public IOlapBuilderDataSource getDataSource(String name) {
        return lookupDataSource(name);
    }

    @Override
    @Nullable
    public OlapBuilderBaseDataSource<?> lookupDataSource(String name) {
        for (OlapBuilderBaseDataSource<?> dataSource : dataSources) {
            if (dataSource.getName() != null && dataSource.getName().equals(name)) {
                return dataSource;
            }
        }
        return null;
    }

    public void addDataSource(IOlapBuilderDataSource dataSource) {
        dataSources.add((OlapBuilderBaseDataSource) dataSource);
    }

    public void removeDataSource(IOlapBuilderDataSource dataSource) {
        dataSources.remove(dataSource);
    }

    /**
     * The table or the view of that id, null when none.
     */
    @Nullable
    public IOlapBuilderTabularDataDef getTabularData(String id) {
        for (OlapBuilderBaseDataSource<?> dataSource : dataSources) {
            for (Object table : dataSource.getTables()) {
                if (id.equals(((IOlapBuilderDataTableDef) table).getId())) {
                    return (IOlapBuilderDataTableDef) table;
                }
            }
        }
        for (OlapBuilderBaseDataView view : views) {
            if (id.equals(view.getId())) {
                return view;
            }
        }
        return null;
    }

    /**
     * The column (by name) of the table or view of that id, null when none.
     */
    @Nullable
    public IOlapBuilderDataColumnDef getColumnDef(String tableOrViewId, String columnName) {
        final IOlapBuilderTabularDataDef data = getTabularData(tableOrViewId);
        if (data == null) {
            return null;
        }
        final List<IOlapBuilderDataColumnDef> columns = data.isView() ? data.getSelectedColumns() : data.getAllColumns();
        for (IOlapBuilderDataColumnDef column : columns) {
            if (column.getName() != null && column.getName().equals(columnName)) {
                return column;
            }
        }
        return null;
    }

    // ----- views -----------------------------------------------------------------------------------------------------

    @Override
    public List<IOlapBuilderDataViewDef> getViews() {
        return new ArrayList<>(views);
    }

    public void setViews(Collection<IOlapBuilderDataViewDef> newViews) {
        views.clear();
        for (IOlapBuilderDataViewDef view : newViews) {
            views.add((OlapBuilderBaseDataView) view);
        }
    }

    @Nullable
    public IOlapBuilderDataViewDef getView(String name) {
        for (OlapBuilderBaseDataView view : views) {
            if (view.getName() != null && view.getName().equals(name)) {
                return view;
            }
        }
        return null;
    }

    public void addDataView(IOlapBuilderDataViewDef view) {
        views.add((OlapBuilderBaseDataView) view);
    }

    public boolean removeDataView(IOlapBuilderDataViewDef view) {
        return views.remove(view);
    }

    // ----- dimensions ------------------------------------------------------------------------------------------------

    @Override
    public List<IOlapBuilderDimensionDef> getDimensions() {
        return new ArrayList<>(dimensions);
    }

    @Override
    @Nullable
    public IOlapBuilderDimensionDef getDimensionDefinition(String id) {
        return getDimensionByUUID(id);
    }

    @Nullable
    public IOlapBuilderDimensionDef getDimensionByUUID(String uuid) {
        for (OlapBuilderBaseDimension<?> dimension : dimensions) {
            if (dimension.getUUID().equals(uuid)) {
                return dimension;
            }
        }
        return null;
    }

    @Nullable
    public IOlapBuilderDimensionDef getDimensionByName(String name) {
        for (OlapBuilderBaseDimension<?> dimension : dimensions) {
            if (dimension.getName() != null && dimension.getName().equals(name)) {
                return dimension;
            }
        }
        return null;
    }

    public boolean hasDimension(String name) {
        return getDimensionByName(name) != null;
    }

    public void addDimension(IOlapBuilderDimensionDef dimension) {
        dimensions.add((OlapBuilderBaseDimension) dimension);
    }

    public void removeDimension(IOlapBuilderDimensionDef dimension) {
        dimensions.remove(dimension);
    }

    public void removeAllDimensions() {
        dimensions.clear();
    }

    // ----- cubes -----------------------------------------------------------------------------------------------------

    @Override
    public List<IOlapBuilderCubeDef> getCubes() {
        return new ArrayList<>(cubes);
    }

    @Nullable
    public IOlapBuilderCubeDef getCube(String name) {
        for (OlapBuilderCube cube : cubes) {
            if (cube.getName() != null && cube.getName().equals(name)) {
                return cube;
            }
        }
        return null;
    }

    public void addCube(IOlapBuilderCubeDef cube) {
        cubes.add((OlapBuilderCube) cube);
        ((OlapBuilderCube) cube).setSchema(this);
    }

    /**
     * The measure groups of the cubes resolve their facts table or view (from its id) in the schema
     * of their cube.
     */
    @SuppressWarnings("unused")
    private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        for (OlapBuilderCube cube : cubes) {
            cube.setSchema(this);
        }
    }

    public void removeCube(IOlapBuilderCubeDef cube) {
        cubes.remove(cube);
    }

    // ----- perspectives ----------------------------------------------------------------------------------------------

    public List<IOlapBuilderPerspectiveDef> getPerspectives() {
        return new ArrayList<>(perspectives);
    }

    @Nullable
    public IOlapBuilderPerspectiveDef getPerspective(String name) {
        for (OlapBuilderPerspective perspective : perspectives) {
            if (perspective.getName() != null && perspective.getName().equals(name)) {
                return perspective;
            }
        }
        return null;
    }

    public void addPerspective(IOlapBuilderPerspectiveDef perspective) {
        perspectives.add((OlapBuilderPerspective) perspective);
    }

    public void removePerspective(IOlapBuilderPerspectiveDef perspective) {
        perspectives.remove(perspective);
    }

    // ----- script, localization, colors ------------------------------------------------------------------------------

    @Nullable
    public OlapBuilderScript getScript() {
        return script;
    }

    public void setScript(String content) {
        this.script = new OlapBuilderScript(content);
    }

    /**
     * With calcMeasuresMigrated the calculated measures of the cubes are part of the script: they
     * are dropped from the cubes.
     */
    public void setScript(OlapBuilderScript script, boolean calcMeasuresMigrated) {
        this.script = script;
        if (calcMeasuresMigrated) {
            for (OlapBuilderCube cube : cubes) {
                cube.clearCalcMeasures();
            }
        }
    }

    @Nullable
    public IOlapBuilderLocalizationDef getLocalization() {
        return localization;
    }

    public void setLocalization(@Nullable IOlapBuilderLocalizationDef localization) {
        this.localization = (OlapBuilderLocalization) localization;
    }

    @Nullable
    public IOlapBuilderColorsDef getColors() {
        return colors;
    }

    public void setColors(@Nullable IOlapBuilderColorsDef colors) {
        this.colors = (OlapBuilderColors) colors;
    }

    @Override
    public String toString() {
        return "OlapBuilderSchema[" + name + "]";
    }
}
