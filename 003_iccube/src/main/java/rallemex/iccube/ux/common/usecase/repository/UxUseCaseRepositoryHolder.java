package rallemex.iccube.ux.common.usecase.repository;

import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseRepository;
import rallemex.iccube.ux.builder.usecase.UxSchemaBuilderUseCaseRepository;
import rallemex.iccube.ux.console.usecase.UxConsoleUseCaseRepository;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the repositories cached for one key. Each slot starts null and is filled on demand by
 * UxUseCaseRepositories, which uses these package-visible fields only under its lock.
 */
public class UxUseCaseRepositoryHolder {
  /**
   * Compared with a freshly made key to decide whether this holder still applies.
   */
  final UxUseCaseRepositoryHolderKey key;

  @Nullable UxConsoleUseCaseRepository consoleUseCaseRepository;
  @Nullable UxAdminUseCaseRepository adminUseCaseRepository;
  @Nullable UxBuilderUseCaseRepository builderUseCaseRepository;
  @Nullable UxSchemaBuilderUseCaseRepository schemaBuilderUseCaseRepository;

  public UxUseCaseRepositoryHolder(UxUseCaseRepositoryHolderKey key) {
    this.key = key;
  }
}
