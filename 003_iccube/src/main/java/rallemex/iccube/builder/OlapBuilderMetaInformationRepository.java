package rallemex.iccube.builder;

import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVDataSource;
import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVDataTable;
import rallemex.iccube.builder.datasource.csv.OlapBuilderHttpCSVDataTable;
import rallemex.iccube.builder.datasource.csv.OlapBuilderMultiFilesCSVDataTable;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.datasource.file.OlapBuilderFileDataSource;
import rallemex.iccube.builder.datasource.file.OlapBuilderFileLineDataTable;
import rallemex.iccube.builder.datasource.file.OlapBuilderHttpFileLineDataTable;
import rallemex.iccube.builder.datasource.file.OlapBuilderMultiFileLineDataTable;
import rallemex.iccube.builder.datasource.file.json.OlapBuilderFileJsonDataTable;
import rallemex.iccube.builder.datasource.file.json.OlapBuilderHttpJsonDataTable;
import rallemex.iccube.builder.datasource.file.json.OlapBuilderJsonDataSource;
import rallemex.iccube.builder.datasource.file.json.OlapBuilderMultiFileJsonDataTable;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcDataTable;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcStatementDataTable;
import rallemex.iccube.builder.datasource.jdbc.OlapBuilderJdbcUnionDataTable;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderDB2JdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderMySqlJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderOracleJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderPostgresJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderRedshiftJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderSnowflakeJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderSqlAnywhereJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderSqlServerJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderSybaseJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderTrinoJdbcDataSource;
import rallemex.iccube.builder.datasource.jdbc.ux.UxBuilderUrlJdbcDataSource;
import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryBufferDataTable;
import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryDataSource;
import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryLineDataTable;
import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssDataSource;
import rallemex.iccube.builder.datasource.spss.OlapBuilderSpssTable;
import rallemex.iccube.builder.factory.schema.OlapBuilderSchemaDefFactory;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderAdvancedDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderParentChildDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderPathDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderStatisticalDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderTimeWizardDimension;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderParentChildHierarchy;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderPathHierarchy;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderTimeWizardHierarchy;
import rallemex.iccube.builder.model.impl.view.colsrows.OlapBuilderColsRowsDataView;
import rallemex.iccube.builder.model.impl.view.dump.OlapBuilderDumpDataView;
import rallemex.iccube.builder.model.impl.view.groupby.OlapBuilderGroupByDataView;
import rallemex.iccube.builder.model.impl.view.java.OlapBuilderJavaDataView;
import rallemex.iccube.builder.model.impl.view.javasimple.OlapBuilderSimpleJavaDataView;
import rallemex.iccube.builder.model.impl.view.join.OlapBuilderJoinDataView;
import rallemex.iccube.builder.model.impl.view.parentchildsort.sort.OlapBuilderParentChildSortDataView;
import rallemex.iccube.builder.model.impl.view.rename.OlapBuilderRenameDataView;
import rallemex.iccube.builder.model.impl.view.rowscols.OlapBuilderRowToColsDataView;
import rallemex.iccube.builder.model.impl.view.sort.OlapBuilderSortDataView;
import rallemex.iccube.builder.model.impl.view.union.OlapBuilderUnionDataView;
import rallemex.iccube.builder.ux.meta.UxBuilderMetaInfo;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceType;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceTypeGroup;
import rallemex.iccube.builder.ux.meta.datasource.UxBuilderDataSourceTypeGroupId;
import rallemex.iccube.builder.ux.meta.dataview.UxBuilderDataViewTypeGroup;
import rallemex.iccube.builder.ux.meta.dataview.UxBuilderDataViewTypeGroupId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * The classes of the schema definitions: the ones persisted (XML of the schema definition files)
 * and the types the builder screens propose.
 */
public class OlapBuilderMetaInformationRepository {

    private static final List<Class<? extends IOlapBuilderDataSource>> DATABASE_SOURCES = List.of(
        UxBuilderPostgresJdbcDataSource.class, UxBuilderMySqlJdbcDataSource.class, UxBuilderOracleJdbcDataSource.class,
        UxBuilderSqlServerJdbcDataSource.class, UxBuilderDB2JdbcDataSource.class, UxBuilderRedshiftJdbcDataSource.class,
        UxBuilderSnowflakeJdbcDataSource.class, UxBuilderSqlAnywhereJdbcDataSource.class, UxBuilderSybaseJdbcDataSource.class,
        UxBuilderTrinoJdbcDataSource.class, UxBuilderUrlJdbcDataSource.class);

    private static final List<Class<? extends IOlapBuilderDataSource>> FILE_SOURCES = List.of(
        OlapBuilderCSVDataSource.class, OlapBuilderFileDataSource.class, OlapBuilderJsonDataSource.class);

    private static final List<Class<? extends IOlapBuilderDataSource>> OTHER_SOURCES = List.of(
        OlapBuilderInMemoryDataSource.class, OlapBuilderSpssDataSource.class);

