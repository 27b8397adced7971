/*
 * Wraps one builder schema definition, taken from a schema factory, behind a lock-token API used
 * by the UX builder to read and edit it. Nearly every method takes a UxBuilderSchemaLock and first
 * asks it to assert read or write access on this schema, then reads or mutates the single shared
 * definition object in place. Lookups find data sources, tables, views, dimensions, hierarchies,
 * levels, cubes, measure groups, measures and perspectives by UUID or name. Insert and rename
 * methods reject names already in use, and several deletes call UxBuilderSchemaConstraintHelper
 * before removing the entity. Navigation-tree builders turn the dimension and cube hierarchies
 * into sorted UxExtraNavigationNode trees. The revision number is read from the factory and cannot
 * be set here.
 */
package rallemex.iccube.ux.builder.model;

import rallemex.common.collection.CdCollections;
import rallemex.common.exception.CdError;
import rallemex.common.utils.CdMutableInt;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.OlapBuilderSchemaMain;
import rallemex.iccube.builder.datasource.facts.OlapBuilderBaseFacts;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.datasource.facts.OlapBuilderLinkXmlDefinition;
import rallemex.iccube.builder.errors.OlapBuilderErrorCode;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.factory.schema.OlapBuilderBaseSchemaDefFactory;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderColorsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderCubeDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataViewLinksDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderHierarchyDef;
import rallemex.iccube.builder.model.def.IOlapBuilderLocalizationDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.def.IOlapBuilderNamedDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPerspectiveDef;
import rallemex.iccube.builder.model.def.IOlapBuilderSchemaDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.impl.OlapBuilderCube;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.OlapBuilderScript;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderBaseDimension;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderStatisticalDimension;
import rallemex.iccube.builder.model.impl.hierarchy.IOlapBuilderBaseHierarchyLevelDef;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseWithAllHierarchy;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderDataSourceDateTimeFormatKind;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.ux.builder.common.UxLazyTreeKind;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.queries.facts.mappings.UxLevelKeyPart;
import rallemex.iccube.ux.builder.queries.measures.UxMeasuresQueryMeta;
import rallemex.iccube.ux.builder.queries.semanticlayer.UxSemanticLayerQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.mdx.queries.browser.result.UxSchemaBrowsingNodeType;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes the factory's revision through UxBuilderHasRevNumber as read-only: reads delegate to the
 * factory and writes are refused.
 */
public class UxBuilderSchema implements UxBuilderHasRevNumber {
    /**
     * Backing lock handed out through readLock() and writeLock(); acquiring it is left to callers,
     * while the methods below only ask the UxBuilderSchemaLock token to assert the kind of access
     * they need.
     */
    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final OlapBuilderBaseSchemaDefFactory factory;
    /**
     * Cast once at construction, so a factory whose schema definition is not an OlapBuilderSchema
     * fails here with a ClassCastException rather than later. Every write method mutates this same
     * object in place.
     */
    private final OlapBuilderSchema definition;

    public UxBuilderSchema(OlapBuilderBaseSchemaDefFactory factory) {
        this.factory = factory;
        this.definition = (OlapBuilderSchema) factory.getSchemaDefinition();
    }

    /**
     * ReentrantReadWriteLock returns the same read-lock instance on every call, and a thread
     * already holding it may acquire it again.
     */
    public Lock readLock() {
        return lock.readLock();
    }

    /**
     * Same write-lock instance on every call; a thread holding it may also take the read lock, but
     * not the other way round.
     */
    public Lock writeLock() {
        return lock.writeLock();
    }

    @Override
    public int getRevNumber() {
        // Read from the factory on every call rather than cached, so it always reflects the
        // factory's current revision.
        return factory.getRevisionNumber();
    }

    @Override
    public void setRevNumber(int revNumber) {
        // The revision belongs to the factory, so any attempt to set it through this wrapper
        // throws.
        throw new RuntimeException("internal error: cannot set rev-number to UX schema");
    }

    public String getName() {
        return definition.getName();
    }

    public OlapBuilderDataSourceDateTimeFormatKind getDataSourceDateTimeFormatKind() {
        return definition.getDataSourceDateTimeFormatKind();
    }

    public OlapSchemaFactoryInfo getInfo() {
        // Builds a new info object on every call from the factory's XML file and revision plus the
        // definition's name, group, description and load-on-startup flag, so it is a snapshot of
        // the values at call time.
        return new OlapSchemaFactoryInfo(factory.getXmlFile(), factory.getRevisionNumber(), definition.getName(), definition.getGroup(), definition.getDescription(), definition.isLoadOnStartup());
    }

    public OlapBuilderBaseSchemaDefFactory getFactory() {
        return factory;
    }

    /**
     * Hands out the live definition rather than a copy, so edits made through it skip the
     * duplicate-name checks and constraint hooks this class applies.
     */
    public OlapBuilderSchema getDefinition(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        return definition;
    }

    public boolean incrLoadActive(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        // Returns whatever boolean definition.activateIncrementalLoad() reports, under read
        // access.
        return definition.activateIncrementalLoad();
    }

    public boolean useFactPartitioning(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        return definition.useFactPartitioning();
    }

    /**
     * Visits the definition's dimensions in their stored order. The generic E lets a visitor throw
     * a checked exception, which leaves the loop and propagates to the caller.
     */
    public <E extends Exception> void forEachDimension(UxBuilderSchemaLock lock, UxConsumer<IOlapBuilderDimensionDef, E> visitor) throws E {
        for (IOlapBuilderDimensionDef dimension : definition.getDimensions()) {
            visitor.accept(dimension);
        }
    }

    public <E extends Exception> void forEachCubes(UxBuilderSchemaLock lock, UxConsumer<IOlapBuilderCubeDef, E> visitor) throws E {
        lock.assertForReadAccess(this);
        for (IOlapBuilderCubeDef cube : definition.getCubes()) {
            visitor.accept(cube);
        }
    }

    /**
     * Visits one new UxBuilderMeasureGroupReference per cube and facts pair, cubes in stored order
     * as the outer loop and each cube's facts as the inner one.
     */
    public <E extends Exception> void forEachMeasureGroups(UxBuilderSchemaLock lock, UxConsumer<UxBuilderMeasureGroupReference, E> visitor) throws E {
        lock.assertForReadAccess(this);
        for (IOlapBuilderCubeDef cube : definition.getCubes()) {
            for (IOlapBuilderBaseFactsDef facts : cube.getFacts()) {
                visitor.accept(new UxBuilderMeasureGroupReference(cube, facts));
            }
        }
    }

    /**
     * Like forEachMeasureGroups, but each cube's facts are copied and sorted by measure-group name
     * with String's case-sensitive natural order, so names "b", "A", "a" are visited as "A", "a",
     * "b". Cube order is unchanged, and because the list is copied, the cube's own facts order is
     * not touched.
     */
    public <E extends Exception> void forEachSortedMeasureGroups(UxBuilderSchemaLock lock, UxConsumer<UxBuilderMeasureGroupReference, E> visitor) throws E {
        lock.assertForReadAccess(this);
        for (IOlapBuilderCubeDef cube : definition.getCubes()) {
            List<IOlapBuilderBaseFactsDef> sortedFacts = new ArrayList<>(cube.getFacts());
            sortedFacts.sort(Comparator.comparing(IOlapBuilderBaseFactsDef::getMeasureGroupName));
            for (IOlapBuilderBaseFactsDef facts : sortedFacts) {
                visitor.accept(new UxBuilderMeasureGroupReference(cube, facts));
            }
        }
    }

    /**
     * Reports every bridge link: for each cube and each facts definition that is an
     * OlapBuilderBaseFacts, every XML link whose link definition says isBridge() yields one
     * UxBuilderBridge carrying the cube, facts, link and the dimension named by the link's
     * dimension id. Facts of other types are skipped, so their links are never examined.
     */
    public <E extends Exception> void forEachBridge(UxBuilderSchemaLock lock, UxConsumer<UxBuilderBridge, E> visitor) throws E {
        lock.assertForReadAccess(this);
        Map<String, IOlapBuilderDimensionDef> dimensions = null;
        for (IOlapBuilderCubeDef cube : definition.getCubes()) {
            for (IOlapBuilderBaseFactsDef iFacts_ : cube.getFacts()) {
                if (iFacts_ instanceof OlapBuilderBaseFacts facts) {
                    List<OlapBuilderLinkXmlDefinition> xmlLinks = facts.getLinks();
                    for (OlapBuilderLinkXmlDefinition xmlLink : xmlLinks) {
                        IOlapBuilderDataViewLinksDef link = xmlLink.getLink();
                        if (link.isBridge()) {
                            String dimensionId = xmlLink.getDimensionId();
                            if (dimensions == null) {
                                dimensions = definition.getDimensions().stream().collect(Collectors.toMap(IOlapBuilderDimensionDef::getId, Function.identity()));
                            }
                            // The dimension is resolved by UUID from the link's dimension id each
                            // time a bridge is found.
                            IOlapBuilderDimensionDef dimension = definition.getDimensionByUUID(dimensionId);
                            visitor.accept(new UxBuilderBridge(cube, facts, dimension, link));
                        }
                    }
                }
            }
        }
    }

