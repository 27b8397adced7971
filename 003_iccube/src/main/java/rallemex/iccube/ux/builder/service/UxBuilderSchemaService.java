package rallemex.iccube.ux.builder.service;

import rallemex.common.exception.CdError;
import rallemex.common.fs.revision.CdVFileRev;
import rallemex.common.fs.revision.CdVFileRevFolder;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.builder.factory.schema.OlapBuilderBaseSchemaDefFactory;
import rallemex.iccube.builder.factory.schema.OlapBuilderSchemaDefFactory;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderDataSourceDateTimeFormatKind;
import rallemex.iccube.builder.type.MemberPropertyConsistencyCheckType;
import rallemex.iccube.builder.type.MembersUpperLowerStrategyType;
import rallemex.iccube.directories.OlapDirectoriesResolved;
import rallemex.iccube.olap.component.schemas.OlapSchemaFactoryInfo;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.pub.tenant.OlapTenant;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxBuilderSchema;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaCreateProps;
import rallemex.iccube.ux.builder.model.UxBuilderSchemaLock;
import rallemex.iccube.ux.common.reply.UxErrorCode;
import rallemex.iccube.ux.processor.UxServerRequestParams;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * This service exposes all basic services in order to manage schemas.
 * For implementation details, see the cache and the repository documentation.
 */
public class UxBuilderSchemaService {
  private final String tenantDebug;
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  private final UxBuilderSchemaRepository repository;
  private final UxBuilderSchemaCache cache;

