// Stand-in for the OLAP engine's OlapEngineComponent: the engine is not part of this build.
package rallemex.iccube.olap.component;

import java.io.File;
import rallemex.iccube.olap.component.schemas.IOlapEngineSchemaDataUpdatedListener;
import rallemex.iccube.olap.component.schemas.IOlapEngineSchemaLifeCycleListener;
import rallemex.iccube.olap.cube.OlapCube;
import rallemex.iccube.olap.eval.function.OlapFunction;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.schema.OlapSchemaInfo;
import rallemex.iccube.olap.schema.OlapSchemaInformation;
import rallemex.iccube.olap.schema.OlapSchemaPartitionInformation;
import rallemex.iccube.olap.component.schemas.OlapSnapshotFile;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;
import rallemex.common.exception.CdError;
import rallemex.common.collection.CdPair;
import rallemex.common.collection.CdTruncatedList;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.revision.CdVFileRevManagerKind;
import rallemex.common.fs.CdVFileSystem;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.io.IOException;
import rallemex.iccube.olap.component.bigbrother.IOlapBigBrotherMgr;
import rallemex.iccube.builder.factory.schema.IOlapBuilderSchemaDefFactory;
import rallemex.iccube.olap.entity.permissions.IOlapSchemasPermission;
import rallemex.iccube.request.task.IcCubeSchemaAccessLockMode;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.jetbrains.annotations.Nullable;
import java.util.Objects;
import rallemex.iccube.builder.model.impl.OlapBuilderBaseDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.builder.offline.common.OlapBuilderOfflineHelper;
import rallemex.iccube.builder.executor.pool.OlapBuilderTableExecutorPool;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.olap.component.plugins.OlapEngineAllPluginsInfo;
import rallemex.iccube.olap.eval.method.OlapModuleMethodsRepository;
import rallemex.iccube.configuration.component.OlapEngineComponentConfiguration;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.olap.eval.function.OlapFunctionRepository;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.component.naming.OlapNameContext;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.request.log.OlapRequestInfo;
import rallemex.iccube.authorization.permissions.applications.OlapRoleApplicationPermissions;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfoError;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfoParser;
import rallemex.iccube.olap.component.schemas.OlapSchemaLoadingLock;
import rallemex.iccube.olap.component.schemas.OlapSchemaLoadingToken;
import rallemex.iccube.olap.schema.stats.OlapSchemaStats;
import rallemex.iccube.pub.tenant.OlapTenant;
import java.util.function.Predicate;
import java.util.concurrent.Semaphore;

/**
 * The OLAP engine of the server: the deployed schema definitions (cubes directory), the schemas
 * loaded from them (kept in memory, per tenant) and the listeners of their life-cycle. Building
 * cubes from the data and evaluating MDX is the engine's work, which is not part of this build.
 */
public class OlapEngineComponent {

    private final OlapLixContent lixContent;
    private final OlapEngineComponentConfiguration configuration;
    @Nullable
    private final IOlapBigBrotherMgr bigBrother;
    private final OlapRuntime runtime;
    private final OlapDirectories directories;
    private final OlapFunctionRepository functionRepository;
    private final OlapBuilderTableExecutorPool builderTableExecutorPool;
    private final boolean withMultiTenant;
    private final OlapBuilderMetaInformationRepository builderMetaInformationRepository = new OlapBuilderMetaInformationRepository();
    private final OlapModuleMethodsRepository moduleMethodsRepository = new OlapModuleMethodsRepository();
    private final OlapEngineAllPluginsInfo pluginsInfo = new OlapEngineAllPluginsInfo();
    private final Semaphore schemaLoadTokens;
    private final AtomicLong schemasUuid = new AtomicLong();
    /**
     * Per cubes directory (tenant): loaded schemas by name (lower case), schemas loading by definition file.
     */
    private final Map<File, Map<String, OlapSchema>> loadedSchemas = new ConcurrentHashMap<>();
    private final Map<File, Map<File, OlapSchemaInformation>> loadingSchemas = new ConcurrentHashMap<>();
    private final List<TenantListener<IOlapEngineSchemaLifeCycleListener>> lifeCycleListeners = new CopyOnWriteArrayList<>();
    private final List<TenantListener<IOlapEngineSchemaDataUpdatedListener>> dataUpdatedListeners = new CopyOnWriteArrayList<>();

    private record TenantListener<L>(@Nullable OlapTenant tenant, L listener) {
    }