    /**
     * Visits every table of every data source, data sources in definition order and tables in each
     * source's order, wrapping each in a new UxBuilderTableReference.
     */
    public <E extends Exception> void forEachTable(UxBuilderSchemaLock lock, UxConsumer<UxBuilderTableReference, E> visitor) throws E {
        lock.assertForReadAccess(this);
        for (IOlapBuilderDataSource dataSource : definition.getDataSources()) {
            List<IOlapBuilderDataTableDef> tables = dataSource.getTables();
            for (IOlapBuilderDataTableDef table : tables) {
                // Points the table back at the data source it is listed under before the visitor
                // sees it, so table.getDataSource() agrees with the reference's dataSource during
                // and after the visit.
                table.setDataSource(dataSource);
                visitor.accept(new UxBuilderTableReference(dataSource, table));
            }
        }
    }
    /**
     * Visits the definition's views in stored order.
     */
    public <E extends Exception> void forEachView(UxBuilderSchemaLock lock, UxConsumer<IOlapBuilderDataViewDef, E> visitor) throws E {
        lock.assertForReadAccess(this);
        for (IOlapBuilderDataViewDef view : definition.getViews()) {
            visitor.accept(view);
        }
    }

    /**
     * Presents tables and views as one stream of tabular data: all tables first, unwrapped from
     * their references, then all views.
     */
    public <E extends Exception> void forEachTabularData(UxBuilderSchemaLock lock, UxConsumer<IOlapBuilderTabularDataDef, E> visitor) throws E {
        lock.assertForReadAccess(this);
        forEachTable(lock, table -> visitor.accept(table.table));
        forEachView(lock, visitor::accept);
    }

    /**
     * Builds the list of selectable tabular names, tables and views together, sorted by caption. A
     * table whose name is used more than once across all tables and views gets its data source
     * name appended, for example a table "sales" in data source "pg" plus a view "sales" gives
     * captions "sales ( pg )" and "sales"; views always keep their plain name.
     */
    public UxTabularNames getTabularNames(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        // Counts are computed once up front, before any caption is built, because a caption
        // depends on how often the name occurs across the whole schema.
        Map<String, CdMutableInt> nameUsage = tabularNameUsage(lock);
        List<UxTabularName> names = new ArrayList<>();
        forEachTable(lock, table -> {
            CdMutableInt count = nameUsage.get(table.table.getName());
            String caption;
            // A count above one means another table in some data source, or a view, shares this
            // name; a count of one or no entry keeps the plain table name.
            if (count != null && count.value > 1) {
                caption = table.table.getName() + " ( " + table.dataSource.getName() + " )";
            } else {
                caption = table.table.getName();
            }
            names.add(new UxTabularName(table.table.getId(), caption));
        });
        forEachView(lock, view -> names.add(new UxTabularName(view.getId(), view.getName())));
        // Comparator.comparing uses String's case-sensitive order, so "Zeta" sorts before "apple"
        // here, unlike getTabularInfos, which ignores case.
        names.sort(Comparator.comparing(UxTabularName::getCaption));
        return new UxTabularNames(names);
    }

    /**
     * Same captions as getTabularNames, each paired with the column key parts built by
     * UxLevelKeyPart.create(babylon, false, column); the result carries the caller's uuid.
     */
    public UxTabularInfos getTabularInfos(UxBuilderSchemaLock lock, OlapBabylonService babylon, String uuid) {
        lock.assertForReadAccess(this);
        Map<String, CdMutableInt> nameUsage = tabularNameUsage(lock);
        List<UxTabularInfo> infos = new ArrayList<>();
        forEachTable(lock, table -> {
            CdMutableInt count = nameUsage.get(table.table.getName());
            String caption;
            if (count != null && count.value > 1) {
                caption = table.table.getName() + " ( " + table.dataSource.getName() + " )";
            } else {
                caption = table.table.getName();
            }
            UxTabularName name = new UxTabularName(table.table.getId(), caption);
            // Tables contribute their selected columns in the order getSortedSelectedColumnsUX
            // returns, while views use getSelectedColumnsForUX.
            List<IOlapBuilderDataColumnDef> selectedColumns = table.table.getSortedSelectedColumnsUX();
            List<UxLevelKeyPart> columns = selectedColumns.stream().map(col -> UxLevelKeyPart.create(babylon, false, col)).collect(Collectors.toList());
            infos.add(new UxTabularInfo(name, columns));
        });
        forEachView(lock, view -> {
            UxTabularName name = new UxTabularName(view.getId(), view.getName());
            List<UxLevelKeyPart> columns = view.getSelectedColumnsForUX().stream().map(col -> UxLevelKeyPart.create(babylon, false, col)).collect(Collectors.toList());
            infos.add(new UxTabularInfo(name, columns));
        });
        // Sorted ignoring case, so "apple" comes before "Zeta", which differs from the
        // case-sensitive order of getTabularNames.
        infos.sort((o1, o2) -> {
            String c1 = o1.getCaption();
            String c2 = o2.getCaption();
            return c1.compareToIgnoreCase(c2);
        });
        return new UxTabularInfos(infos, uuid);
    }

    /**
     * Counts how many tables and views carry each name across the whole schema. For example, two
     * data sources that each hold "orders" plus a view "orders" give "orders" a count of 3. The
     * mutable counter is created at zero on first sight and incremented in place, so no second map
     * write is needed.
     */
    private Map<String, CdMutableInt> tabularNameUsage(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        Map<String, CdMutableInt> captions = new HashMap<>();
        forEachTable(lock, table -> captions.computeIfAbsent(table.table.getName(), k -> new CdMutableInt(0)).value++);
        forEachView(lock, view -> captions.computeIfAbsent(view.getName(), k -> new CdMutableInt(0)).value++);
        return captions;
    }

    public UxBuilderSchemaProps getProps(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        // Builds a new props object from the current definition on every call.
        return new UxBuilderSchemaProps(definition);
    }

    public List<IOlapBuilderDataSource> getDataSources(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        // Returns the definition's own list, not a copy.
        return definition.getDataSources();
    }

    /**
     * Copies the data-source list and sorts the copy by name ignoring case, leaving the
     * definition's order alone.
     */
    public List<IOlapBuilderDataSource> getSortedDataSources(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        List<IOlapBuilderDataSource> sources = new ArrayList<>(definition.getDataSources());
        sources.sort((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        return sources;
    }

    /**
     * Same lookup as getDataSource, but a missing name becomes a BUILDER_MODEL_NOT_FOUND error
     * labelled "data source".
     */
    public IOlapBuilderDataSource getExistingDataSource(UxBuilderSchemaLock lock, String name) throws UxBuilderSchemaServiceException {
        IOlapBuilderDataSource ds = getDataSource(lock, name);
        if (ds == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "data source", name));
        }
        return ds;
    }

    public @Nullable IOlapBuilderDataSource getDataSource(UxBuilderSchemaLock lock, String name) {
        lock.assertForReadAccess(this);
        IOlapBuilderDataSource ds = definition.getDataSource(name);
        return ds;
    }

    /**
     * Yields the data source only when exactly one exists; with none, with two or more, or with a
     * null list, the result is null.
     */
    public @Nullable IOlapBuilderDataSource getOnlyDataSource(UxBuilderSchemaLock lock) throws UxBuilderSchemaServiceException  {
        List<IOlapBuilderDataSource> dataSources = getDataSources(lock);
        if (dataSources != null && dataSources.size() == 1) {
            return dataSources.get(0);
        }
        return null;
    }

    /**
     * Treats a null data-source list as zero.
     */
    public int getDataSourceCount(UxBuilderSchemaLock lock) throws UxBuilderSchemaServiceException  {
        List<IOlapBuilderDataSource> dataSources = getDataSources(lock);
        return dataSources != null ? dataSources.size() : 0;
    }

