package rallemex.iccube.ux.common.usecase.repository;

import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseRepository;
import rallemex.iccube.ux.builder.usecase.UxSchemaBuilderUseCaseRepository;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.console.usecase.UxConsoleUseCaseRepository;

import org.jetbrains.annotations.Nullable;

/**
 * Caches one set of the four use-case repositories for the latest key, made of the context's
 * application permissions and babylon service. Each getOrCreate method replaces the whole holder
 * when the key differs, which drops every cached repository. It then lazily creates the requested
 * repository and registers its actions. All access to the holder happens under one lock, so
 * creation and action registration run while other callers wait.
 */
public class UxUseCaseRepositories {
  /**
   * Guards repositories; clear and every getOrCreate method take it.
   */
  private final Object                      globalLOCK = new Object();

  @Nullable
  private UxUseCaseRepositoryHolder         repositories;


  public void clear() {
    synchronized(globalLOCK) {
      this.repositories = null;
    }
  }

  public UxConsoleUseCaseRepository getOrCreateConsoleUseCaseRepository(UxQueryContext context) {
    var key = createKey(context);

    synchronized(globalLOCK) {
      // Example: a caller with permissions P1 fills the holder, then a caller with P2 replaces it.
      // The next P1 call must create its repository again.
      if( repositories == null || !repositories.key.equals(key) ) {
        repositories = new UxUseCaseRepositoryHolder(key);
      }

      var repository = repositories.consoleUseCaseRepository;
      if( repository == null ) {
        repository = new UxConsoleUseCaseRepository(context);
        repositories.consoleUseCaseRepository = repository;

        // Actions are registered once, right after creation; a cached repository is returned
        // without registering again.
        repository.registerActions(context);
      }

      return repository;
    }
  }

  public UxAdminUseCaseRepository getOrCreateAdminUseCaseRepository(UxQueryContext context) {
    var key = createKey(context);

    synchronized(globalLOCK) {
      if( repositories == null || !repositories.key.equals(key) ) {
        repositories = new UxUseCaseRepositoryHolder(key);
      }

      var repository = repositories.adminUseCaseRepository;
      if( repository == null ) {
        repository = new UxAdminUseCaseRepository(context);
        repositories.adminUseCaseRepository = repository;

        repository.registerActions(context);
      }

      return repository;
    }
  }

  public UxBuilderUseCaseRepository getOrCreateBuilderUseCaseRepository(UxQueryContext context) {
    var key = createKey(context);

    synchronized(globalLOCK) {
      if( repositories == null || !repositories.key.equals(key) ) {
        repositories = new UxUseCaseRepositoryHolder(key);
      }

      var repository = repositories.builderUseCaseRepository;
      if( repository == null ) {
        repository = new UxBuilderUseCaseRepository(context);
        repositories.builderUseCaseRepository = repository;

        repository.registerActions(context);
      }

      return repository;
    }
  }

  public UxSchemaBuilderUseCaseRepository getOrCreateSchemaBuilderUseCaseRepository(UxQueryContext context, UxSchemaId schemaId) {
    var key = createKey(context);

    synchronized(globalLOCK) {
      if( repositories == null || !repositories.key.equals(key) ) {
        repositories = new UxUseCaseRepositoryHolder(key);
      }

      var repository = repositories.schemaBuilderUseCaseRepository;
      // Unlike the other three, this repository is also recreated when it is attached to another
      // schema id, so only the last schema's repository is kept.
      if( repository == null || !repository.isAttachedToSchemaId(schemaId) ) {
        repository = new UxSchemaBuilderUseCaseRepository(context, schemaId);
        repositories.schemaBuilderUseCaseRepository = repository;

        repository.registerActions(context);
      }

      return repository;
    }
  }

  /**
   * Built outside the lock; it only reads from the context.
   */
  private static UxUseCaseRepositoryHolderKey createKey(UxQueryContext context) {
    return new UxUseCaseRepositoryHolderKey(context.getApplicationPermissions(), context.getUxBabylonService());
  }
}