    public OlapEngineComponent(final OlapLixContent lixContent,
                               final OlapEngineComponentConfiguration configuration,
                               @Nullable final IOlapBigBrotherMgr bigBrother,
                               final OlapRuntime runtime,
                               final OlapDirectories directories,
                               final OlapFunctionRepository functionRepository,
                               final OlapBuilderTableExecutorPool builderTableExecutorPool,
                               final boolean withMultiTenant) {
        this.lixContent = lixContent;
        this.configuration = configuration;
        this.bigBrother = bigBrother;
        this.runtime = runtime;
        this.directories = directories;
        this.functionRepository = functionRepository;
        this.builderTableExecutorPool = builderTableExecutorPool;
        this.withMultiTenant = withMultiTenant;
        this.schemaLoadTokens = new Semaphore(Math.max(1, Runtime.getRuntime().availableProcessors()), true);
    }

    // ---- configuration

    public OlapLixContent getLixContent() {
        return lixContent;
    }

    public OlapEngineComponentConfiguration getConfiguration() {
        return configuration;
    }

    public OlapProperties getProperties() {
        return configuration.getProperties();
    }

    public Locale getLocale() {
        return Locale.ENGLISH;
    }

    public CdVFileSystem getVfs() {
        return directories.getVfs();
    }

    public File getPluginsDirectory() {
        return directories.getPluginsDirectory__();
    }

    public OlapBuilderMetaInformationRepository getBuilderMetaInformationRepository() {
        return builderMetaInformationRepository;
    }

    public OlapBuilderTableExecutorPool getBuilderTableExecutorPool() {
        return builderTableExecutorPool;
    }

    public OlapFunctionRepository getFunctionRepository() {
        return functionRepository;
    }

    public Collection<OlapFunction> getAllFunctions() {
        return functionRepository.getAllFunctions();
    }

    public OlapModuleMethodsRepository getModuleMethodsRepository() {
        return moduleMethodsRepository;
    }

    public OlapEngineAllPluginsInfo getAllPluginsInfo() {
        return pluginsInfo;
    }

    /**
     * Authentication services are the server's own classes (plugins are not loaded by this build).
     */
    public Class<?> getAuthenticationServiceClass(final String className) throws ClassNotFoundException {
        return Class.forName(className);
    }

    public void upgradeToRealTime() {
    }

    public void shutdownNow(final boolean force) {
        loadedSchemas.clear();
        loadingSchemas.clear();
    }

    // ---- deployed schema definitions

