/*
 * Keeps the server-side state for one HTTP session: it wraps an engine session context and the
 * shared application context, and holds three caches of its own. These are a map of strongly held
 * values, a map of soft values, and soft per-schema maps keyed by schema name. The static
 * getOrCreateSessionContext builds the context on a session's first request from the principal
 * stored in the HTTP session, registers it with the cache manager and stores it as a session
 * attribute. Later requests only touch it, and onSessionDestroyed removes and unregisters it. Most
 * schema and security callbacks drop that schema's per-schema map before forwarding to the engine
 * session context, and most getters simply delegate to the application or engine context.
 */
package rallemex.iccube.server.context;

import com.google.common.cache.CacheBuilder;

import rallemex.iccube.authorization.permissions.role.OlapRolePermissions;
import rallemex.iccube.fs.OlapFileSystem;
import rallemex.iccube.gwt.server.reporting.repository.OlapDocsMimeTypes;
import rallemex.iccube.gwt.server.reporting.repository.docs.OlapDocsActualRepository;
import rallemex.iccube.gwt.server.reporting.repository.webpub.OlapDocsFileSystemRepository;
import rallemex.iccube.gwt.server.reporting.repository.webpub.OlapDocsPublicRepository;
import rallemex.iccube.gwt.server.requesthandler.debugger.DebugMdxQueryExecTree;
import rallemex.iccube.http.OlapHttpUtils;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;
import rallemex.iccube.olap.component.context.OlapEngineSessionContext;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;
import rallemex.iccube.olap.component.schemas.OlapEngineSchemaDefFactoryHelper;
import rallemex.iccube.olap.entity.permissions.IOlapSchemaPermission;
import rallemex.iccube.olap.eval.cache.IOlapSessionCacheManager;
import rallemex.iccube.olap.eval.cache.OlapCacheManager;
import rallemex.iccube.olap.eval.script.OlapScriptInformation;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.schema.OlapSchema;
import rallemex.iccube.olap.schema.OlapSchemaIncrLoadInfo;
import rallemex.iccube.olap.schema.OlapSchemaLoadPartitionsInfo;
import rallemex.iccube.olap.schema.OlapSchemaUnloadPartitionsInfo;
import rallemex.iccube.pub.authorization.IOlapPermissionsService;
import rallemex.iccube.pub.principal.OlapPrincipal;
import rallemex.iccube.request.log.OlapRequestId;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.loggers.OlapLoggerLevelManager;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.print.IcCubePrintService;
import rallemex.xmla.server.iccube.server.engine.XmlaServerProxy;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public class IcCubeServerSessionContext implements IOlapSessionCacheManager {

  public static final String 				SERVLET_CONTEXT_KEY = "icCubeServer.sessionContext";
  public static final String 				SERVLET_CONTEXT_KEY_SESSION_LESS = "icCubeServer.sessionContext.sessionLess";

  /**
   * Used only as the key inside each per-schema map, never in softCache.
   */
  private final static SoftKey MDX_DEBUGGER_TREE_KEY = new SoftKey("mdx.debugger.tree");
  private final static StrongKey ROLES_REPOSITORY_KEY = new StrongKey("roles.repository");
  private final static StrongKey USERS_REPOSITORY_KEY = new StrongKey("users.repository");

  private final IcCubeServerApplicationContext applicationContext;
  private final OlapEngineSessionContext 				olapEngineSessionContext;

  @Nullable private final HttpSession httpSession;
  private final String sessionId;
  private final long						createTimestampMS;
  /**
   * Set by onTouched and read by getLastUsedTimestampMS, possibly from different request threads,
   * so it uses an atomic rather than a plain long.
   */
  private final AtomicLong lastUsedTimestampMS = new AtomicLong();
  private final Object rolesRepositoryLOCK = new Object();
  private final Object usersRepositoryLOCK = new Object();
  /**
   * Entries stay until onDestroyed clears the map, whatever the memory pressure.
   */
  private final ConcurrentMap<StrongKey, Object> strongCache;
  /**
   * Values are softly referenced, so the garbage collector may drop them when memory is short, and
   * a later get then returns null.
   */
  private final ConcurrentMap<SoftKey, Object> softCache;
  /**
   * Maps schema name to a soft-valued inner map; the inner map as a whole is also a soft value and
   * can vanish with all its entries.
   */
  private final ConcurrentMap<SoftKey, ConcurrentMap<SoftKey, Object>> softCacheSchema;
  /**
   * Filled only through computeIfAbsentCachedData; its values are strongly held.
   */
  private final Map<String, Object> cachedData = new ConcurrentHashMap<>();

  public IcCubeServerSessionContext(final IcCubeServerApplicationContext applicationContext,
      @Nullable final HttpSession httpSession, final String sessionId,
      final OlapEngineSessionContext olapEngineSessionContext) {
    this.httpSession = httpSession;
    this.sessionId = sessionId;
    this.createTimestampMS = System.currentTimeMillis();
    // A session that is never touched reports its creation instant as its last use.
    this.lastUsedTimestampMS.set(this.createTimestampMS);
    this.applicationContext = applicationContext;
    this.olapEngineSessionContext = olapEngineSessionContext;
    this.strongCache = new ConcurrentHashMap<>();
    // Guava's asMap view is a ConcurrentMap, so get, put and remove on the soft cache need no
    // extra locking.
    this.softCache = CacheBuilder.newBuilder()
                                 .softValues()
                                 .<SoftKey, Object>build().asMap();
    this.softCacheSchema = CacheBuilder.newBuilder()
                                       .softValues()
                                       .<SoftKey, ConcurrentMap<SoftKey, Object>>build()
                                       .asMap();
  }

  public boolean isSessionLess() {
    return this.olapEngineSessionContext.isSessionLess();
  }

  public void onTouched() {
    this.lastUsedTimestampMS.set(System.currentTimeMillis());
  }

  /**
   * Forwards to the engine session first, then empties the three key-based caches.
   */
  public void onDestroyed() {
    this.olapEngineSessionContext.onSessionDestroyed();
    this.strongCache.clear();
    this.softCache.clear();
    this.softCacheSchema.clear();
  }

  /**
   * Unlike the other schema callbacks, this one leaves the schema's per-schema map in place.
   */
  public void onSchemaLoadedOnError(final OlapSchema schema) {
    this.olapEngineSessionContext.onSchemaLoadedOnError(schema);
  }

  public void onSchemaPartitionsUnloaded(final OlapSchema schema,
      final OlapSchemaUnloadPartitionsInfo unloadPartitionsInfo) {
    // A fresh key is enough: Key equality compares class and name, so it matches the SoftKey
    // stored by setMdxDebuggerTree for the same schema. Removing before forwarding means a
    // debugger tree built against the old partitions is not returned afterwards.
    final SoftKey key = new SoftKey(schema.getName());
    this.softCacheSchema.remove(key);
    this.olapEngineSessionContext.onSchemaPartitionsUnloaded(schema, unloadPartitionsInfo);
  }

  public void onSchemaPartitionsLoaded(final OlapSchema schema,
      final OlapSchemaLoadPartitionsInfo loadPartitionsInfo) {
    final SoftKey key = new SoftKey(schema.getName());
    this.softCacheSchema.remove(key);
    this.olapEngineSessionContext.onSchemaPartitionsLoaded(schema, loadPartitionsInfo);
  }

  public void onSchemaPartitionsLoadError(final OlapSchema schema) {
    final SoftKey key = new SoftKey(schema.getName());
    this.softCacheSchema.remove(key);
    this.olapEngineSessionContext.onSchemaPartitionsLoadError(schema);
  }

  public void onSchemaIncrLoaded(final OlapEngineRequestContext context, final OlapSchema schema, final OlapSchemaIncrLoadInfo incrLoadInfo) {
    final SoftKey key = new SoftKey(schema.getName());
    // Same invalidate-then-forward pattern as the partition callbacks, applied after an
    // incremental load.
    this.softCacheSchema.remove(key);
    this.olapEngineSessionContext.onSchemaIncrLoaded(context, schema, incrLoadInfo);
  }

  public void onSchemaIncrLoadedOnError(OlapSchema schema) {
    final SoftKey key = new SoftKey(schema.getName());
    this.softCacheSchema.remove(key);
    this.olapEngineSessionContext.onSchemaIncrLoadedOnError(schema);
  }

  public void onSchemaUnloaded(final OlapSchema schema) {
    final SoftKey key = new SoftKey(schema.getName());
    this.softCacheSchema.remove(key);
    this.olapEngineSessionContext.onSchemaUnloaded(schema);
  }

  public void onScriptStatementApplied(final OlapSchema schema, final OlapScriptInformation information) {
    final SoftKey key = new SoftKey(schema.getName());
    this.softCacheSchema.remove(key);
    this.olapEngineSessionContext.onScriptStatementApplied(schema, information);
  }

  public void onSecurityAllPermissionsRemoved(final OlapSchema schema) {
    final SoftKey key = new SoftKey(schema.getName());
    this.softCacheSchema.remove(key);
    this.olapEngineSessionContext.onSecurityAllPermissionsRemoved(schema);
  }

  public void onSecurityPermissionsSwitched(final OlapEngineRequestContext context, final OlapSchema schema,
      @Nullable final IOlapSchemaPermission permission) {
    final SoftKey key = new SoftKey(schema.getName());
    // A permission switch also drops the schema's map, so a tree cached under the previous
    // permission is discarded.
    this.softCacheSchema.remove(key);
    this.olapEngineSessionContext.onSecurityPermissionsSwitched(context, schema, permission);
  }

  @Override
  public String getUUID() {
    // The session id doubles as the cache manager's unique identifier for this session.
    return this.getSessionId();
  }

  public String getSessionId() {
    return this.sessionId;
  }

  public boolean isAdministrator() {
    // Both role checks read the principal from the engine session context on each call, so they
    // follow whatever principal it currently returns.
    return this.getUser().isAdministrator();
  }

  public boolean isAnonymous() {
    return this.getUser().isAnonymous();
  }

  public OlapPrincipal getUser() {
    return this.olapEngineSessionContext.getUser();
  }

  @Override
  public String getUserName() {
    return this.olapEngineSessionContext.getUserName();
  }

  @Override
  public String getUserRoleName() {
    return this.olapEngineSessionContext.getUserRoleName();
  }

  public Locale getUserLocale() {
    return this.olapEngineSessionContext.getUserLocale();
  }

  @Override
  public long getCreateTimestampMS() {
    return this.createTimestampMS;
  }

  @Override
  public long getLastUsedTimestampMS() {
    return this.lastUsedTimestampMS.get();
  }

  @Override
  @Nullable
  public HttpSession getHttpSession() {
    return this.httpSession;
  }

  public OlapRolePermissions getUserPermissions(final OlapRequestId requestId) {
    return this.olapEngineSessionContext.getUserPermissions(requestId);
  }

  public IcCubeServerApplicationContext getApplicationContext() {
    return this.applicationContext;
  }

  public IOlapPermissionsService getRolePermissionsService() {
    return this.applicationContext.getRolePermissionsService();
  }

  @Nullable
  public IcCubePrintService getPrintService() {
    return this.applicationContext.getPrintService();
  }

  @Nullable
  public IcCubePrintComponentConfiguration getPrintConfiguration() {
    return this.applicationContext.getPrintConfiguration();
  }

  public IcCubeServerProperties getServerProperties() {
    // Reads the properties through the application configuration on each call rather than caching
    // them here.
    return this.applicationContext.getConfiguration().getProperties();
  }

  public OlapEngineSessionContext getOlapEngineSessionContext() {
    return this.olapEngineSessionContext;
  }

  public OlapLoggerLevelManager getLoggerLevelManager() {
    return this.applicationContext.getLoggerLevelManager();
  }

  @Nullable
  public OlapFileSystem getLogRoot() {
    return this.applicationContext.getLogRoot();
  }

  public OlapDocsMimeTypes getMimeTypes() {
    return this.applicationContext.getMimeTypes();
  }

  public OlapDocsActualRepository getDocsRepository(final OlapRuntimeContext context) {
    return this.applicationContext.getDocsRepository(context);
  }

  public OlapDocsPublicRepository getWebPublicRepository(final OlapRuntimeContext context) {
    return this.applicationContext.getWebPublicRepository(context);
  }

  public OlapDocsFileSystemRepository getFileSystemRootRepository(final OlapRuntimeContext context) {
    return this.applicationContext.getFileSystemRootRepository(context);
  }

  public OlapCacheManager getCacheManager() {
    return this.applicationContext.getCacheManager();
  }

  public IcCubeRequestStatusManager getRequestStatusManager() {
    return this.applicationContext.getRequestStatusManager();
  }

  @Nullable
  public DebugMdxQueryExecTree getMdxDebuggerTree(final String schema) {
    // Returns null for a null schema name, for a schema with no map (never set, invalidated by a
    // callback, or reclaimed), and when the tree inside the map was reclaimed.
    if (schema == null) return null;
    final SoftKey schemaKey = new SoftKey(schema);
    final ConcurrentMap<SoftKey, Object> cache = this.softCacheSchema.get(schemaKey);
    if (cache != null) {
      final DebugMdxQueryExecTree tree = (DebugMdxQueryExecTree)cache.get(IcCubeServerSessionContext.MDX_DEBUGGER_TREE_KEY);
      return tree;
    }
    return null;
  }

  /**
   * Reuses the schema's existing map if there is one; otherwise it creates a soft-valued map
   * holding the tree and registers it under the schema name.
   */
  public void setMdxDebuggerTree(final String schema, final DebugMdxQueryExecTree tree) {
    final SoftKey schemaKey = new SoftKey(schema);
    ConcurrentMap<SoftKey, Object> cache = this.softCacheSchema.get(schemaKey);
    if (cache != null) {
      cache.put(IcCubeServerSessionContext.MDX_DEBUGGER_TREE_KEY, tree);
    } else {
      // The inner map gets soft values too, so the tree itself can be reclaimed even while the
      // schema map survives.
      cache = CacheBuilder.newBuilder()
                          .softValues()
                          .<SoftKey, Object>build().asMap();
      cache.put(IcCubeServerSessionContext.MDX_DEBUGGER_TREE_KEY, tree);
      this.softCacheSchema.put(schemaKey, cache);
    }
  }

  /**
   * The key's class picks the map: StrongKey reads strongCache and SoftKey reads softCache. The
   * cast to T is unchecked, so a wrong type only fails with a ClassCastException where the caller
   * assigns the result. A SoftKey lookup may return null even after addToCache if the value was
   * collected.
   */
  @Nullable
  public <T> T getFromCache(final Key key) {
    if (key instanceof StrongKey) {
      final Object val = this.strongCache.get(key);
      return (T)val;
    } else if (key instanceof SoftKey) {
      final Object val = this.softCache.get(key);
      return (T)val;
    } else {
      // Any other Key subclass is rejected, since no third cache exists.
      throw new RuntimeException("internal error : unexpected cache key");
    }
  }

  /**
   * Same class-based dispatch as getFromCache. A StrongKey put goes into a ConcurrentHashMap,
   * which throws NullPointerException on a null value.
   */
  public void addToCache(final Key key, final Object value) {
    if (key instanceof StrongKey) {
      this.strongCache.put((StrongKey)key, value);
    } else if (key instanceof SoftKey) {
      this.softCache.put((SoftKey)key, value);
    } else {
      throw new RuntimeException("internal error : unexpected cache key");
    }
  }

  public OlapEngineSchemaDefFactoryHelper getDeployedSchemaDefFactoryHelper(final OlapRuntimeContext context) {
    return this.applicationContext.getDeployedSchemaDefFactoryHelper(context);
  }

  /**
   * Static and synchronized, so every request from every session serializes on the class lock
   * here. Two concurrent first requests of one session therefore cannot each build a context.
   * getSession() creates an HTTP session when the request has none; that new session then lacks a
   * principal and ends in the exception below.
   */
  public synchronized static IcCubeServerSessionContext getOrCreateSessionContext(final HttpServletRequest request)
      throws IcCubeServerSessionException {
    final HttpSession session = request.getSession();
    IcCubeServerSessionContext sessionContext =
        (IcCubeServerSessionContext)session.getAttribute(IcCubeServerSessionContext.SERVLET_CONTEXT_KEY);
    if (sessionContext == null) {
      final OlapPrincipal principal = (OlapPrincipal)session.getAttribute("icCube.principal");
      if (principal == null) {
        // A session with no principal attribute cannot be given a context; the caller receives
        // this unchecked exception.
        throw new IcCubeServerSessionException("Missing user. This is possibly due to a session timeout; please log in again to continue.");
      }
      final Boolean sessionLessValue = (Boolean)session.getAttribute(IcCubeServerSessionContext.SERVLET_CONTEXT_KEY_SESSION_LESS);
      // An absent flag counts as false, so only an explicit Boolean.TRUE marks the session as
      // session-less.
      final boolean sessionLess = sessionLessValue != null && sessionLessValue;
      // Built only for the creation log line; for example a session-less request from port 5000
      // yields a string starting "[session-less][client-addr:" and ending "[remote-port:5000]".
      final String origin = (sessionLess ? "[session-less]" : "") +
          "[client-addr:" + OlapHttpUtils.getClientIpAddr(request) + "] " +
          "[remote-host:" + request.getRemoteHost() + "] " +
          "[remote-addr:" + request.getRemoteAddr() + "] " +
          "[remote-port:" + request.getRemotePort() + "]";
      sessionContext = IcCubeServerSessionContext.createSessionContext(request.getServletContext(),
          session, sessionLess, session.getId(), origin, principal);
      // Stored so that later requests take the else branch and reuse this instance.
      session.setAttribute(IcCubeServerSessionContext.SERVLET_CONTEXT_KEY, sessionContext);
    } else {
      if (OlapLoggers.SESSIONS.isDebugEnabled()) {
        final boolean sessionLess = sessionContext.isSessionLess();
        OlapLoggers.SESSIONS.debug("[session] icCube session " + (sessionLess ? "[session-less]" : "") + "used [" + sessionContext.getSessionId() + "] [user:" + sessionContext.getUserName() + "] [role:" + sessionContext.getUserRoleName() + "]");
      }
      // Only reuse updates the last-used time; a new context already got it from its constructor.
      sessionContext.onTouched();
    }
    return sessionContext;
  }

  private static IcCubeServerSessionContext createSessionContext(final ServletContext servletContext,
      final HttpSession session, final boolean sessionLess, final String sessionId,
      final String origin, final OlapPrincipal principal) {
    // The engine session context is created here, and its lifetime is tied to this wrapper.
    final IcCubeServerApplicationContext applicationContext = IcCubeServerApplicationContext.getApplicationContext(servletContext);
    final OlapEngineSessionContext olapEngineSessionContext =
        new OlapEngineSessionContext(applicationContext.getOlapEngineApplicationContext(), sessionLess, sessionId, principal);
    final IcCubeServerSessionContext sessionContext =
        new IcCubeServerSessionContext(applicationContext, session, sessionId, olapEngineSessionContext);
    if (OlapLoggers.SESSIONS.isInfoEnabled()) {
      OlapLoggers.SESSIONS.info("[session] icCube session " + (sessionLess ? "[session-less] " : "") + "created [" + sessionId + "] for user [" + principal.getName() + "] " + origin);
    }
    final OlapCacheManager cacheManager = applicationContext.getCacheManager();
    // Registration makes the session known to the shared cache manager, which can then read its
    // id, user and timestamps through IOlapSessionCacheManager.
    cacheManager.registerSession(sessionContext);
    return sessionContext;
  }

  /**
   * Holds the same class lock as getOrCreateSessionContext, so destruction and creation of
   * contexts never interleave. Sessions without a stored context are ignored.
   */
  public synchronized static void onSessionDestroyed(final HttpSession session) {
    final IcCubeServerSessionContext sessionContext =
        (IcCubeServerSessionContext)session.getAttribute(IcCubeServerSessionContext.SERVLET_CONTEXT_KEY);
    if (sessionContext != null) {
      // The attribute is removed first, so a request arriving later for this HTTP session finds no
      // context and would have to build a new one.
      session.removeAttribute(IcCubeServerSessionContext.SERVLET_CONTEXT_KEY);
      final IcCubeServerApplicationContext applicationContext = sessionContext.getApplicationContext();
      final OlapCacheManager cacheManager = applicationContext.getCacheManager();
      cacheManager.unregisterSession(sessionContext);
      if (OlapLoggers.SESSIONS.isInfoEnabled()) {
        OlapLoggers.SESSIONS.info("[session] icCube session destroyed [ " + sessionContext.getSessionId() + " ] " +
            "for user [" + sessionContext.getUserName() + "]");
      }
      final String xmlaSessionId =
          (String)session.getAttribute("icCubeServer.xmlaSessionContext");
      // An XMLA engine session is closed only if one was recorded on this HTTP session, and its
      // attribute is removed before closing.
      if (xmlaSessionId != null) {
        session.removeAttribute("icCubeServer.xmlaSessionContext");
        final XmlaServerProxy xmlaEngine = applicationContext.getXmlaServerProxy();
        xmlaEngine.closeSession(xmlaSessionId);
      }
    }
  }

  /**
   * ConcurrentHashMap.computeIfAbsent runs the mapping function at most once per absent name and
   * stores its result atomically. If the function returns null, nothing is stored and null is
   * returned. The cast to T is unchecked.
   */
  public <T> T computeIfAbsentCachedData(final String name, final Function<String, T> mappingFunction) {
    return (T)this.cachedData.computeIfAbsent(name, mappingFunction);
  }

  /**
   * Equality needs the same concrete class and equal names, so StrongKey("a") and SoftKey("a") are
   * different keys. The name must be non-null, because equals and hashCode dereference it.
   */
  public abstract static class Key {
    final String value;

    public Key(final String value) {
      super();
      this.value = value;
    }

    @Override
	public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || this.getClass() != o.getClass()) return false;

      final Key key = (Key)o;

      if (!this.value.equals(key.value)) return false;

      return true;
    }

    @Override
	public int hashCode() {
      return this.value.hashCode();
    }
  }

  /**
   * Marks a key whose value addToCache puts into the strong cache.
   */
  public static class StrongKey
  extends Key {
    public StrongKey(final String value) {
      super(value);
    }
  }

  /**
   * Marks a key whose value goes into a soft-valued map.
   */
  public static class SoftKey
  extends Key {
    public SoftKey(final String value) {
      super(value);
    }
  }

}