    private static final List<Class<?>> OTHER_PERSISTENT_CLASSES = List.of(
        OlapBuilderSchemaDefFactory.class,
        OlapBuilderJdbcDataTable.class, OlapBuilderJdbcStatementDataTable.class, OlapBuilderJdbcUnionDataTable.class,
        OlapBuilderCSVDataTable.class, OlapBuilderHttpCSVDataTable.class, OlapBuilderMultiFilesCSVDataTable.class,
        OlapBuilderFileLineDataTable.class, OlapBuilderHttpFileLineDataTable.class, OlapBuilderMultiFileLineDataTable.class,
        OlapBuilderFileJsonDataTable.class, OlapBuilderHttpJsonDataTable.class, OlapBuilderMultiFileJsonDataTable.class,
        OlapBuilderInMemoryBufferDataTable.class, OlapBuilderInMemoryLineDataTable.class, OlapBuilderSpssTable.class,
        OlapBuilderMultiLevelDimension.class, OlapBuilderParentChildDimension.class, OlapBuilderPathDimension.class,
        OlapBuilderAdvancedDimension.class, OlapBuilderStatisticalDimension.class, OlapBuilderTimeWizardDimension.class,
        OlapBuilderMultiLevelHierarchy.class, OlapBuilderParentChildHierarchy.class, OlapBuilderPathHierarchy.class,
        OlapBuilderTimeWizardHierarchy.class, OlapBuilderFacts.class);

    private static final List<Class<?>> SINGLE_TABLE_VIEWS = List.of(
        OlapBuilderRenameDataView.class, OlapBuilderSortDataView.class, OlapBuilderGroupByDataView.class, OlapBuilderColsRowsDataView.class,
        OlapBuilderRowToColsDataView.class, OlapBuilderParentChildSortDataView.class, OlapBuilderDumpDataView.class);

    private static final List<Class<?>> MULTI_TABLE_VIEWS = List.of(OlapBuilderJoinDataView.class, OlapBuilderUnionDataView.class);

    private static final List<Class<?>> CODE_VIEWS = List.of(OlapBuilderSimpleJavaDataView.class, OlapBuilderJavaDataView.class);

    private volatile Class<?>[] persistentClasses;

    private volatile UxBuilderMetaInfo uxMetaInfo;

    public OlapBuilderMetaInformationRepository() {
        refreshMetaInformation();
    }

    /**
     * Recomputes the classes and the types the screens propose.
     */
    public synchronized void refreshMetaInformation() {
        final Set<Class<?>> classes = new LinkedHashSet<>();
        classes.addAll(DATABASE_SOURCES);
        classes.addAll(FILE_SOURCES);
        classes.addAll(OTHER_SOURCES);
        classes.addAll(OTHER_PERSISTENT_CLASSES);
        classes.addAll(SINGLE_TABLE_VIEWS);
        classes.addAll(MULTI_TABLE_VIEWS);
        classes.addAll(CODE_VIEWS);
        this.persistentClasses = classes.toArray(new Class<?>[0]);
        final List<UxBuilderDataSourceTypeGroup> sourceGroups = new ArrayList<>();
        sourceGroups.add(group(UxBuilderDataSourceTypeGroupId.dataSourceGroupDatabases, DATABASE_SOURCES));
        sourceGroups.add(group(UxBuilderDataSourceTypeGroupId.dataSourceGroupFiles, FILE_SOURCES));
        sourceGroups.add(group(UxBuilderDataSourceTypeGroupId.dataSourceGroupOthers, OTHER_SOURCES));
        final List<UxBuilderDataViewTypeGroup> viewGroups = new ArrayList<>();
        viewGroups.add(viewGroup(UxBuilderDataViewTypeGroupId.viewGroupSingleTable, SINGLE_TABLE_VIEWS));
        viewGroups.add(viewGroup(UxBuilderDataViewTypeGroupId.viewGroupMultipleTables, MULTI_TABLE_VIEWS));
        viewGroups.add(viewGroup(UxBuilderDataViewTypeGroupId.viewGroupCode, CODE_VIEWS));
        this.uxMetaInfo = new UxBuilderMetaInfo(sourceGroups, viewGroups);
    }

    private static UxBuilderDataSourceTypeGroup group(UxBuilderDataSourceTypeGroupId id, List<Class<? extends IOlapBuilderDataSource>> classes) {
        final UxBuilderDataSourceTypeGroup group = new UxBuilderDataSourceTypeGroup(id);
        for (Class<? extends IOlapBuilderDataSource> clazz : classes) {
            group.add(new UxBuilderDataSourceType(clazz, null));
        }
        return group;
    }

    private static UxBuilderDataViewTypeGroup viewGroup(UxBuilderDataViewTypeGroupId id, List<Class<?>> classes) {
        final UxBuilderDataViewTypeGroup group = new UxBuilderDataViewTypeGroup(id);
        for (Class<?> clazz : classes) {
            group.add(clazz);
        }
        return group;
    }

    /**
     * The classes of the JAXB context of the schema definition files.
     */
    public Class<?>[] getPersistentClasses() {
        return Arrays.copyOf(persistentClasses, persistentClasses.length);
    }

    public UxBuilderMetaInfo getUxMetaInfo() {
        return uxMetaInfo;
    }

    /**
     * The data source class of that name (simple or full), null when none.
     */
    @Nullable
    public Class<?> getDataSourceClass(String className) {
        for (List<Class<? extends IOlapBuilderDataSource>> classes : List.of(DATABASE_SOURCES, FILE_SOURCES, OTHER_SOURCES)) {
            for (Class<?> clazz : classes) {
                if (clazz.getName().equals(className) || clazz.getSimpleName().equals(className)) {
                    return clazz;
                }
            }
        }
        return null;
    }
}