    public OlapEngineSchemaDefFactoryHelper getDeployedSchemaDefFactoryHelper(final OlapRuntimeContext context) {
        final OlapDirectoriesResolved dirs = context.getDirectoriesResolved();
        return new OlapEngineSchemaDefFactoryHelper(context.getVfs(),
            new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_CUBES, dirs.getTmpDirectory(), dirs.getCubesDirectory()),
            dirs.getCubesDirectory(), dirs.getOfflineDirectory(), builderMetaInformationRepository);
    }

    public void foreachSchemaFactoryFile(final OlapRuntimeContext context, final Predicate<File> consumer) {
        getDeployedSchemaDefFactoryHelper(context).foreachSchemaFactoryFile(null, consumer);
    }

    /**
     * A definition file that cannot be read is skipped.
     */
    public void foreachSchemaFactoryInfo(final OlapRuntimeContext context, final Predicate<OlapSchemaFactoryInfo> consumer) {
        foreachSchemaFactoryFile(context, file -> {
            final OlapSchemaFactoryInfo info = getSchemaFactoryInfo(context, file);
            return info == null || consumer.test(info);
        });
    }

    @Nullable
    public OlapSchemaFactoryInfo getSchemaFactoryInfo(final OlapRuntimeContext context, final File factoryFile) {
        try {
            return OlapSchemaFactoryInfoParser.parse(factoryFile);
        } catch (OlapSchemaFactoryInfoError ex) {
            OlapLoggers.SCHEMA.debug("[schema] invalid schema definition [" + factoryFile + "]", ex);
            return null;
        }
    }

    public IOlapBuilderSchemaDefFactory unmarshallXmlFactory(final OlapRuntimeContext context, final File factoryFile) throws OlapBuilderErrorException {
        return getDeployedSchemaDefFactoryHelper(context).unmarshall(factoryFile);
    }

    public boolean isSchemaDeployed(final OlapRuntimeContext context, final String schemaName) {
        return lookupSchemaFactoryFile(context, schemaName) != null;
    }

    @Nullable
    public File lookupSchemaFactoryFile(final OlapRuntimeContext context, final String schemaName) {
        final File[] found = new File[1];
        foreachSchemaFactoryInfo(context, info -> {
            if (info.getName().equalsIgnoreCase(schemaName)) {
                found[0] = info.getFile();
                return false;
            }
            return true;
        });
        return found[0];
    }

    // ---- offline snapshots

    public Map<File, List<OlapSnapshotFile>> getAllOfflineSnapshots(final OlapRuntimeContext context) throws IOException {
        return allOfflineSnapshots(context);
    }

    /**
     * The snapshot folders of the offline directory, by the definition file of the schema their name
     * starts with ({@code <schema name>-<millis>}); one whose schema is not deployed is keyed by its
     * own folder, which is no definition file.
     */
    private Map<File, List<OlapSnapshotFile>> allOfflineSnapshots(final OlapRuntimeContext context) {
        final Map<File, List<OlapSnapshotFile>> res = new LinkedHashMap<>();
        for (final File dir : getDeployedSchemaDefFactoryHelper(context).getOfflineSnapshotDirectories()) {
            final String schemaName = OlapBuilderOfflineHelper.getSchemaName(dir.getName());
            final File deployed = schemaName != null ? lookupSchemaFactoryFile(context, schemaName) : null;
            final File factory = deployed != null ? deployed.getAbsoluteFile() : dir;
            res.computeIfAbsent(factory, f -> new ArrayList<>()).add(new OlapSnapshotFile(factory, dir));
        }
        return res;
    }

    private List<OlapSnapshotFile> offlineSnapshots(final OlapRuntimeContext context, final File factory) {
        return allOfflineSnapshots(context).getOrDefault(factory.getAbsoluteFile(), Collections.emptyList());
    }

    public List<String> getAllOfflineSnapshotNames(final OlapRuntimeContext context) throws IOException {
        final List<String> names = new ArrayList<>();
        for (final List<OlapSnapshotFile> snapshots : getAllOfflineSnapshots(context).values()) {
            for (final OlapSnapshotFile snapshot : snapshots) {
                names.add(snapshot.getName());
            }
        }
        return names;
    }

    /**
     * The factory: a definition file (path relative to the cubes directory).
     */
    public List<String> getOfflineSnapshotNames(final OlapRuntimeContext context, final String factory) {
        final File file = new File(context.getDirectoriesResolved().getCubesDirectory(), factory);
        final List<String> names = new ArrayList<>();
        for (final OlapSnapshotFile snapshot : offlineSnapshots(context, file)) {
            names.add(snapshot.getName());
        }
        return names;
    }

    /**
     * The latest snapshot (path) of the definition file.
     */
    @Nullable
    public String getOfflineSnapshot(final OlapRuntimeContext context, final File factory) {
        final List<OlapSnapshotFile> snapshots = offlineSnapshots(context, factory);
        return snapshots.isEmpty() ? null : snapshots.get(snapshots.size() - 1).getPath();
    }

    /**
     * The snapshot of that name (a folder of the offline directory).
     */
    @Nullable
    public OlapSnapshotFile getOfflineSnapshot(final OlapRuntimeContext context, final String name) {
        for (final List<OlapSnapshotFile> snapshots : allOfflineSnapshots(context).values()) {
            for (final OlapSnapshotFile snapshot : snapshots) {
                if (snapshot.getName().equals(name)) {
                    return snapshot;
                }
            }
        }
        return null;
    }

    // ---- loaded schemas

    private static File key(final OlapRuntimeContext context) {
        return context.getDirectoriesResolved().getCubesDirectory().getAbsoluteFile();
    }

    private Map<String, OlapSchema> loaded(final OlapRuntimeContext context) {
        return loadedSchemas.computeIfAbsent(key(context), k -> new ConcurrentHashMap<>());
    }

    private Map<File, OlapSchemaInformation> loading(final OlapRuntimeContext context) {
        return loadingSchemas.computeIfAbsent(key(context), k -> new ConcurrentHashMap<>());
    }

    public long getSchemasUuid(final OlapRuntimeContext context) {
        return schemasUuid.get();
    }

    @Nullable
    public OlapSchema lookupLoadedSchema(final OlapRuntimeContext context, @Nullable final String schemaName) {
        return schemaName != null ? loaded(context).get(schemaName.toLowerCase(Locale.ROOT)) : null;
    }

    @Nullable
    private OlapSchema lookupLoadedSchema(final OlapRuntimeContext context, final File factoryFile) {
        final File file = factoryFile.getAbsoluteFile();
        for (final OlapSchema schema : loaded(context).values()) {
            if (schema.getInformation().getFactoryFile().getAbsoluteFile().equals(file)) {
                return schema;
            }
        }
        return null;
    }

    /**
     * Registers the schema as loaded (replacing the one of the same name) and tells the listeners.
     */
    public void onSchemaLoaded(final OlapEngineRequestContext context, final OlapSchema schema) {
        final OlapRuntimeContext rContext = context.asRuntimeContext();
        schema.getInformation().onLoaded();
        loaded(rContext).put(schema.getName().toLowerCase(Locale.ROOT), schema);
        schemasUuid.incrementAndGet();
        OlapLoggers.SCHEMA.info("[schema] loaded [" + schema.getName() + "]");
        final OlapTenant tenant = rContext.getTenant();
        for (final TenantListener<IOlapEngineSchemaLifeCycleListener> l : lifeCycleListeners) {
            if (Objects.equals(l.tenant(), tenant)) {
                l.listener().onSchemaLoaded(context, schema);
            }
        }
        for (final TenantListener<IOlapEngineSchemaDataUpdatedListener> l : dataUpdatedListeners) {
            if (Objects.equals(l.tenant(), tenant)) {
                l.listener().onSchemaDataUpdated(schema.getName());
            }
        }
    }

    public boolean unloadSchema(final OlapEngineRequestContext context, final String schemaName) {
        final OlapRuntimeContext rContext = context.asRuntimeContext();
        final OlapSchema schema = loaded(rContext).remove(schemaName.toLowerCase(Locale.ROOT));
        if (schema == null) {
            return false;
        }
        schemasUuid.incrementAndGet();
        OlapLoggers.SCHEMA.info("[schema] unloaded [" + schema.getName() + "]");
        final OlapTenant tenant = rContext.getTenant();
        for (final TenantListener<IOlapEngineSchemaLifeCycleListener> l : lifeCycleListeners) {
            if (Objects.equals(l.tenant(), tenant)) {
                l.listener().onSchemaUnloaded(context, schema);
            }
        }
        context.getSessionContext().onSchemaUnloaded(schema);
        return true;
    }

    public boolean isSchemaLoaded(final OlapRuntimeContext context, final File factoryFile) {
        return lookupLoadedSchema(context, factoryFile) != null;
    }

    public boolean isSchemaLoading(final OlapRuntimeContext context, final File factoryFile) {
        return loading(context).containsKey(factoryFile.getAbsoluteFile());
    }

    public int getLoadedSchemaCount(final OlapRuntimeContext context) {
        return loaded(context).size();
    }

    /**
     * In MB: the memory of the cubes, which a schema loaded by this build does not have.
     */
    public double getLoadedSchemaMemory(final OlapRuntimeContext context) {
        return 0;
    }

    public List<OlapSchemaInformation> getAllSchemaInformation(final OlapRuntimeContext context) {
        final List<OlapSchemaInformation> res = new ArrayList<>();
        for (final OlapSchema schema : loaded(context).values()) {
            res.add(schema.getInformation());
        }
        res.sort(Comparator.comparing(OlapSchemaInformation::getName, String.CASE_INSENSITIVE_ORDER));
        return res;
    }

    public List<OlapSchemaInformation> getAllLoadingSchemaInformation(final OlapRuntimeContext context, final boolean all) {
        return new ArrayList<>(loading(context).values());
    }

    @Nullable
    public OlapSchemaInformation getLoadedSchemaInformation(final OlapRuntimeContext context, final String schemaName) {
        final OlapSchema schema = lookupLoadedSchema(context, schemaName);
        return schema != null ? schema.getInformation() : null;
    }

    @Nullable
    public OlapSchemaInformation getLoadedSchemaInformation(final OlapRuntimeContext context, final File factoryFile) {
        final OlapSchema schema = lookupLoadedSchema(context, factoryFile);
        return schema != null ? schema.getInformation() : null;
    }

    @Nullable
    public OlapSchemaInformation getLoadingSchemaInformation(final OlapRuntimeContext context, final String schemaName) {
        for (final OlapSchemaInformation info : loading(context).values()) {
            if (info.getName().equalsIgnoreCase(schemaName)) {
                return info;
            }
        }
        return null;
    }

    @Nullable
    public OlapSchemaInformation getLoadingSchemaInformation(final OlapRuntimeContext context, final File factoryFile) {
        return loading(context).get(factoryFile.getAbsoluteFile());
    }

    @Nullable
    public OlapSchemaStats getLoadedSchemaStatistics(final OlapRuntimeContext context, final String schemaName) {
        final OlapSchema schema = lookupLoadedSchema(context, schemaName);
        return schema != null ? new OlapSchemaStats(schema.getName()) : null;
    }

    @Nullable
    public Map<String, List<? extends CdError>> getLoadedSchemaPermsErrors(final OlapRuntimeContext context, final String schemaName) {
        return lookupLoadedSchema(context, schemaName) != null ? Collections.emptyMap() : null;
    }

    public List<OlapSchemaPartitionInformation> listSchemaPartitions(final OlapEngineRequestContext context, final String schemaName) {
        return Collections.emptyList();
    }

    // ---- loading: one load per definition file, a bounded number at the same time

    public OlapSchemaLoadingToken getSchemaLoadToken(final OlapEngineRequestContext context, final OlapRequestInfo requestInfo,
                                                     final String schema) throws InterruptedException {
        schemaLoadTokens.acquire();
        return new OlapSchemaLoadingToken(schema);
    }

    public void releaseSchemaLoadToken(final OlapEngineRequestContext context, final OlapRequestInfo requestInfo,
                                       final OlapSchemaLoadingToken token) {
        schemaLoadTokens.release();
    }

    public OlapSchemaLoadingLock onSchemaLoadingStarted(final OlapEngineRequestContext context, final OlapSchemaInformation information) {
        final OlapSchemaInformation previous = loading(context.asRuntimeContext())
            .putIfAbsent(information.getFactoryFile().getAbsoluteFile(), information);
        return new OlapSchemaLoadingLock(information, previous == null ? 0 : 1);
    }

    /**
     * Returns true when the lock was the one held for the definition file.
     */
    public boolean onSchemaLoadingDone(final OlapEngineRequestContext context, final OlapSchemaLoadingLock lock) {
        if (lock.getStatus() != 0) {
            return false;
        }
        final OlapSchemaInformation information = lock.getSchemaInformation();
        return loading(context.asRuntimeContext()).remove(information.getFactoryFile().getAbsoluteFile(), information);
    }

    // ---- listeners

    public void addSchemaLifeCycleListener(@Nullable final OlapTenant tenant, final IOlapEngineSchemaLifeCycleListener listener) {
        lifeCycleListeners.add(new TenantListener<>(tenant, listener));
    }

    public void addSchemaDataUpdatedListener(@Nullable final OlapTenant tenant, final IOlapEngineSchemaDataUpdatedListener listener) {
        dataUpdatedListeners.add(new TenantListener<>(tenant, listener));
    }

    public void removeSchemaDataUpdatedListener(@Nullable final OlapTenant tenant, final IOlapEngineSchemaDataUpdatedListener listener) {
        dataUpdatedListeners.removeIf(l -> l.listener() == listener && Objects.equals(l.tenant(), tenant));
    }

    // ---- authorized access

    private boolean isAuthorized(final OlapEngineRequestContext context, final OlapSchema schema) {
        return context.getSchemasPermissions().getSchemaPermissions(context, schema, true) != null;
    }

    @Nullable
    public OlapSchema getAuthorizedSchema(final OlapEngineRequestContext context, final IcCubeSchemaAccessLockMode mode,
                                          @Nullable final String schemaName) {
        final OlapSchema schema = lookupLoadedSchema(context.asRuntimeContext(), schemaName);
        return schema != null && isAuthorized(context, schema) ? schema : null;
    }

    public boolean hasAuthorizedSchema(final OlapRuntimeContext context, final OlapRoleApplicationPermissions applicationPermissions,
                                       final IOlapSchemasPermission schemasPermissions, final String schemaName) {
        return lookupLoadedSchema(context, schemaName) != null && schemasPermissions.isSchemaAuthorized(schemaName);
    }

    @Nullable
    public OlapCube getAuthorizedCube(final OlapEngineRequestContext context, final IcCubeSchemaAccessLockMode mode,
                                      final String schemaName, @Nullable final String cubeName) throws OlapMissingSchemaException {
        final OlapSchema schema = getAuthorizedSchema(context, mode, schemaName);
        if (schema == null) {
            throw new OlapMissingSchemaException(schemaName);
        }
        return cubeName != null ? schema.lookupCubeByName(context.getSchemaPermissions(schema), context.getNameContext(), cubeName) : null;
    }

    public List<OlapCube> getAuthorizedCubes(final OlapEngineRequestContext context, final IcCubeSchemaAccessLockMode mode,
                                             final String schemaName) throws OlapMissingSchemaException {
        final OlapSchema schema = getAuthorizedSchema(context, mode, schemaName);
        if (schema == null) {
            throw new OlapMissingSchemaException(schemaName);
        }
        return new ArrayList<>(schema.getCubes(context.getSchemaPermissions(schema)));
    }

    @Nullable
    public List<OlapBuilderBaseDataSource<?>> getAuthorizedDataSources(final OlapEngineRequestContext context,
                                                                      final IcCubeSchemaAccessLockMode mode,
                                                                      final String schemaName) throws OlapMissingSchemaException {
        final OlapSchema schema = getAuthorizedSchema(context, mode, schemaName);
        if (schema == null) {
            throw new OlapMissingSchemaException(schemaName);
        }
        final List<OlapBuilderBaseDataSource<?>> res = new ArrayList<>();
        for (final IOlapBuilderDataSource dataSource : schema.getSchemaDefinition().getDataSources()) {
            res.add((OlapBuilderBaseDataSource<?>) dataSource);
        }
        return res;
    }

    private List<OlapSchema> authorizedSchemas(final OlapRuntimeContext context, final IOlapSchemasPermission schemasPermissions) {
        final List<OlapSchema> res = new ArrayList<>();
        for (final OlapSchema schema : loaded(context).values()) {
            if (schemasPermissions.isSchemaAuthorized(schema.getName())) {
                res.add(schema);
            }
        }
        res.sort(Comparator.comparing(OlapSchema::getName, String.CASE_INSENSITIVE_ORDER));
        return res;
    }

    public List<String> getAllAuthorizedSchemaNames(final OlapRuntimeContext context, final OlapRoleApplicationPermissions applicationPermissions,
                                                    final IOlapSchemasPermission schemasPermissions) {
        final List<String> names = new ArrayList<>();
        for (final OlapSchema schema : authorizedSchemas(context, schemasPermissions)) {
            names.add(schema.getName());
        }
        return names;
    }

    public CdTruncatedList<String> getAllAuthorizedSchemaNames(final OlapRuntimeContext context, final OlapRoleApplicationPermissions applicationPermissions,
                                                               final IOlapSchemasPermission schemasPermissions, final int limit,
                                                               @Nullable final String input) {
        final List<String> names = new ArrayList<>();
        boolean truncated = false;
        for (final String name : getAllAuthorizedSchemaNames(context, applicationPermissions, schemasPermissions)) {
            if (input == null || name.toLowerCase(Locale.ROOT).contains(input.toLowerCase(Locale.ROOT))) {
                if (names.size() >= limit) {
                    truncated = true;
                    break;
                }
                names.add(name);
            }
        }
        return new CdTruncatedList<>(names, truncated);
    }

    public List<CdPair<String, String>> getAllAuthorizedSchemaDescription(final OlapRuntimeContext context,
                                                                         final OlapRoleApplicationPermissions applicationPermissions,
                                                                         final IOlapSchemasPermission schemasPermissions) {
        final List<CdPair<String, String>> res = new ArrayList<>();
        for (final OlapSchema schema : authorizedSchemas(context, schemasPermissions)) {
            res.add(new CdPair<>(schema.getName(), schema.getSchemaDefinition().getDescription()));
        }
        return res;
    }

    @Nullable
    public OlapSchemaInfo getAuthorizedSchemaInfo(final OlapEngineRequestContext context, final OlapRoleApplicationPermissions applicationPermissions,
                                                  final IOlapSchemasPermission schemasPermissions, final String schemaName) {
        final OlapSchema schema = getAuthorizedSchema(context, IcCubeSchemaAccessLockMode.READ, schemaName);
        return schema != null ? new OlapSchemaInfo(schema.getName(), Collections.emptyList()) : null;
    }

    public List<OlapSchemaInfo> getAuthorizedSchemaInfos(final Locale locale, final OlapNameContext nameContext, final OlapEngineRequestContext context,
                                                         final OlapRoleApplicationPermissions applicationPermissions,
                                                         final IOlapSchemasPermission schemasPermissions) {
        final List<OlapSchemaInfo> res = new ArrayList<>();
        for (final OlapSchema schema : authorizedSchemas(context.asRuntimeContext(), schemasPermissions)) {
            if (isAuthorized(context, schema)) {
                res.add(new OlapSchemaInfo(schema.getName(), Collections.emptyList()));
            }
        }
        return res;
    }
}