    /**
     * Refuses a data source whose name the definition already resolves, with
     * DATASOURCE_NAME_DUPLICATED, before adding it; how names are compared is up to
     * definition.getDataSource.
     */
    public void insertDataSource(UxBuilderSchemaLock lock, IOlapBuilderDataSource dataSource) {
        lock.assertForWriteAccess(this);
        if (definition.getDataSource(dataSource.getName()) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATASOURCE_NAME_DUPLICATED, dataSource.getName());
        }
        definition.addDataSource(dataSource);
    }

    /**
     * The source must exist, which is checked first and raises not-found, and the new name must
     * not already resolve to a data source; only then is the name changed in place on the existing
     * object.
     */
    public IOlapBuilderDataSource renameDataSource(UxBuilderSchemaLock lock,  String name, String newName) {
        lock.assertForWriteAccess(this);
        IOlapBuilderDataSource dataSource = getExistingDataSource(lock, name);
        if (definition.getDataSource(newName) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATASOURCE_NAME_DUPLICATED, newName);
        }
        dataSource.setName(newName);
        return dataSource;
    }

    /**
     * The constraint helper runs while the data source is still part of the definition, so it can
     * inspect everything that refers to it, and only then is the source removed. If the helper
     * throws, nothing is removed.
     */
    public void deleteDataSource(UxBuilderSchemaLock lock, String name) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        IOlapBuilderDataSource dataSource = getExistingDataSource(lock, name);
        if (dataSource != null) {
            UxBuilderSchemaConstraintHelper.onDataSourceDeletion(lock, this, dataSource);
            definition.removeDataSource(dataSource);
        }
    }

    /**
     * Matches on data source name and table name together with exact, case-sensitive equals. The
     * scan never stops early, so if several tables match, the last one visited is returned. The
     * single-element array is a holder that the lambda can write to, since lambdas may only
     * capture effectively final locals.
     */
    public @Nullable UxBuilderTableReference getDataTable(UxBuilderSchemaLock lock,  UxBuilderTablePathName name) {
        lock.assertForReadAccess(this);
        UxBuilderTableReference[] tables = new UxBuilderTableReference[1];
        forEachTable(lock, table -> {
            if (table.dataSource.getName().equals(name.getDataSourceName()) && table.table.getName().equals(name.getTableName())) {
                tables[0] = table;
                table.table.setDataSource(table.dataSource);
            }
        });
        return tables[0];
    }

    /**
     * Throws TABLE_NOT_FOUND with the uuid when no table has that id.
     */
    public UxBuilderTableReference getExistingDataTableByUUID(UxBuilderSchemaLock lock, String uuid) {
        UxBuilderTableReference table = getDataTableByUUID(lock, uuid);
        if (table == null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.TABLE_NOT_FOUND, uuid);
        }
        return table;
    }

    /**
     * Tables win over views: a view is looked up only when no table carries the uuid. A view found
     * this way has its columns resolved with solveViewsColumnsBestEffortUI against the given
     * schema definition before it is returned, while a table is returned as is.
     */
    public IOlapBuilderTabularDataDef getExistingDataTableOrViewByUUID(UxBuilderSchemaLock lock, IOlapBuilderSchemaDef schemaDef, String uuid) {
        UxBuilderTableReference table = getDataTableByUUID(lock, uuid);
        if (table == null) {
            IOlapBuilderDataViewDef view = getDataViewByUUID(lock, uuid);
            if (view == null) {
                throw new OlapBuilderErrorException(OlapBuilderErrorCode.TABLE_NOT_FOUND, uuid);
            }
            OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(true, schemaDef, view);
            return view;
        }
        return table.table;
    }

    /**
     * Name-based twin of the UUID lookup: tables are tried first across all data sources, then
     * views, and a view's columns are resolved before it is returned.
     */
    public IOlapBuilderTabularDataDef getExistingDataTableOrViewByName(UxBuilderSchemaLock lock, IOlapBuilderSchemaDef schemaDef, String name) {
        UxBuilderTableReference table = getDataTableByName(lock, name);
        if (table == null) {
            IOlapBuilderDataViewDef view = getDataViewByName(lock, name);
            if (view == null) {
                throw new OlapBuilderErrorException(OlapBuilderErrorCode.TABLE_NOT_FOUND, name);
            }
            OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(true, schemaDef, view);
            return view;
        }
        return table.table;
    }

    public UxBuilderTableReference getExistingDataTableByName(UxBuilderSchemaLock lock, String name) {
        UxBuilderTableReference table = getDataTableByName(lock, name);
        if (table == null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.TABLE_NOT_FOUND, name);
        }
        return table;
    }

    /**
     * Full scan of all tables in all data sources, with the last match winning, since the visitor
     * cannot stop the iteration.
     */
    public @Nullable UxBuilderTableReference getDataTableByUUID(UxBuilderSchemaLock lock, String uuid) {
        lock.assertForReadAccess(this);
        UxBuilderTableReference[] tables = new UxBuilderTableReference[1];
        forEachTable(lock, table -> {
            if (table.table.getId().equals(uuid)) {
                tables[0] = table;
            }
        });
        return tables[0];
    }

    /**
     * Compares only the table name, so when tables of the same name live in different data
     * sources, the one visited last wins, meaning the later data source in definition order.
     */
    public @Nullable UxBuilderTableReference getDataTableByName(UxBuilderSchemaLock lock, String name) {
        lock.assertForReadAccess(this);
        UxBuilderTableReference[] tables = new UxBuilderTableReference[1];
        forEachTable(lock, table -> {
            if (table.table.getName().equals(name)) {
                tables[0] = table;
            }
        });
        return tables[0];
    }

    /**
     * The target data source must exist and be an OlapBuilderBaseDataSource, since the cast fails
     * otherwise. Uniqueness is checked only inside that data source, so the same table name may
     * exist in another source, which is the case getTabularNames disambiguates.
     */
    public void insertDataTable(UxBuilderSchemaLock lock, String dataSourceName, IOlapBuilderDataTableDef table) {
        lock.assertForWriteAccess(this);
        IOlapBuilderDataSource existingDataSource = getExistingDataSource(lock, dataSourceName);
        OlapBuilderBaseDataSource existingDataSourceR = (OlapBuilderBaseDataSource) existingDataSource;
        if (existingDataSource.getTableByName(table.getName()) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATATABLE_NAME_DUPLICATED, table.getName());
        }
        existingDataSourceR.addTable(table);
    }

    /**
     * The table is found by data source and table name together, and the new name only has to be
     * unused within that same data source.
     */
    public UxBuilderTableReference renameDataTable(UxBuilderSchemaLock lock, UxBuilderTablePathName name, String newName) {
        lock.assertForWriteAccess(this);
        UxBuilderTableReference table = getDataTable(lock, name);
        if (table == null) {
            throw new RuntimeException("missing table [" + name + "]");
        }
        if (table.dataSource.getTableByName(newName) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATATABLE_NAME_DUPLICATED, newName);
        }
        table.table.setName(newName);
        return table;
    }

    /**
     * A path that matches no table is silently ignored, since doDeleteDataTable accepts null.
     */
    public void deleteDataTable(UxBuilderSchemaLock lock, UxBuilderTablePathName name) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        UxBuilderTableReference table = getDataTable(lock, name);
        doDeleteDataTable(lock, table);
    }

    /**
     * The usage helper works out which table ids nothing uses, and each is deleted in turn through
     * doDeleteDataTable. The return value counts only tables actually removed, so ids that no
     * longer resolve add nothing.
     */
    public int deleteDataTablesNotUsed(UxBuilderSchemaLock lock) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        int count = 0;
        UxBuilderTabularDataUsage usages = UxBuilderSchemaUsageHelper.getUsageAllTables(lock, this, null);
        for (String notUsed : usages.getNotUsed()) {
            UxBuilderTableReference table = getDataTableByUUID(lock, notUsed);
            count += doDeleteDataTable(lock, table);
        }
        return count;
    }

    /**
     * Returns 1 only when the table exists, its data source is an OlapBuilderBaseDataSource, and
     * removeTable reports a removal; otherwise 0. The constraint hook runs before the removal
     * attempt, and it runs even when the removal then does not happen.
     */
    private int doDeleteDataTable(UxBuilderSchemaLock lock, @Nullable UxBuilderTableReference table) {
        if (table != null) {
            UxBuilderSchemaConstraintHelper.onTableDeletion(lock, this, table.table);
            if (table.dataSource instanceof OlapBuilderBaseDataSource ds) {
                if (ds.removeTable(table.table)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    // Views

    public @Nullable IOlapBuilderDataViewDef getDataViewByName(UxBuilderSchemaLock lock, String name) {
        // Exact, case-sensitive name match over all views, with the last match winning.
        lock.assertForReadAccess(this);
        IOlapBuilderDataViewDef[] views = new IOlapBuilderDataViewDef[1];
        forEachView(lock, view -> {
            if (view.getName().equals(name)) {
                views[0] = view;
            }
        });
        return views[0];
    }

    /**
     * Same scan as getDataViewByName but on view ids.
     */
    public @Nullable IOlapBuilderDataViewDef getDataViewByUUID(UxBuilderSchemaLock lock, String uuid) {
        lock.assertForReadAccess(this);
        IOlapBuilderDataViewDef[] views =  new IOlapBuilderDataViewDef[1];
        forEachView(lock, view -> {
            if (view.getId().equals(uuid)) {
                views[0] = view;
            }
        });
        return views[0];
    }

    /**
     * Name uniqueness is enforced among views only, so a view may share its name with a table,
     * which is why tabularNameUsage counts both kinds.
     */
    public void insertDataView(UxBuilderSchemaLock lock, IOlapBuilderDataViewDef view) {
        lock.assertForWriteAccess(this);
        if (definition.getView(view.getName()) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATA_VIEW_NAME_DUPLICATED, view.getName());
        }
        definition.addDataView(view);
    }

    /**
     * Missing views raise a plain RuntimeException rather than the builder error types used for
     * duplicates.
     */
    public IOlapBuilderDataViewDef renameDataView(UxBuilderSchemaLock lock, String name, String newName) {
        lock.assertForWriteAccess(this);
        IOlapBuilderDataViewDef view = getDataViewByName(lock, name);
        if (view == null) {
            throw new RuntimeException("missing view [" + name +"]");
        }
        if (definition.getView(newName) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DATA_VIEW_NAME_DUPLICATED, newName);
        }
        view.setName(newName);
        return view;
    }

    /**
     * Unknown names are ignored, since doDeleteDataView returns 0 for null.
     */
    public void deleteDataView(UxBuilderSchemaLock lock, String name) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        IOlapBuilderDataViewDef view = getDataViewByName(lock, name);
        doDeleteDataView(lock, view);
    }

    /**
     * Mirrors deleteDataTablesNotUsed for views: unused view ids from the usage helper are deleted
     * one by one, and only real removals are counted.
     */
    public int deleteDataViewsNotUsed(UxBuilderSchemaLock lock) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        int count = 0;
        UxBuilderTabularDataUsage usages = UxBuilderSchemaUsageHelper.getUsageAllViews(lock, this, null);
        for (String notUsed : usages.getNotUsed()) {
            IOlapBuilderDataViewDef view = getDataViewByUUID(lock, notUsed);
            count += doDeleteDataView(lock, view);
        }
        return count;
    }

    /**
     * Runs the view constraint hook first and then counts 1 only when the definition reports the
     * view as removed.
     */
    private int doDeleteDataView(UxBuilderSchemaLock lock, @Nullable IOlapBuilderDataViewDef view) {
        if (view != null) {
            UxBuilderSchemaConstraintHelper.onViewDeletion(lock, this, view);
            if (definition.removeDataView(view)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * A null uuid returns null before any lock check, and a blank one returns null after it.
     * Tables are searched first and views only when no table matched, so if a table and a view
     * shared an id, the table would be returned.
     */
    public @Nullable IOlapBuilderTabularDataDef getTabularData(UxBuilderSchemaLock lock, @Nullable String uuid) {
        if (uuid == null) {
            return null;
        }
        lock.assertForReadAccess(this);
        if (CdStringUtils.isNullOrBlank(uuid)) {
            return null;
        }
        IOlapBuilderTabularDataDef[] data = new IOlapBuilderTabularDataDef[1];
        forEachTable(lock, table -> {
            if (uuid.equals(table.getTableId())) {
                data[0] = table.table;
            }
        });
        if (data[0] != null) {
            return data[0];
        }
        forEachView(lock, view -> {
            if (uuid.equals(view.getId())) {
                data[0] = view;
            }
        });
        return data[0];
    }

    /**
     * Exchanges ids between two tabular definitions, so anything that refers to them by id now
     * resolves to the other object. For example, if fromTable has id "A" and toTable has "B",
     * afterwards fromTable has "B" and toTable has "A". The same object, by equals, is left
     * untouched.
     */
    public void switchTabularDataUsage(UxBuilderSchemaLock lock, IOlapBuilderTabularDataDef fromTable, IOlapBuilderTabularDataDef toTable) {
        lock.assertForWriteAccess(this);
        // Swap Id.
        if (fromTable.equals(toTable)) return;
        String fromId = fromTable.getId();
        String toId = toTable.getId();
        fromTable.setId(toId);
        toTable.setId(fromId);
        // Fix id-collision: !!! do not undo applying new-id, but udo only ids-collisions !!!
        if (toTable instanceof OlapBuilderBaseDataView toV) toV.undoSwitchTableIfColliding(toId);
        // Each view is handed the id it held before the swap: toTable gets "B" and fromTable gets
        // "A" in the example above.
        if (fromTable instanceof OlapBuilderBaseDataView fromV) fromV.undoSwitchTableIfColliding(fromId);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public UxExtraNavigationTree getSemanticLayerExtraNavigation(UxQueryContext context, UxBuilderSchemaLock lock, UxSchemaId schemaId, UxLazyTreeKind navTreeKind, String navTreeUUID, UxExtraNavigationUseCaseSetup action) {
        OlapLoggers.UX_REQUEST.debug("[UX] schema.getSemanticLayerExtraNavigation( "+this.getName()+" ) started");
        lock.assertForReadAccess(this);
        UxBabylonService babylon = context.getUxBabylonService();
        List<UxExtraNavigationNode> nodes = new ArrayList<>();
        List<IOlapBuilderDimensionDef> dimensions = new ArrayList<>(this.definition.getDimensions());
        Comparator<String> comparator = OlapSchema.getNameComparator(context.getUxBabylonService().getLocale());
        dimensions.sort((o1, o2) -> {
            String n1 = o1.getName() != null ? o1.getName() : "";
            String n2 = o2.getName() != null ? o2.getName() : "";
            return comparator.compare(n1, n2);
        });
        for (IOlapBuilderDimensionDef dimension : dimensions) {
            List<UxExtraNavigationNode> hierarchyNodes = new ArrayList<>();
            // Statistical dimensions still get a dimension node, but with no hierarchy children.
            if (!(dimension instanceof OlapBuilderStatisticalDimension)) {
                List<IOlapBuilderHierarchyDef> hierarchies = dimension.getHierarchies();
                Comparator<String> comparator1 = OlapSchema.getNameComparator(context.getUxBabylonService().getLocale());
                // The default hierarchy is placed first, and the remaining hierarchies follow in
                // locale-aware name order, with null names treated as "".
                hierarchies.sort((o1, o2) -> {
                    //default is on top of list
                    if (o1.isDefault()) {
                        return -1;
                    }
                    if (o2.isDefault()) {
                        return +1;
                    }
                    String n1 = o1.getName() != null ? o1.getName() : "";
                    String n2 = o2.getName() != null ? o2.getName() : "";
                    return comparator1.compare(n1, n2);
                });
                for (IOlapBuilderHierarchyDef hierarchy : hierarchies) {
                    List<UxExtraNavigationNode> levelNodes = new ArrayList<>();
                    List<? extends IOlapBuilderBaseHierarchyLevelDef> levels = hierarchy.getLevelsForUX();
                    // A hierarchy with no levels for the UX still gets a node, with an empty child
                    // list.
                    if (levels != null) {
                        for (IOlapBuilderBaseHierarchyLevelDef level : levels) {
                            UxUseCase levelUC = action.setup(dimension, hierarchy, level);
                            String levelTooltip = level.getTooltipForLevel();
                            // Level nodes are leaves with an empty child list, and their id comes
                            // from the dimension, hierarchy and level unique name.
                            levelNodes.add(new UxExtraNavigationNode(UxExtraNavigationNodeId.create(UxBuilderLevelUniqueName.create(dimension, hierarchy, level)), level.getName(), levelTooltip, UxSchemaBrowsingNodeType.Level, levelUC, Collections.emptyList()));
                        }
                    }
                    UxUseCase hierarchyUC = action.setup(dimension, hierarchy);
                    String hierarchyTooltip = null;
                    hierarchyNodes.add(new UxExtraNavigationNode(UxExtraNavigationNodeId.create(UxBuilderHierarchyUniqueName.create(dimension, hierarchy)), hierarchy.getName(), hierarchyTooltip, UxSchemaBrowsingNodeType.Hierarchy, hierarchyUC, levelNodes));
                }
            }
            UxUseCase dimensionUC = action.setup(dimension);
            UxBuilderTableReference dimTable = getDataTableByUUID(lock, dimension.getDataTableId());
            // The tooltip joins the dimension name, the translated simple class name of the
            // dimension and, when its data table id resolves to a table, that table name; for a
            // dimension "Time" over table "dates" this reads "Time - <translated type> (table:
            // 'dates' )".
            String dimensionTooltip = dimension.getName() + " - " + babylon.translate(dimension.getClass().getSimpleName()) + (dimTable == null ? "" : " (table: '" + dimTable.getTableName() + "' )");
            nodes.add(new UxExtraNavigationNode(UxExtraNavigationNodeId.create(UxBuilderDimensionUniqueName.create(dimension)), dimension.getName(), dimensionTooltip, UxSchemaBrowsingNodeType.Dimension, dimensionUC, hierarchyNodes));
        }
        List<UxAction> multiSelectionActions = UxSemanticLayerQueryMeta.createMultiSelectionActions(context, schemaId);
        OlapLoggers.UX_REQUEST.debug("[UX] schema.getSemanticLayerExtraNavigation( "+this.getName()+" ) done");
        return new UxExtraNavigationTree(null, navTreeKind, navTreeUUID, null, nodes, multiSelectionActions);
    }

    /**
     * Builds the measures navigation tree, with cubes containing measure groups and measure groups
     * containing measures. Cubes and each cube's measure groups are sorted on copies by the
     * locale-aware name comparator, with null names as "", while measures keep the order
     * getMeasures returns. None of these nodes has a tooltip.
     */
    public UxExtraNavigationTree getMeasuresExtraNavigation(UxQueryContext context, UxBuilderSchemaLock lock, UxSchemaId schemaId, UxLazyTreeKind navTreeKind, String navTreeUUID, UxExtraNavigationUseCaseSetup action) {
        OlapLoggers.UX_REQUEST.debug("[UX] schema.getMeasuresExtraNavigation( "+this.getName()+" ) started");
        lock.assertForReadAccess(this);
        List<UxExtraNavigationNode> nodes = new ArrayList<>();
        List<IOlapBuilderCubeDef> cubes = new ArrayList<>(this.definition.getCubes());
        Comparator<String> comparator = OlapSchema.getNameComparator(context.getUxBabylonService().getLocale());
        cubes.sort((o1, o2) -> {
            String n1 = o1.getName() != null ? o1.getName() : "";
            String n2 = o2.getName() != null ? o2.getName() : "";
            return comparator.compare(n1, n2);
        });
        for (IOlapBuilderCubeDef cube : cubes) {
            List<UxExtraNavigationNode> measureGroupsNodes = new ArrayList<>();
            List<IOlapBuilderBaseFactsDef> measureGroups = new ArrayList<>(cube.getFacts());
            Comparator<String> comparator1 = OlapSchema.getNameComparator(context.getUxBabylonService().getLocale());
            measureGroups.sort((o1, o2) -> {
                String n1 = o1.getName() != null ? o1.getName() : "";
                String n2 = o2.getName() != null ? o2.getName() : "";
                return comparator1.compare(n1, n2);
            });
            for (IOlapBuilderBaseFactsDef measureGroup : measureGroups) {
                List<UxExtraNavigationNode> measureNodes = new ArrayList<>();
                List<IOlapBuilderMeasureDef> measures = measureGroup.getMeasures();
                // A measure group with a null measure list still appears, with no children.
                if (measures != null) {
                    for (IOlapBuilderMeasureDef measure : measures) {
                        UxUseCase measureUC = action.setup(cube, measureGroup, measure);
                        measureNodes.add(new UxExtraNavigationNode(UxExtraNavigationNodeId.create(UxBuilderMeasureUniqueName.create(cube, measureGroup, measure)), measure.getName(), null, UxSchemaBrowsingNodeType.Measure, measureUC, Collections.emptyList()));
                    }
                }
                UxUseCase measureGroupUC = action.setup(cube, measureGroup);
                measureGroupsNodes.add(new UxExtraNavigationNode(UxExtraNavigationNodeId.create(UxBuilderMeasureGroupUniqueName.create(cube, measureGroup)), measureGroup.getName(), null, UxSchemaBrowsingNodeType.MeasureGroup, measureGroupUC, measureNodes));
            }
            UxUseCase cubeUC = action.setup(cube);
            nodes.add(new UxExtraNavigationNode(UxExtraNavigationNodeId.create(UxBuilderCubeUniqueName.create(cube)), cube.getName(), null, UxSchemaBrowsingNodeType.Cube, cubeUC, measureGroupsNodes));
        }
        List<UxAction> multiSelectionActions = UxMeasuresQueryMeta.createMultiSelectionActions(context, schemaId);
        OlapLoggers.UX_REQUEST.debug("[UX] schema.getMeasuresExtraNavigation( "+this.getName()+" ) done");
        return new UxExtraNavigationTree(null, navTreeKind, navTreeUUID, null, nodes, multiSelectionActions);
    }

    /**
     * Deletes a mixed list of entities in list order, choosing the action by the type string;
     * unknown types are skipped. Entities that no longer resolve are skipped rather than reported,
     * so deleting a dimension and then one of its hierarchies simply finds nothing for the
     * hierarchy.
     */
    public void deleteEntities(
        UxBuilderSchemaLock lock,
        UxBuilderUseCaseName useCase,
        List<UxBuilderEntityUniqueName> names
    ) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        for (UxBuilderEntityUniqueName name : names) {
            switch (name.type) {
                case "Dimension" -> {
                    // Dimension deletion runs the same constraint hook as deleteDimension before
                    // removing it.
                    IOlapBuilderDimensionDef dimension = getDimensionByUUID(lock, name.uuid);
                    if (dimension != null) {
                        UxBuilderSchemaConstraintHelper.onDimensionDeletion(lock, this, dimension);
                        definition.removeDimension(dimension);
                    }
                }
                case "Hierarchy" -> {
                    UxBuilderHierarchyReference hierarchy = getHierarchyByUUID(lock, name.uuid);
                    // The owning dimension must be an OlapBuilderBaseDimension for the cast to
                    // succeed.
                    if (hierarchy != null) {
                        ((OlapBuilderBaseDimension) hierarchy.dimension).removeHierarchy(hierarchy.hierarchy);
                    }
                }
                case "Level" -> {
                    UxBuilderLevelReference level = getLevelByUUID(lock, name.uuid);
                    if (level != null) {
                        level.hierarchy.removeLevelForUX(level.level);
                    }
                }
                case "Cube" -> {
                    IOlapBuilderCubeDef cube = getCubeByUUID(lock, name.uuid);
                    if (cube != null) {
                        definition.removeCube(cube);
                    }
                }
                case "MeasureGroup" -> {
                    UxBuilderMeasureGroupReference measureGroup = getMeasureGroupByUUID(lock, name.uuid);
                    if (measureGroup != null && measureGroup.cube instanceof OlapBuilderCube cubeB) {
                        cubeB.removeFacts(measureGroup.measureGroup);
                    }
                }
                case "Measure" -> {
                    UxBuilderMeasureReference measure = getMeasureByUUID(lock, name.uuid);
                    if (measure != null) {
                        measure.measureGroup.removeMeasureForUX(measure.measure);
                    }
                }
                case "DataTables" -> {
                    UxBuilderTableReference table = getDataTableByUUID(lock, name.uuid);
                    if (table != null) {
                        // Rebuilds the data source and table path from the found reference so that
                        // deleteDataTable can look it up by name and run its constraint hook.
                        deleteDataTable(lock, UxBuilderTablePathName.create(table.dataSource, table.table));
                    }
                }
                case "DataViews" -> {
                    IOlapBuilderDataViewDef<?> view = getDataViewByUUID(lock, name.uuid);
                    if (view != null) {
                        // Deletes by the view's current name through deleteDataView, which runs
                        // the view constraint hook.
                        deleteDataView(lock, view.getName());
                    }
                }
                case "Perspectives" -> {
                    // The value carried in uuid is handed to deletePerspective, which resolves it
                    // with getPerspective and ignores it when nothing matches.
                    deletePerspective(lock, name.uuid);
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    public boolean hasDimension(UxBuilderSchemaLock lock, String name) {
        lock.assertForReadAccess(this);
        // Existence is decided by definition.hasDimension on the given name.
        return definition.hasDimension(name);
    }

    /**
     * A missing dimension becomes BUILDER_MODEL_NOT_FOUND labelled "dimension", with the unique
     * name as text.
     */
    public IOlapBuilderDimensionDef getExistingDimension(UxBuilderSchemaLock lock, UxBuilderDimensionUniqueName name) throws UxBuilderSchemaServiceException {
        lock.assertForReadAccess(this);
        IOlapBuilderDimensionDef dimension = getDimension(lock, name);
        if (dimension == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "dimension", name.asString()));
        }
        return dimension;
    }

    public @Nullable IOlapBuilderDimensionDef getDimension(UxBuilderSchemaLock lock, UxBuilderDimensionUniqueName name) {
        // Unique names are turned into their UUID form, and the lookup is by id, not by display
        // name.
        return getDimensionByUUID(lock, name.asUUID());
    }

    public @Nullable IOlapBuilderDimensionDef getDimensionByUUID(UxBuilderSchemaLock lock, String uuid) {
        lock.assertForReadAccess(this);
        return definition.getDimensionByUUID(uuid);
    }

    public @Nullable IOlapBuilderDimensionDef getDimensionByName(UxBuilderSchemaLock lock, String name) {
        lock.assertForReadAccess(this);
        return definition.getDimensionByName(name);
    }

    /**
     * The dimension must exist, which raises a not-found error, and the new name must be free
     * schema-wide according to hasDimension before the rename happens in place.
     */
    public IOlapBuilderDimensionDef renameDimension(UxBuilderSchemaLock lock, UxBuilderDimensionUniqueName name, String newName) {
        lock.assertForWriteAccess(this);
        IOlapBuilderDimensionDef dimension = getExistingDimension(lock, name);
        if (definition.hasDimension(newName)) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DIMENSION_DUPLICATED, newName);
        }
        dimension.setName(newName);
        return dimension;
    }

    /**
     * The constraint hook runs while the dimension is still in the definition, then the dimension
     * is removed. getExistingDimension throws when it is missing, so the null branch is never
     * taken with a missing dimension.
     */
    public void deleteDimension(UxBuilderSchemaLock lock, UxBuilderDimensionUniqueName name) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        IOlapBuilderDimensionDef dimension = getExistingDimension(lock, name);
        if (dimension != null) {
            UxBuilderSchemaConstraintHelper.onDimensionDeletion(lock, this, dimension);
            definition.removeDimension(dimension);
        }
    }

    /**
     * Rejects a dimension whose name the schema already has, with DIMENSION_DUPLICATED.
     */
    public void insertDimension(UxBuilderSchemaLock lock, IOlapBuilderDimensionDef dimension) {
        lock.assertForWriteAccess(this);
        if (definition.hasDimension(dimension.getName())) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.DIMENSION_DUPLICATED, dimension.getName());
        }
        definition.addDimension(dimension);
    }

    /**
     * Checks every dimension against the current schema before adding any, so if any name is
     * already taken, nothing from the list is added.
     */
    public void insertDimensions(UxBuilderSchemaLock lock, List<IOlapBuilderDimensionDef> dimensions) {
        lock.assertForWriteAccess(this);
        for (IOlapBuilderDimensionDef dimension : dimensions) {
            if (definition.hasDimension(dimension.getName())) {
                throw new OlapBuilderErrorException(OlapBuilderErrorCode.DIMENSION_DUPLICATED, dimension.getName());
            }
        }
        for (IOlapBuilderDimensionDef dimension : dimensions) {
            definition.addDimension(dimension);
        }
    }


    // Hierarchy

    public UxBuilderHierarchyReference getExistingHierarchy(UxBuilderSchemaLock lock, UxBuilderHierarchyUniqueName name) throws UxBuilderSchemaServiceException {
        // A missing hierarchy becomes BUILDER_MODEL_NOT_FOUND labelled "hierarchy".
        lock.assertForReadAccess(this);
        UxBuilderHierarchyReference hierarchy = getHierarchy(lock, name);
        if (hierarchy == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "hierarchy", name.toString()));

        }
        return hierarchy;
    }

    public @Nullable UxBuilderHierarchyReference getHierarchy(UxBuilderSchemaLock lock, UxBuilderHierarchyUniqueName name) {
        return getHierarchyByUUID(lock, name.asUUID());
    }

    /**
     * Asks each dimension in turn and returns the first match, paired with its dimension so
     * callers can edit or remove the hierarchy through its owner.
     */
    public @Nullable UxBuilderHierarchyReference getHierarchyByUUID(UxBuilderSchemaLock lock, String uuid) {
        lock.assertForReadAccess(this);
        for (IOlapBuilderDimensionDef dimension : definition.getDimensions()) {
            IOlapBuilderHierarchyDef hierarchy = dimension.getHierarchyByUUID(uuid);
            if (hierarchy != null) {
                return new UxBuilderHierarchyReference(dimension, hierarchy);
            }
        }
        return null;
    }

    /**
     * The new name only has to be unique among the hierarchies of the same dimension.
     */
    public UxBuilderHierarchyReference renameHierarchy(UxBuilderSchemaLock lock, UxBuilderHierarchyUniqueName name, String newName) {
        lock.assertForWriteAccess(this);
        UxBuilderHierarchyReference hierarchy = getExistingHierarchy(lock, name);
        if (hierarchy.dimension.getHierarchy(newName) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.HIERARCHY_NAME_DUPLICATED, newName);
        }
        hierarchy.hierarchy.setName(newName);
        return hierarchy;
    }

    /**
     * Removes the hierarchy from its dimension, which must be an OlapBuilderBaseDimension; unlike
     * deleteDimension, no constraint hook is called.
     */
    public void deleteHierarchy(UxBuilderSchemaLock lock, UxBuilderHierarchyUniqueName name) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        UxBuilderHierarchyReference hierarchy = getExistingHierarchy(lock, name);
        // Delete hierarchy
        ((OlapBuilderBaseDimension) hierarchy.dimension).removeHierarchy(hierarchy.hierarchy);
    }

    // Level

    public UxBuilderLevelReference getExistingLevel(UxBuilderSchemaLock lock, UxBuilderLevelUniqueName name) throws UxBuilderSchemaServiceException {
        // A missing level becomes BUILDER_MODEL_NOT_FOUND labelled "level".
        lock.assertForReadAccess(this);
        UxBuilderLevelReference level = getLevel(lock, name);
        if (level == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "level", name.toString()));
        }
        return level;
    }

    public @Nullable UxBuilderLevelReference getLevel(UxBuilderSchemaLock lock, UxBuilderLevelUniqueName name) {
        return getLevelByUUID(lock, name.asUUID());
    }

    /**
     * Walks all dimensions and their hierarchies, skipping null hierarchy lists, and returns the
     * first level whose UUID matches, together with its dimension and hierarchy.
     */
    public @Nullable UxBuilderLevelReference getLevelByUUID(UxBuilderSchemaLock lock, String uuid) {
        lock.assertForReadAccess(this);
        for (IOlapBuilderDimensionDef dimension : definition.getDimensions()) {
            List<IOlapBuilderHierarchyDef> hierarchies = dimension.getHierarchies();
            if (hierarchies != null) {
                for (IOlapBuilderHierarchyDef hierarchy : hierarchies) {
                    IOlapBuilderBaseHierarchyLevelDef level = hierarchy.getLevelByUUIDForUX(uuid);
                    if (level != null) {
                        return new UxBuilderLevelReference(dimension, hierarchy, level);
                    }
                }
            }
        }
        return null;
    }

    /**
     * The level must exist; moving it is left entirely to its hierarchy.
     */
    public void moveLevelUp(UxBuilderSchemaLock lock, UxBuilderLevelUniqueName name) {
        lock.assertForWriteAccess(this);
        UxBuilderLevelReference level = getExistingLevel(lock, name);
        level.hierarchy.moveLevelUp(level.level);
    }

    public void moveLevelDown(UxBuilderSchemaLock lock, UxBuilderLevelUniqueName name) {
        lock.assertForWriteAccess(this);
        UxBuilderLevelReference level = getExistingLevel(lock, name);
        level.hierarchy.moveLevelDown(level.level);
    }

    /**
     * Uniqueness is checked only within the level's own hierarchy, through getLevelForUX.
     */
    public UxBuilderLevelReference renameLevel(UxBuilderSchemaLock lock, UxBuilderLevelUniqueName name, String newName) {
        lock.assertForWriteAccess(this);
        UxBuilderLevelReference level = getExistingLevel(lock, name);
        if (level.hierarchy.getLevelForUX(newName) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.LEVEL_NAME_DUPLICATED, newName);
        }
        level.level.setName(newName);
        return level;
    }

    /**
     * The level must exist, which raises a not-found error, and is then removed from its hierarchy
     * with no constraint hook.
     */
    public void deleteLevel(UxBuilderSchemaLock lock, UxBuilderLevelUniqueName name) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        // Delete level
        UxBuilderLevelReference level = getExistingLevel(lock, name);
        level.hierarchy.removeLevelForUX(level.level);
    }

    /**
     * Returns a Set, so duplicate cube names collapse and no order is kept.
     */
    public Set<String> getCubeNames(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        List<IOlapBuilderCubeDef> cubes = definition.getCubes();
        return cubes.stream().map(IOlapBuilderCubeDef::getName).collect(Collectors.toSet());
    }

    /**
     * Returns the first cube in definition order, or null when there are no cubes.
     */
    public @Nullable String getFirstCubeName(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        List<IOlapBuilderCubeDef> cubes = definition.getCubes();
        if (cubes.size() > 0) {
            return cubes.get(0).getName();
        }
        return null;
    }

    /**
     * Sorted copy ignoring case; the definition's cube order is unchanged.
     */
    public List<IOlapBuilderCubeDef> getSortedCubes(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        List<IOlapBuilderCubeDef> cubes = new ArrayList<>(definition.getCubes());
        cubes.sort((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        return cubes;
    }

    // Cube

    public IOlapBuilderCubeDef getExistingCube(UxBuilderSchemaLock lock, UxBuilderCubeUniqueName name) throws UxBuilderSchemaServiceException {
        // A missing cube becomes BUILDER_MODEL_NOT_FOUND labelled "cube".
        lock.assertForReadAccess(this);
        IOlapBuilderCubeDef cube = getCube(lock, name);
        if (cube == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "cube", name.asString()));
        }
        return cube;
    }

    public @Nullable IOlapBuilderCubeDef getCube(UxBuilderSchemaLock lock, UxBuilderCubeUniqueName name) {
        return getCubeByUUID(lock, name.asUUID());
    }

    /**
     * Linear scan with the first id match winning; a null cube list yields null.
     */
    public @Nullable IOlapBuilderCubeDef getCubeByUUID(UxBuilderSchemaLock lock, String uuid) {
        lock.assertForReadAccess(this);
        List<IOlapBuilderCubeDef> cubes = definition.getCubes();
        if (cubes != null) {
            for (IOlapBuilderCubeDef cube : cubes) {
                if (cube.getId().equals(uuid)) {
                    return cube;
                }
            }
        }
        return null;
    }

    /**
     * Name-based variant: a missing cube raises the same not-found error with the plain name.
     */
    public IOlapBuilderCubeDef getExistingCubeByName(UxBuilderSchemaLock lock, String name) throws UxBuilderSchemaServiceException {
        lock.assertForReadAccess(this);
        IOlapBuilderCubeDef cube = getCubeByName(lock, name);
        if (cube == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "cube", name));
        }
        return cube;
    }
    public @Nullable IOlapBuilderCubeDef getCubeByName(UxBuilderSchemaLock lock, String name) {
        lock.assertForReadAccess(this);
        return definition.getCube(name);
    }

    /**
     * Rejects a cube whose name the definition already resolves, with CUBE_NAME_DUPLICATED.
     */
    public void insertCube(UxBuilderSchemaLock lock, IOlapBuilderCubeDef cube) {
        lock.assertForWriteAccess(this);
        if (definition.getCube(cube.getName()) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.CUBE_NAME_DUPLICATED, cube.getName());
        }
        definition.addCube(cube);
    }

    /**
     * Missing cubes raise a plain RuntimeException, and duplicates raise CUBE_NAME_DUPLICATED
     * before the name is changed in place.
     */
    public IOlapBuilderCubeDef renameCube(UxBuilderSchemaLock lock, UxBuilderCubeUniqueName name, String newName) {
        lock.assertForWriteAccess(this);
        IOlapBuilderCubeDef cube = getCube(lock, name);
        if (cube == null) {
            throw new RuntimeException("missing cube [" + name.asString() + "]");
        }
        if (definition.getCube(newName) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.CUBE_NAME_DUPLICATED, newName);
        }
        cube.setName(newName);
        return cube;
    }

    /**
     * A cube that does not resolve is ignored, and no constraint hook runs before removal.
     */
    public void deleteCube(UxBuilderSchemaLock lock, UxBuilderCubeUniqueName name) {
        lock.assertForWriteAccess(this);
        IOlapBuilderCubeDef cube = getCube(lock, name);
        if (cube != null) {
            definition.removeCube(cube);
        }
    }

    // Facts

    public @Nullable UxBuilderMeasureGroupReference getMeasureGroup(UxBuilderSchemaLock lock, UxBuilderMeasureGroupUniqueName name) {
        return getMeasureGroupByUUID(lock, name.asUUID());
    }

    /**
     * Scans every cube's facts, skipping null lists, and returns the first facts definition whose
     * UUID matches, together with its cube.
     */
    public @Nullable UxBuilderMeasureGroupReference getMeasureGroupByUUID(UxBuilderSchemaLock lock, String uuid) {
        lock.assertForReadAccess(this);
        List<IOlapBuilderCubeDef> cubes = definition.getCubes();
        if (cubes != null) {
            for (IOlapBuilderCubeDef cube : cubes) {
                List<IOlapBuilderBaseFactsDef> facts = cube.getFacts();
                if (facts != null) {
                    for (IOlapBuilderBaseFactsDef fact : facts) {
                        if (fact.getUUID().equals(uuid)) {
                            return new UxBuilderMeasureGroupReference(cube, fact);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * A missing measure group becomes BUILDER_MODEL_NOT_FOUND labelled "measure group".
     */
    public UxBuilderMeasureGroupReference getExistingMeasureGroup(UxBuilderSchemaLock lock, UxBuilderMeasureGroupUniqueName name) throws UxBuilderSchemaServiceException {
        lock.assertForReadAccess(this);
        var measureGroup = getMeasureGroup(lock, name);
        if (measureGroup == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "measure group", name.toString()));
        }
        return measureGroup;
    }

    /**
     * The owning cube must be an OlapBuilderCube, and the new name must be unused among that
     * cube's facts; the name is then set on the measure group in place.
     */
    public UxBuilderMeasureGroupReference renameMeasureGroup(UxBuilderSchemaLock lock, UxBuilderMeasureGroupUniqueName name, String newName) {
        lock.assertForWriteAccess(this);
        UxBuilderMeasureGroupReference measureGroup = getMeasureGroup(lock, name);
        if (measureGroup == null) {
            throw new RuntimeException("missing measure group [" + name + "]");
        }
        OlapBuilderCube cubeR = (OlapBuilderCube) measureGroup.cube;
        if (cubeR.getFacts(newName) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.FACTS_NAME_DUPLICATED, newName);
        }
        measureGroup.measureGroup.setMeasureGroupName(newName);
        return measureGroup;
    }

    /**
     * Validates every incoming facts definition first and applies changes only after all of them
     * pass, so a bad entry leaves the schema unchanged. Each must have a non-blank name and data
     * table id and at least one measure. A measure group that already exists in the target cube
     * must be built on the same data id: for example, "Orders" on T1 in cube "Sales" accepts
     * another "Orders" on T1 but rejects one on T2 with CUBE_FACT_MEASURE_GROUP_DUPLICATED.
     */
    public void insertMeasureGroups(UxBuilderSchemaLock lock, List<OlapBuilderFacts> facts) {
        lock.assertForWriteAccess(this);
        for (OlapBuilderFacts fact : facts) {

            if (CdStringUtils.isNullOrBlank(fact.getName())) {
                throw new OlapBuilderErrorException(OlapBuilderErrorCode.FIELD_IS_EMPTY, "Facts-Name:" + fact.getName());
            }
            if (CdStringUtils.isNullOrBlank(fact.getDataTableId())) {
                throw new OlapBuilderErrorException(OlapBuilderErrorCode.FIELD_IS_EMPTY, "Facts-TableId :" + fact.getName());
            }
            if (fact.getMeasures().isEmpty()) {
                throw new OlapBuilderErrorException(OlapBuilderErrorCode.CUBE_FACT_MEASURE_MANDATORY, fact.getName());
            }

            // Cube resolution goes through getCubeDef, so a blank cube name targets the first
            // existing cube, in both this pass and the apply pass.
            IOlapBuilderCubeDef cube = getCubeDef(fact.getCubeName());
            if (cube != null) {
                IOlapBuilderBaseFactsDef fct = cube.getFacts(fact.getMeasureGroupName());
                if (fct != null) {
                    if (!fct.getDataView().getId().equals(fact.getDataTableId())) {
                        throw new OlapBuilderErrorException(OlapBuilderErrorCode.CUBE_FACT_MEASURE_GROUP_DUPLICATED, fact.getName());
                    }
                }
            }
        }

        for (OlapBuilderFacts<?> fact : facts) {
            String cubeName = fact.getCubeName();
            IOlapBuilderCubeDef cube = getCubeDef(cubeName);
            // No matching cube, and for a blank name no cube at all, so a new cube is created from
            // this facts definition; it is named "Cube" when no cube name was given.
            if (cube == null) {
                if (CdStringUtils.isNullOrBlank(cubeName)) {
                    cube = new OlapBuilderCube("Cube", fact);
                } else {
                    cube = new OlapBuilderCube(cubeName, fact);
                }
                definition.addCube(cube);
            } else {
                // An existing measure group with this name absorbs the incoming measures through
                // addOrUpdateMeasureForUx instead of a second group being added; otherwise the
                // facts definition is added to the cube.
                IOlapBuilderBaseFactsDef existingFacts = cube.getFacts(fact.getMeasureGroupName());
                if (existingFacts == null) {
                    cube.addFact(fact);
                } else {
                    // If measure group with given name already exists we just add measures to the same cube
                    fact.getMeasures().forEach(existingFacts::addOrUpdateMeasureForUx);
                }
            }
        }
    }

    /**
     * Looks the cube up by exact name first; only when that yields nothing and the name is null or
     * blank does it fall back to the first cube in definition order, so an empty name in a schema
     * with cubes "Sales" and "Stock" resolves to "Sales".
     */
    private @Nullable IOlapBuilderCubeDef getCubeDef(@Nullable String cubeName) {
        IOlapBuilderCubeDef cube = definition.getCube(cubeName);
        if (cube == null && CdStringUtils.isNullOrBlank(cubeName)) {
            cube = CdCollections.first(definition.getCubes());
        }
        return cube;
    }

    /**
     * Adds the measure group to the cube named by the group itself, rejecting a duplicate group
     * name in that cube. When the cube does not exist, a new cube is created around the group and
     * inserted through insertCube, which repeats the write check and the cube-name check.
     */
    public UxBuilderMeasureGroupReference insertMeasureGroup(UxBuilderSchemaLock lock, IOlapBuilderBaseFactsDef measureGroup) {
        lock.assertForWriteAccess(this);
        String cubeName = measureGroup.getCubeName();
        IOlapBuilderCubeDef cube = getCubeByName(lock, cubeName);
        if (cube != null) {
            OlapBuilderCube cubeR = (OlapBuilderCube) cube;
            if (cubeR.getFacts(measureGroup.getMeasureGroupName()) != null) {
                throw new OlapBuilderErrorException(OlapBuilderErrorCode.FACTS_NAME_DUPLICATED, measureGroup.getMeasureGroupName());
            }
            cubeR.addFacts(measureGroup);
        } else {
            cube = new OlapBuilderCube(cubeName, measureGroup);
            insertCube(lock, cube);
        }
        return new UxBuilderMeasureGroupReference(cube, measureGroup);
    }

    /**
     * Moves a measure group from cubeName to newCubeName. Names equal ignoring case are treated as
     * no move, so "Sales" to "sales" returns null and changes nothing. The group must currently
     * belong to cubeName exactly, or BUILDER_MODEL_NAME_MISMATCH is raised.
     */
    public @Nullable UxBuilderMeasureGroupReference moveMeasureGroup(UxBuilderSchemaLock lock, UxBuilderMeasureGroupUniqueName name, String cubeName, String newCubeName) {
        lock.assertForWriteAccess(this);
        if (newCubeName.equalsIgnoreCase(cubeName)) {
            return null;
        }
        UxBuilderMeasureGroupReference measureGroup = getMeasureGroup(lock, name);
        if (measureGroup == null) {
            throw new RuntimeException("missing measure group [" + name + "]");
        }
        if (!measureGroup.getCubeName().equals(cubeName)) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NAME_MISMATCH, "measure group cube", measureGroup.getCubeName(), cubeName));
        }
        IOlapBuilderCubeDef fromCube = getCubeByName(lock, cubeName);
        if (fromCube == null) {
            throw new RuntimeException("missing cube [" + cubeName + "]");
        }
        IOlapBuilderCubeDef toCube = getCubeByName(lock, newCubeName);
        // A missing target cube is created around the group; otherwise the group is added to the
        // existing target. Removal from the source cube happens only after the group has been
        // placed in the target.
        if (toCube == null) {
            toCube = new OlapBuilderCube(newCubeName, measureGroup.measureGroup);
            insertCube(lock, toCube);
        } else {
            ((OlapBuilderCube) toCube).addFacts(measureGroup.measureGroup);
        }
        ((OlapBuilderCube) fromCube).removeFacts(measureGroup.measureGroup);
        return new UxBuilderMeasureGroupReference(toCube, measureGroup.measureGroup);
    }

    /**
     * Unknown names, and groups whose cube is not an OlapBuilderCube, are ignored silently.
     */
    public void deleteMeasureGroup(UxBuilderSchemaLock lock, UxBuilderMeasureGroupUniqueName name) {
        lock.assertForWriteAccess(this);
        // Delete measure group
        UxBuilderMeasureGroupReference measureGroup = getMeasureGroup(lock, name);
        if (measureGroup != null && measureGroup.cube instanceof OlapBuilderCube) {
            OlapBuilderCube cube = (OlapBuilderCube) measureGroup.cube;
            cube.removeFacts(measureGroup.measureGroup);
        }
    }

    // Measure

    public UxBuilderMeasureReference getExistingMeasure(UxBuilderSchemaLock lock, UxBuilderMeasureUniqueName name) throws UxBuilderSchemaServiceException {
        // A missing measure becomes BUILDER_MODEL_NOT_FOUND labelled "measure".
        lock.assertForReadAccess(this);
        UxBuilderMeasureReference measure = getMeasure(lock, name);
        if (measure == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "measure", name.toString()));
        }
        return measure;
    }

    public @Nullable UxBuilderMeasureReference getMeasure(UxBuilderSchemaLock lock, UxBuilderMeasureUniqueName name) {
        return getMeasureByUUID(lock, name.asUUID());
    }

    /**
     * Searches the defined measures of every facts definition in every cube and returns the first
     * UUID match, together with its cube and measure group.
     */
    public @Nullable UxBuilderMeasureReference getMeasureByUUID(UxBuilderSchemaLock lock, String uuid) {
        lock.assertForReadAccess(this);
        List<IOlapBuilderCubeDef> cubes = definition.getCubes();
        if (cubes != null) {
            for (IOlapBuilderCubeDef cube : cubes) {
                List<IOlapBuilderBaseFactsDef> facts = cube.getFacts();
                if (facts != null) {
                    for (IOlapBuilderBaseFactsDef fact : facts) {
                        IOlapBuilderMeasureDef measure = fact.getDefinedMeasureByUUID(uuid);
                        if (measure != null) {
                            return new UxBuilderMeasureReference(cube, fact, measure);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * The new name only has to be free within the same measure group, and a match that is the
     * measure itself is allowed, so renaming "Amount" to "Amount" succeeds instead of raising
     * CUBE_MEASURE_NAME_DUPLICATED.
     */
    public UxBuilderMeasureReference renameMeasure(UxBuilderSchemaLock lock, UxBuilderMeasureUniqueName name, String newName) {
        lock.assertForWriteAccess(this);
        UxBuilderMeasureReference existingMeasureRef = getExistingMeasure(lock, name);
        IOlapBuilderMeasureDef existingMeasure = existingMeasureRef.measure;
        IOlapBuilderMeasureDef measureWithNewName = existingMeasureRef.measureGroup.getDefinedMeasure(newName);
        if (measureWithNewName != null && !measureWithNewName.equals(existingMeasure)) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.CUBE_MEASURE_NAME_DUPLICATED, newName);
        }
        existingMeasure.setName(newName);
        return existingMeasureRef;
    }

    /**
     * The measure must exist, and it is removed from its measure group with no constraint hook.
     */
    public void deleteMeasure(UxBuilderSchemaLock lock, UxBuilderMeasureUniqueName name) throws UxBuilderSchemaServiceException {
        lock.assertForWriteAccess(this);
        UxBuilderMeasureReference measure = getExistingMeasure(lock, name);
        measure.measureGroup.removeMeasureForUX(measure.measure);
    }

    // Perspectives

    public List<IOlapBuilderPerspectiveDef> getSortedPerspectives(UxBuilderSchemaLock lock) {
        // Sorted copy ignoring case; the definition's list order is untouched.
        lock.assertForReadAccess(this);
        List<IOlapBuilderPerspectiveDef> perspectives = new ArrayList<>(definition.getPerspectives());
        perspectives.sort((o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
        return perspectives;
    }


    public Set<String> getDimensionNames(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        // Set of dimension names, so duplicates collapse and no order is kept.
        return definition.getDimensions().stream().map(IOlapBuilderNamedDef::getName).collect(Collectors.toSet());
    }

    public @Nullable IOlapBuilderPerspectiveDef getPerspective(UxBuilderSchemaLock lock, String name) {
        lock.assertForReadAccess(this);
        return definition.getPerspective(name);
    }

    /**
     * Rejects a perspective whose name the definition already resolves, with
     * PERSPECTIVE_NAME_DUPLICATED.
     */
    public void insertPerspective(UxBuilderSchemaLock lock, IOlapBuilderPerspectiveDef perspective) {
        lock.assertForWriteAccess(this);
        if (definition.getPerspective(perspective.getName()) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.PERSPECTIVE_NAME_DUPLICATED, perspective.getName());
        }
        definition.addPerspective(perspective);
    }

    /**
     * Missing perspectives raise a plain RuntimeException, and a taken new name raises
     * PERSPECTIVE_NAME_DUPLICATED before the rename happens in place.
     */
    public IOlapBuilderPerspectiveDef renamePerspective(UxBuilderSchemaLock lock, String name, String newName) {
        lock.assertForWriteAccess(this);
        IOlapBuilderPerspectiveDef perspective = getPerspective(lock, name);
        if (perspective == null) {
            throw new RuntimeException("missing perspective [" + name + "]");
        }
        if (definition.getPerspective(newName) != null) {
            throw new OlapBuilderErrorException(OlapBuilderErrorCode.PERSPECTIVE_NAME_DUPLICATED, newName);
        }
        perspective.setName(newName);
        return perspective;
    }

    /**
     * Unknown perspective names are ignored.
     */
    public void deletePerspective(UxBuilderSchemaLock lock, String name) {
        lock.assertForWriteAccess(this);
        IOlapBuilderPerspectiveDef perspective = getPerspective(lock, name);
        if (perspective != null) {
            definition.removePerspective(perspective);
        }
    }

    // Script

    public OlapBuilderScript getScript(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        return definition.getScript();
    }

    /**
     * The calcMeasuresMigrated flag is passed through to the definition unchanged.
     */
    public void setScript(UxBuilderSchemaLock lock, OlapBuilderScript script, boolean calcMeasuresMigrated) {
        lock.assertForWriteAccess(this);
        definition.setScript(script, calcMeasuresMigrated);
    }

    // Localization

    public IOlapBuilderLocalizationDef getLocalization(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        return definition.getLocalization();
    }

    public void setLocalization(UxBuilderSchemaLock lock, IOlapBuilderLocalizationDef localization) {
        lock.assertForWriteAccess(this);
        definition.setLocalization(localization);
    }

    // Colors

    public IOlapBuilderColorsDef getColors(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        return definition.getColors();
    }

    public void setColors(UxBuilderSchemaLock lock, IOlapBuilderColorsDef colors) {
        lock.assertForWriteAccess(this);
        definition.setColors(colors);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public void switchDataSource(UxBuilderSchemaLock lock, IOlapBuilderDataSource fromDS, IOlapBuilderDataSource toDS) {
        // Moves every table of fromDS into toDS through the data source itself; neither source is
        // looked up or checked here.
        lock.assertForWriteAccess(this);
        fromDS.moveAllTablesTo(toDS);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public UxSchemaInfoR getSchemaInfoR(UxBuilderSchemaLock lock, UxQueryContext queryContext) {
        // No access check is made here; the lock token is handed to UxSchemaInfoR along with this
        // schema and the query context.
        return new UxSchemaInfoR(this, queryContext, lock);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public IOlapBuilderDataColumnDef getColumnDef(UxBuilderSchemaLock lock, String tableOrViewId, String columnName) {
        // Resolves a column by table or view id and column name through the definition.
        lock.assertForReadAccess(this);
        return definition.getColumnDef(tableOrViewId, columnName);
    }

    /**
     * Tables are tried before views with the same id. A miss on both raises
     * BUILDER_MODEL_NOT_FOUND labelled "view", even though tables were searched too.
     */
    public IOlapBuilderTabularDataDef getExistingTabularDataByUUID(UxBuilderSchemaLock lock, String uuid) throws UxBuilderSchemaServiceException {
        lock.assertForReadAccess(this);
        IOlapBuilderTabularDataDef data = null;
        UxBuilderTableReference table = getDataTableByUUID(lock, uuid);
        if (table != null) {
            data = table.table;
        } else {
            data = getDataViewByUUID(lock, uuid);
        }
        if (data == null) {
            throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.BUILDER_MODEL_NOT_FOUND, "view", uuid));
        }
        return data;
    }

    /**
     * Lists "Dimension.Hierarchy" for each hierarchy with an All member feature that either has no
     * All member, or has one but names a non-blank default member. For example, "Time.Calendar"
     * with no All is listed, while "Time.Calendar" with All and a blank default member is not.
     * Hierarchies of other types are never listed.
     */
    public List<String> getHierarchiesWithoutAll(UxBuilderSchemaLock lock) {
        lock.assertForReadAccess(this);
        List<String> infos = new ArrayList<>();
        List<IOlapBuilderDimensionDef> dimensions = definition.getDimensions();
        for (IOlapBuilderDimensionDef dimension : dimensions) {
            List<IOlapBuilderHierarchyDef> hierarchies = dimension.getHierarchies();
            for (IOlapBuilderHierarchyDef hierarchy : hierarchies) {
                if (hierarchy instanceof OlapBuilderBaseWithAllHierarchy hier) {
                    if (!hier.hasAll()) {
                        infos.add(dimension.getName() + "." + hier.getName());
                    } else {
                        if (CdStringUtils.isNotNullAndNotBlank(hier.getDefaultMemberName())) {
                            infos.add(dimension.getName() + "." + hier.getName());
                        }
                    }
                }
            }
        }
        return infos;
    }

    /**
     * Removes all dimensions in one definition call, without the per-dimension onDimensionDeletion
     * hook that deleteDimension runs.
     */
    public void deleteAllDimensions(UxBuilderSchemaLock lock) {
        lock.assertForWriteAccess(this);
        definition.removeAllDimensions();
    }

    /**
     * An unknown data source name is ignored; otherwise that source removes all of its tables,
     * with no table constraint hooks.
     */
    public void deleteAllTables(UxBuilderSchemaLock lock, String dataSource) {
        lock.assertForWriteAccess(this);
        IOlapBuilderDataSource ds = definition.getDataSource(dataSource);
        if(ds != null){
            ds.removeAllTable();
        }
    }

}