  /**
   * Create an instance of schema service.
   *
   * @param tenantDebug string used for debug utility in order to distinguish
   * the different instances of the same tenant
   * @param directories directories object
   * @param metaInformation meta information repository
   */
  public UxBuilderSchemaService(
      String tenantDebug, OlapDirectoriesResolved directories
      , OlapBuilderMetaInformationRepository metaInformation)
  {
    // Kept only as the caller's label for this instance; the service itself only stores it.
    this.tenantDebug = tenantDebug;

    // The cache is built on the repository, so the repository must exist first.
    this.repository = new UxBuilderSchemaRepository(directories, metaInformation);
    this.cache = new UxBuilderSchemaCache(repository);

    // Construction does not wait for the cache. Initial loading happens on a separate thread that
    // competes for the service lock like any other caller.
    OlapLoggers.UX_REQUEST_BUILDER.info("[ux.builder]"
        + repository.getTenantInfo()
        + " async. init. cache started");

    try {
      // The thread name carries the tenant, so the loading thread can be told apart when several
      // tenants run in one process.
      String threadName = "ux-builder-cache"
          + OlapTenant.info(repository.getTenant());
      // The cache is loaded without refreshing meta information. Requests arriving meanwhile block
      // on the service lock until this refresh releases it, or they acquire it first.
      new Thread(() -> refreshCache(false), threadName).start();
    } catch (RuntimeException ex) {
      OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder]"
          + repository.getTenantInfo()
          + " async. init. cache error", ex);
      // Only a failure to create or start the thread is caught here. Errors inside refreshCache
      // happen on the new thread and never reach this constructor.
      throw ex;
    }
  }

  /**
   * This processor is used as a lambda expression.
   *
   * @param <T> result object type of the processing
   * @see #processForWrite
   * @see #processForRead
   */
  @FunctionalInterface
  private interface Processor<T> {
    /**
     * Runs with the service lock held. Any exception it throws leaves the lock released by the
     * caller's finally block.
     */
    T process();
  }

  /**
   * This function execute a processor and returns
   * a result object after having a write lock on the schema service.
   *
   * @param processor processor lambda expression
   * @param <T> object type of the result
   * @return the lambda expression object result
   * @throws UxBuilderSchemaServiceException when the thread is interrupted while
   * waiting for the write lock
   * @see #processForRead
   * @see #lock
   */
  private <T> T processForWrite(Processor<T> processor) {
    OlapLoggers.UX_REQUEST_BUILDER
        .debug("[ux.builder] processForWrite: started");

    // The lock is acquired interruptibly, so a cancelled request stops waiting instead of blocking
    // behind a long operation.
    ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    try {
      writeLock.lockInterruptibly();
    } catch (InterruptedException ex) {
      OlapLoggers.UX_REQUEST_BUILDER.info("[ux.builder]"
          + repository.getTenantInfo()
          + " schema service write interrupted", ex);
      // An interrupted wait never reaches the finally block below, so no unlock is attempted for a
      // lock that was never taken.
      throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_SVC_WRITE_INTERRUPTED));
    }

    OlapLoggers.UX_REQUEST_BUILDER
        .debug("[ux.builder] processForWrite: processing");

    // The unlock sits in finally, so a throwing processor cannot leave the service locked for
    // every later caller.
    try {
      return processor.process();
    } finally {
      writeLock.unlock();

      OlapLoggers.UX_REQUEST_BUILDER
          .debug("[ux.builder] processForWrite: completed");
    }
  }

  /**
   * This function execute a processor and returns
   * a result object after having the write lock of the schema service.
   *
   * @param processor processor lambda expression
   * @param <T> object type of the result
   * @return the lambda expression object result
   * @throws UxBuilderSchemaServiceException when the thread is interrupted while
   * waiting for the lock
   * @see #processForWrite
   * @see #lock
   */
  private <T> T processForRead(Processor<T> processor) {
    // This acquires lock.writeLock(), so while it is held no other processForRead or
    // processForWrite caller can proceed.
    ReentrantReadWriteLock.WriteLock readLock = lock.writeLock();
    try {
      readLock.lockInterruptibly();
    } catch (InterruptedException ex) {
      OlapLoggers.UX_REQUEST_BUILDER.info("[ux.builder]"
          + repository.getTenantInfo()
          + " schema service read interrupted", ex);
      // The same error code as an interrupted write is reported here.
      throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_SVC_WRITE_INTERRUPTED));
    }

    try {
      return processor.process();
    } finally {
      // Releases the lock taken above, even when the processor throws.
      readLock.unlock();
    }
  }

  /**
   * This function refreshes the cache after acquiring the write lock.
   *
   * @param refreshMetaInformation if true also refresh meta-information object
   * @see #processForWrite
   */
  public void refreshCache(boolean refreshMetaInformation) {
    // When requested, meta information is refreshed first, under the same service lock as the
    // cache reload, so no schema is loaded with the old one in between.
    processForWrite(() -> {
      if (refreshMetaInformation) {
        repository.refreshMetaInformation();
      }
      cache.refresh();
      return null;
    });
  }

  /**
   * This function removes a schema definition from cache after a lock for write.
   *
   * @param schemaId schema identifier
   * @see #processForWrite
   */
  public void removeSchemaDefinition(UxSchemaId schemaId) {
    processForWrite(() -> {
      cache.removeSchemaDefinition(schemaId);
      return null;
    });
  }

  /**
   * This function collects cache statistics.
   * <p>The statistics are returned under the service lock.
   *
   * @return the collected statistics
   * @see #processForRead
   * @see UxBuilderSchemaCacheStats
   */
  public UxBuilderSchemaCacheStats cacheStats() {
    return processForRead(cache::stats);
  }

  /**
   * This function returns a revision folder under the service lock.
   *
   * @param relPath relative path of the revision folder
   * @return a revision folder or null
   * @see #processForRead
   */
  @Nullable
  public CdVFileRevFolder getRevDirectory(String relPath) {
    return processForRead(() -> repository.getRevDirectory(relPath));
  }

  /**
   * Apply the given function on each revision directory.
   *
   * @param consumer the function to apply
   * @see #processForRead(Processor)
   */
  public void forEachRevDirectory(Consumer<CdVFileRevFolder> consumer) {
    processForRead(() -> {
      repository.forEachRevDirectory(consumer);
      return null;
    });
  }

  /**
   * This function restores a schema from a revision directory.
   * <p>Upon completion of the process, the cache is notified of the restored schema.
   *
   * @param savedBy person's identifier who performed the restore
   * @param relPath relative path of the revision directory
   * @return new schema information
   * @see #processForWrite
   */
  public UxBuilderSchemaInfo restoreRevDirectory(String savedBy, String relPath) {
    return processForWrite(() -> {
      // The repository restore and the cache notification share one lock hold, so no other caller
      // sees the restored files before the cache knows about them.
      UxBuilderSchema restoredSchema = repository.restoreRevDirectory(savedBy, relPath);
      cache.onSchemaRestored(restoredSchema);

      String restoredSchemaName = restoredSchema.getName();
      //noinspection DataFlowIssue
      File restoredSchemaFile = restoredSchema.getFactory().getXmlFile();
      return new UxBuilderSchemaInfo(restoredSchemaName, restoredSchemaFile);
    });
  }

  /**
   * The function <i>consumer</i> is applied on the read schema information.
   * <p>The enumeration of schemas is done under the service lock.
   *
   * @param consumer the function to apply on every schema information
   * @see #processForRead(Processor) 
   */
  public void forEachSchemaShortInfo(Predicate<OlapSchemaFactoryInfo> consumer) {
    processForRead(() -> {
      repository.forEachSchemaShortInfo(consumer);
      return null;
    });
  }

  /**
   * This function returns the schema name of the <i>schemaId</i>.
   * <ul>
   *   <li>If <i>schemaName</i> property is valued then the value is returned
   *   <li>If not the service seeks immediately in builder folder
   *   <li>If nothing is found the function returns null
   * </ul>
   * <p>The resolution of the schema name is done under the service lock.
   *
   * @param schemaId the object containing schema information
   * @return the name of the schema or null if not resolvable
   * @see #processForRead(Processor)
   */
  @Nullable
  public String getSchemaName(UxSchemaId schemaId) {
    // A schema name already present in the identifier short-circuits any file lookup and does not
    // take the service lock.
    if (CdStringUtils.isNotNullAndNotBlank(schemaId.schemaName)) {
      return schemaId.schemaName;
    }

    OlapSchemaFactoryInfo info = processForRead(() -> {
      try {
        // The builder file is resolved from schemaFile alone.
        File file = UxBuilderSchemaRepositoryHelper.createBuilderFile(repository.getVfs(), repository.getBuilderDirectory(), schemaId.schemaFile);
        return repository.getSchemaShortInfo(file, false);
      } catch (RuntimeException ex) {
        OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] could not retrieve the schema name " + schemaId, ex);
        return null;
      }
    });

    return info != null ? info.getName() : null;
  }

  /**
   * This function returns a short information schema object of <i>schemaId</i>.
   * <p>Depending of <i>withDef</i> value the definition is added
   * to the information schema object.
   * <p>The function executes under the service lock using {@link #processForRead}.
   *
   * @param schemaId schema identifier
   * @param withDef if set to true the definition is added in the returned object
   * @return the short version description of the schema
   * identified by <i>schemaId</i>
   * @throws UxBuilderSchemaServiceException when the schema cannot be found
   * @see #processForRead
   */
  public OlapSchemaFactoryInfo getSchemaShortInfo(UxSchemaId schemaId, boolean withDef) {
    return processForRead(() -> {
      // Unlike getSchemaName, a missing schema is an error here, not a null result.
      OlapSchemaFactoryInfo info = repository.getSchemaShortInfo(schemaId, withDef);
      if (info == null) {
        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_UNKNOWN, schemaId.asErrorInfo()));
      }
      return info;
    });
  }

  /**
   * This function provides a read lock and a reference on a schema object to <i>processor</i>.
   * <p>It uses internally {@link #readSchema(UxSchemaId, int, boolean, UxBuilderSchemaProcessor)}.
   * @param schemaId schema identifier
   * @param revNumber expected schema revision number (unmodified since)
   *                  or -1 if no revision number is expected
   * @param processor processor that uses the schema resolved object
   * @param <R> the result object of the processing
   * @return the result object after having applied <i>processor</i>
   * on the schema object
   * @see #readSchema(UxSchemaId, int, boolean, UxBuilderSchemaProcessor)
   * @see UxBuilderSchemaProcessor
   * @see #processForRead(Processor)
   */
  public <R> R readSchema(UxSchemaId schemaId, int revNumber, UxBuilderSchemaProcessor<R> processor) {
    return readSchema(schemaId, revNumber, false, processor);
  }

  /**
   * This function provides a read lock and a copy schema object to <i>processor</i>.
   * <p>It uses internally {@link #readSchema(UxSchemaId, int, boolean, UxBuilderSchemaProcessor)}.
   *
   * @param schemaId schema identifier
   * @param revNumber expected schema revision number (unmodified since)
   *                  or -1 if no revision number is expected
   * @param processor processor that uses the schema resolved object
   * @param <R> the result object of the processing
   * @return the result object after having applied <i>processor</i>
   * on the copy schema object
   * @see #readSchema(UxSchemaId, int, boolean, UxBuilderSchemaProcessor)
   * @see UxBuilderSchemaProcessor
   * @see #processForRead(Processor)
   */
  public <R> R readSchemaClone(UxSchemaId schemaId, int revNumber, UxBuilderSchemaProcessor<R> processor) {
    return readSchema(schemaId, revNumber, true, processor);
  }

  /**
   * This basic function use the <i>schemaId</i> to retrieve a copy schema object
   * from cache or reference.
   * <p>see {@link #getSchema(UxSchemaId, int, boolean)}.
   * <p>Then a read lock on the schema is obtained.
   * If an error occurs during the acquisition an {@link UxBuilderSchemaServiceException}
   * is thrown.
   * <p>Finally the processor is called passing the schema
   * with the read lock and the latter is removed when the processing is finished.
   *
   * @param schemaId schema identifier
   * @param expectedRevNumber expected schema revision number (unmodified since)
   * @param processor processor that uses the schema object
   * @param <R> the result object of the processing
   * @param clone if true, copies the schema object otherwise returns the
   *                      reference of the schema object (default)
   * @return the result object the object after having applied <i>processor</i>
   * on the schema object
   * @see UxBuilderSchemaProcessor
   * @see #getSchema(UxSchemaId, int, boolean)
   * @see UxBuilderSchemaLock
   * @see #processForRead(Processor)
   */
  private <R> R readSchema(UxSchemaId schemaId, int expectedRevNumber, boolean clone, UxBuilderSchemaProcessor<R> processor) {
    // The schema is fetched under the service lock, but that lock is released before the
    // per-schema lock below is taken. The revision check therefore reflects the moment of the
    // lookup only.
    UxBuilderSchema schema = getSchema(schemaId, expectedRevNumber, clone);

    // Per-schema lock: readers of the same schema may proceed together while the service lock is
    // free for others.
    Lock readLock = schema.readLock();
    try {
      readLock.lockInterruptibly();
    } catch (InterruptedException ex) {
      OlapLoggers.UX_REQUEST_BUILDER.info("[ux.builder]"
          + repository.getTenantInfo()
          + " schema read interrupted [" + schema.getName() + "]", ex);
      // Reached before the schema lock is held, so there is nothing to unlock.
      throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_READ_INTERRUPTED, schema.getName()));
    }

    try {
      // The processor receives a READ lock token. Service methods that call assertForWriteAccess
      // will reject it.
      return processor.process(new UxBuilderSchemaLock(UxBuilderSchemaLockKind.READ, schema), schema);
    } finally {
      readLock.unlock();
    }
  }

  /**
   * This function provides a write lock and read-write schema object to <i>processor</i>.
   *
   * @param schemaId schema identifier
   * @param revNumber expected schema revision number (unmodified since)
   * or -1 if no revision number is expected
   * @param processor processor that uses the schema resolved object
   * @param <R> the result object of the processing
   * @return the result object after having applied <i>processor</i>
   * on the schema object for write access
   * @throws UxBuilderSchemaServiceException if schema revision number
   * doesn't match the expected one
   * @see UxBuilderSchemaProcessor
   * @see #getSchema(UxSchemaId, int, boolean)
   * @see UxBuilderSchemaLock
   * @see #readSchema
   * @see #readSchemaClone 
   */
  public <R> R writeSchema(UxSchemaId schemaId, int revNumber, UxBuilderSchemaProcessor<R> processor) {
    // Always the cached reference, never a copy, because writes must affect the shared object.
    UxBuilderSchema schema = getSchema(schemaId, revNumber, false);

    Lock writeLock = schema.writeLock();
    try {
      writeLock.lockInterruptibly();
    } catch (InterruptedException ex) {
      OlapLoggers.UX_REQUEST_BUILDER.info("[ux.builder]"
          + repository.getTenantInfo()
          + " schema write interrupted [" + schema.getName() + "]", ex);
      throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_WRITE_INTERRUPTED, schema.getName()));
    }

    try {
      // The WRITE token handed to the processor lets it call saveSchemaDef and similar methods,
      // which assert write access.
      return processor.process(new UxBuilderSchemaLock(UxBuilderSchemaLockKind.WRITE, schema), schema);
    } finally {
      writeLock.unlock();
    }
  }

  /**
   * This function executes under the service lock and
   * calls {@link #getSchemaUnsafe(UxSchemaId, int, boolean)}.
   *
   * @param schemaId schema identifier
   * @param expectedRevNumber expected schema revision number (unmodified since)
   * or -1 if no revision number is expected
   * @param clone if true, copies the schema object otherwise returns the
   *                      reference of the schema object (default)
   * @return schema object
   * @see #processForRead(Processor)
   * @see #getSchemaUnsafe(UxSchemaId, int, boolean)
   */
  private UxBuilderSchema getSchema(UxSchemaId schemaId, int expectedRevNumber, boolean clone) {
    return processForRead(
        () -> getSchemaUnsafe(schemaId, expectedRevNumber, clone));
  }

  /**
   * Get a schema copy or the schema reference of cache from a schema id object.
   * <p>The <i>expectedRevNumber</i> is used to check if the requested schema
   * object has been modified since the last read pass.
   * <p>This function shall be used <u>only</u> inside the service lock.
   *
   * @param schemaId schema identifier
   * @param expectedRevNumber expected schema revision number (unmodified since)
   * or -1 if no revision number is expected
   * @param clone if true, copies the schema object otherwise returns the
   *                      reference of the schema object (default)
   * @return the schema object
   * @throws UxBuilderSchemaServiceException
   * <ul>
   *   <li>SCHEMA_UNKNOWN if the schema is missing from cache and couldn't be loaded
   *   thanks to schema id object
   *   <li>SCHEMA_DEF_COPY_ERROR if schema def copy failed
   *   <li>SCHEMA_REV_NUMBER_MISMATCH if <i>expectedRevNumber</i>
   *   does not match schema revision number
   * </ul>
   */
  private UxBuilderSchema getSchemaUnsafe(UxSchemaId schemaId, int expectedRevNumber, boolean clone) {
    // getSchemaEx may load from disk on a cache miss. Null means it is neither cached nor
    // loadable.
    UxBuilderSchema schema = cache.getSchemaEx(schemaId);
    if (schema == null) {
      throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_UNKNOWN, schemaId.asErrorInfo()));
    }

    // -1 disables the optimistic check. Any other value must equal the current revision, e.g.
    // expected 3 against current 4 fails with both numbers in the error.
    if (expectedRevNumber != -1) {
      int revNumber = schema.getRevNumber();
      if (expectedRevNumber != revNumber) {
        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_REV_NUMBER_MISMATCH, schemaId.asErrorInfo(), revNumber, expectedRevNumber));
      }
    }

    // The revision check runs on the cached object before cloning, so a clone always starts from
    // the verified revision.
    if (clone) {
      try {
        // A READ token is built directly because the caller already holds the service lock and the
        // clone only reads the definition.
        OlapBuilderSchemaDefFactory schemaDef = new OlapBuilderSchemaDefFactory(schema.getDefinition(new UxBuilderSchemaLock(UxBuilderSchemaLockKind.READ, schema)));
        OlapBuilderSchemaDefFactory schemaDefClone = repository.copySchemaDef(schemaDef);
        // The clone wraps a new factory, so it has its own per-schema locks independent of the
        // cached instance.
        schema = new UxBuilderSchema(schemaDefClone);
      } catch (Exception ex) {
        // The error still names the cached schema, because the variable has not been reassigned
        // when the copy fails.
        OlapLoggers.UX_REQUEST_BUILDER.info("[ux.builder]" + repository.getTenantInfo() + " schema [" + schema.getName() + "] copy error", ex);
        throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.SCHEMA_DEF_COPY_ERROR, schema.getName(), ex.getMessage()));
      }
    }

    return schema;
  }

  /**
   * This function creates a new schema object with minimal information
   * from parameter <i>props</i>,
   * the schema object is then checked regarding the existence of the schema name.
   * <p>The function is executed under a write lock.
   *
   * @param savedBy person's identifier who performed the creation
   * @param props properties of the new schema
   * @return the information of the new created schema
   * @throws UxBuilderSchemaServiceException if the schema definition
   * already exists
   * @see OlapBuilderSchemaDefFactory
   * @see UxBuilderSchemaCreateProps
   * @see UxBuilderSchema
   * @see #processForWrite(Processor)
   */
  public OlapSchemaFactoryInfo saveSchemaForCreate(String savedBy, UxBuilderSchemaCreateProps props) {
    // The definition is built and filled outside the service lock; only the existence check and
    // the save need exclusive access.
    OlapBuilderSchemaDefFactory factory = new OlapBuilderSchemaDefFactory();
    OlapBuilderSchema definition = factory.getSchemaDefinition();
    // props is applied first. The three settings below then override whatever props set for those
    // fields.
    props.update(definition);

    definition.memberPropertyConsistencyCheck_(MemberPropertyConsistencyCheckType.ACTIVE);
    definition.setMembersUpperLowerCaseStrategy(MembersUpperLowerStrategyType.getDefault());
    definition.dataSourceDateTimeFormatKind_(OlapBuilderDataSourceDateTimeFormatKind.DateTimeFormatter);

    UxBuilderSchema schema = new UxBuilderSchema(factory);

    return processForWrite(() -> {
      // The existence check and the save share one lock hold, so two concurrent creations of the
      // same name cannot both pass the check.
      if (repository.isExisting(schema.getName())) {
        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_EXISTING, schema.getName()));
      }

      // The new schema is not yet visible to anyone else, so a READ token suffices for the
      // repository save.
      UxBuilderSchemaLock lock = new UxBuilderSchemaLock(UxBuilderSchemaLockKind.READ, schema);
      repository.saveSchemaDefForCreate(savedBy, lock, schema);
      // The cache learns of the schema only after it has been written, so the cache never lists a
      // schema that failed to save.
      cache.onSchemaCreated(schema);

      return schema.getInfo();
    });
  }

  /**
   * This function creates a new schema object from
   * the HTTP upload parameters <i>params</i>.
   * <p>The function is executed under a write lock.
   *
   * @param savedBy person's identifier who performed the upload
   * @param fileName name of the uploaded file
   * @param params HTTP upload parameters
   * @return the information of the uploaded schema
   * @see OlapBuilderSchemaDefFactory
   * @see UxBuilderSchema
   * @see #processForWrite(Processor)
   */
  public UxBuilderSchemaInfo saveSchemaDefForUpload(String savedBy, String fileName, UxServerRequestParams params) {
    return processForWrite(() -> {
      // Unmarshalling runs inside the write lock, so a large upload blocks all other service
      // callers until it is done.
      UxBuilderSchema uploadedSchema = repository.unmarshallSchemaDefForUpload(fileName, params);

      UxBuilderSchemaLock lock = new UxBuilderSchemaLock(UxBuilderSchemaLockKind.READ, uploadedSchema);
      repository.saveSchemaDefForUpload(savedBy, lock, uploadedSchema);
      cache.onSchemaUploaded(uploadedSchema);

      String name = uploadedSchema.getName();
      //noinspection DataFlowIssue
      File file = uploadedSchema.getFactory().getXmlFile();
      return new UxBuilderSchemaInfo(name, file);
    });
  }

  /**
   * This function updates a schema object thanks to the XML definition <i>content</i>,
   * all this done under a write lock.
   * <p>The function process is composed of:
   * <ol>
   *   <li>Unmarshall a schema object from the XML definition
   *   <li>Compare the original schema name to the one of schema unmarshalled (see above)
   *   and throw an exception on difference
   *   <li>Set the original schema file on the unmarshalled schema
   *   <li>Save the schema object
   *   <li>Update cache for the modified schema object
   * </ol>
   * 
   * @param savedBy person's identifier who performed the edition
   * @param schemaId schema identifier
   * @param content the XML schema definition
   * @throws UxBuilderSchemaServiceException if the schema is unknown or renamed
   * @see OlapBuilderSchemaDefFactory
   * @see UxBuilderSchema
   * @see #processForWrite(Processor)
   */
  public void saveSchemaDefForXmlEdition(String savedBy, UxSchemaId schemaId, String content) {
    processForWrite(() -> {
      // The name is taken from the stored schema, not from the submitted XML, which is then
      // checked against it.
      OlapSchemaFactoryInfo schema = repository.getSchemaShortInfo(schemaId, false);
      if (schema == null) {
        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_UNKNOWN, schemaId.asErrorInfo()));
      }

      UxBuilderSchema editedSchema = repository.unmarshallSchemaDefXmlEdition(schema.getName(), content);
      // Renaming through XML editing is refused: the saved file stays tied to the original name.
      if (!schema.getName().equals(editedSchema.getName())) {
        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_RENAME, schema.getName(), editedSchema.getName()));
      }

      UxBuilderSchemaLock lock = new UxBuilderSchemaLock(UxBuilderSchemaLockKind.READ, editedSchema);
      OlapBuilderBaseSchemaDefFactory factory = editedSchema.getFactory();
      // The edited definition comes from text and has no file of its own. It is pointed at the
      // existing file so the save overwrites that schema.
      factory.setXmlFile(schema.getFile());
      repository.saveSchemaDefForXmlEdition(savedBy, lock, editedSchema);
      cache.onSchemaXmlEdited(editedSchema);

      return null;
    });
  }
  
  /**
   * This function duplicates a schema definition thanks to the new schema name
   * <i>dupSchemaName</i>, an optional description <i>dupSchemaDescription</i>
   * and an optional group name of the duplicated schema.
   *
   * @param savedBy person's identifier who performed the copy
   * @param lock schema lock
   * @param schema the schema object to duplicate
   * @param dupSchemaName target schema name
   * @param dupSchemaDescription target schema description
   * @param dupSchemaGroup target schema group
   *
   * @throws UxBuilderSchemaServiceException if the copy name is the original name
   * or refers to an existing name
   * @see #processForWrite(Processor) 
   */
  public void saveSchemaDefForDuplicate(String savedBy, UxBuilderSchemaLock lock, UxBuilderSchema schema, String dupSchemaName, @Nullable String dupSchemaDescription, @Nullable String dupSchemaGroup) {
    // Checked before taking the service lock, because it needs no repository state.
    if (schema.getName().equals(dupSchemaName)) {
      throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_DUPLICATE, schema.getName(), schema.getName()));
    }

    processForWrite(() -> {
      // The target name is checked under the same lock hold as the copy, so a concurrent create
      // cannot take the name in between.
      if (repository.isExisting(dupSchemaName)) {
        throw new UxBuilderSchemaServiceException(CdError.create(UxErrorCode.SCHEMA_EXISTING, dupSchemaName));
      }

      // The write assertion runs inside the service lock, unlike the save methods below, which
      // assert before locking.
      lock.assertForWriteAccess(schema);
      //noinspection DataFlowIssue
      File file = schema.getFactory().getXmlFile();
      // The copy is made from the schema's file on disk, not from its in-memory definition.
      UxBuilderSchema duplicatedSchema = repository.saveSchemaDefForDuplicate(savedBy, file, dupSchemaName, dupSchemaDescription, dupSchemaGroup);
      cache.onSchemaDuplicated(duplicatedSchema);

      return null;
    });
  }

  /**
   * This function saves a schema definition and bookmarks it.
   *
   * @param lock schema lock
   * @param schema the schema object to persist
   * @param savedBy person's identifier who performed the save
   * @param bookmark the bookmark for the revision
   * @see UxBuilderSchemaRepository#saveSchemaDefForBookmark
   * @see UxBuilderSchemaCache#onSchemaSaved
   * @see #processForWrite(Processor) 
   */
  public void saveSchemaDefForBookmark(UxBuilderSchemaLock lock, UxBuilderSchema schema, String savedBy, String bookmark) {
    // The caller must already hold the schema write lock. Its token is validated before the
    // service lock is requested.
    lock.assertForWriteAccess(schema);
    processForWrite(() -> {
      try {
        repository.saveSchemaDefForBookmark(lock, schema, savedBy, bookmark);
      } catch (RuntimeException ex) {
        // On failure the cache is still told about the save with the failure flag set, before the
        // wrapped error is thrown.
        cache.onSchemaSaved(schema, true);
        throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.SCHEMA_SAVE_ERROR, schema.getName(), ex.getMessage()));
      }
      // Reached only when the repository save succeeded.
      cache.onSchemaSaved(schema, false);
      return null;
    });
  }

  /**
   * This function saves a schema definition.
   *
   * @param savedBy person's identifier who performed the save
   * @param lock schema lock
   * @param schema the schema object to persist
   * @param operation the operation that led to the save
   * @see UxBuilderSchemaRepository#saveSchemaDef
   * @see UxBuilderSchemaCache#onSchemaSaved
   * @see #processForWrite(Processor) 
   */
  public void saveSchemaDef(String savedBy, UxBuilderSchemaLock lock, UxBuilderSchema schema, String operation) {
    lock.assertForWriteAccess(schema);
    processForWrite(() -> {
      try {
        repository.saveSchemaDef(savedBy, lock, schema, operation);
      } catch (RuntimeException ex) {
        // Same failure handling as saveSchemaDefForBookmark: the cache is notified with the flag
        // set, then the error is wrapped with the schema name.
        cache.onSchemaSaved(schema, true);
        throw new UxBuilderSchemaServiceException(ex, CdError.create(UxErrorCode.SCHEMA_SAVE_ERROR, schema.getName(), ex.getMessage()));
      }
      cache.onSchemaSaved(schema, false);
      return null;
    });
  }
  
  /**
   * This function applies the passed <i>consumer</i>
   * on each revision of the given schema.
   * <p>The function is executed under the service lock.
   * 
   * @param lock schema lock
   * @param schema the schema which contains revision files
   * @param consumer to apply on each VFile revision
   * @see CdVFileRev
   * @see #processForRead(Processor) 
   */
  public void forEachSchemaDefRevisions(UxBuilderSchemaLock lock, UxBuilderSchema schema, Consumer<CdVFileRev> consumer) {
    // Read access is enough, because revisions are only listed here.
    lock.assertForReadAccess(schema);
    processForRead(() -> {
      repository.forEachSchemaRevision(lock, schema, consumer);
      return null;
    });
  }

  /**
   * This function gets a revision file of the <i>schema</i>.
   * <p>The function is executed under the service lock.
   *
   * @param lock schema lock
   * @param schema to be used
   * @param revFileName file name of the revision
   * @param withPayload if true the payload of the revision is included
   * @return the requested file revision
   * @see #processForRead(Processor)
   */
  public CdVFileRev getSchemaDefRevision(UxBuilderSchemaLock lock, UxBuilderSchema schema, String revFileName, boolean withPayload) {
    lock.assertForReadAccess(schema);

    return processForRead(() -> repository.getSchemaRevision(lock, schema, revFileName, withPayload));
  }

  /**
   * This function restores a schema revision (as defined in function
   * {@link #getSchemaDefRevision(UxBuilderSchemaLock, UxBuilderSchema, String, boolean)}).
   * <p>The function is executed under a write lock.
   *
   * @param savedBy the person requesting the restoration
   * @param lock schema lock
   * @param schema original schema
   * @param revFileName file name of the revision to restore
   * @see #processForWrite(Processor)
   */
  public void restoreSchemaDefRevision(String savedBy, UxBuilderSchemaLock lock, UxBuilderSchema schema, String revFileName) {
    // The restore replaces the schema content, so a write token is required even though the caller
    // supplies the schema.
    lock.assertForWriteAccess(schema);
    processForWrite(() -> {
      UxBuilderSchema restoredSchema = repository.restoreSchemaRevision(savedBy, lock, schema, revFileName);
      // The cache receives the object returned by the repository, not the schema passed in.
      cache.onSchemaRestored(restoredSchema);

      return null;
    });
  }

  /**
   * This function adds a bookmark to the given schema revision.
   *
   * @param lock schema lock
   * @param schema the schema of the revision
   * @param revFileName file name of the revision
   * @param bookmark the bookmark for the revision
   */
  public void bookmarkSchemaDefRevision(UxBuilderSchemaLock lock, UxBuilderSchema schema, String revFileName, String bookmark) {
    // Bookmarking changes revision metadata only, but it still requires a write token and the
    // exclusive service lock.
    lock.assertForWriteAccess(schema);

    processForWrite(() -> {
      repository.bookmarkSchemaRevision(lock, schema, revFileName, bookmark);
      return null;
    });
  }
  
  /**
   * This function deletes a schema.
   * <p>The function ends with a cache cleaning for the given schema.
   * 
   * @param schemaId identifier of the schema to delete
   * @see UxBuilderSchemaCache#onSchemaDeleted 
   * @see #processForWrite(Processor)
   */
  public void deleteSchema(UxSchemaId schemaId) {
    processForWrite(() -> {
      // The repository is deleted first. If it throws, the cache keeps the schema, so cache and
      // disk stay consistent.
      repository.deleteSchema(schemaId);
      cache.onSchemaDeleted(schemaId);
      
      return null;
    });
  }
  
  /**
   * This function validates the content <i>content</i> of
   * schema definition.
   *
   * @param metaInformation containing persistent class definitions
   * @param content the XML definition of the schema
   * @return the reformatted XML schema definition
   */
  public static String validateSchemaDefinition(OlapBuilderMetaInformationRepository metaInformation, String content) throws JAXBException {
    // The JAXB context is built from the meta information's persistent classes. A class missing
    // there makes unmarshalling fail.
    Class[] classes = metaInformation.getPersistentClasses();

    StringReader reader = new StringReader(content);
    // Any content that does not unmarshall into a schema factory throws JAXBException or
    // ClassCastException to the caller.
    OlapBuilderBaseSchemaDefFactory definition = (OlapBuilderBaseSchemaDefFactory) CdXmlUtils.unmarshall(null, reader, classes);

    Writer writer = new StringWriter();
    // Marshalling back normalises the XML, so the caller receives a reformatted text rather than
    // its input.
    CdXmlUtils.marshall(writer, definition, classes);
    return writer.toString();
  }

  /**
   * This function returns a deep copy of the object <i>bean</i>
   * through an XML marshalling round trip.
   * <p><u>This function disregards performances about memory and speed.</u>
   *
   * @param metaInformation meta information repository
   * @param bean object to duplicate
   * @return the deep copy of the original object
   * @param <T> type of the object
   * @see CdXmlUtils
   */
  @SuppressWarnings("unchecked")
  static public <T> T duplicateDefinition(OlapBuilderMetaInformationRepository metaInformation, T bean) throws JAXBException, IOException {
    Class[] classes = metaInformation.getPersistentClasses();

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // UTF-8 is used on both sides, so non-ASCII text survives the round trip.
    Writer writer = new BufferedWriter(new OutputStreamWriter(bytes, StandardCharsets.UTF_8));
    CdXmlUtils.marshall(writer, bean, classes);
    // Closing flushes the buffered writer. Without it the byte array could be missing the tail of
    // the XML.
    writer.close();

    // Decoded with the same charset used for encoding above.
    String xml = bytes.toString(StandardCharsets.UTF_8.name());
    T duplicatedObject = (T) CdXmlUtils.unmarshall(xml, classes);

    return duplicatedObject;
  }
}
