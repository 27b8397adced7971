/*
 * Prepares server directories at startup. Most methods hand the configured directories to
 * OlapRuntime, while setUpBuilderDirectory seeds the builder directory. Seeding walks the schema
 * factory files of the cubes directory and copies each one into the builder directory at the same
 * relative path. It then refreshes the builder schema service cache. The web-pub and builder steps
 * do nothing unless their directory configuration reports wasCreated.
 */
package rallemex.iccube.embedded;

import rallemex.common.fs.CdVFileSystem;
import rallemex.common.fs.revision.CdVFileRevHelperConf;
import rallemex.common.fs.revision.CdVFileRevManagerKind;
import rallemex.iccube.builder.OlapBuilderMetaInformationRepository;
import rallemex.iccube.directories.OlapDirectoriesConfiguration;
import rallemex.iccube.directories.impl.OlapBuilderDirectoryConfiguration;
import rallemex.iccube.directories.impl.OlapWebPubDirectoryConfiguration;
import rallemex.iccube.olap.component.OlapEngineComponent;
import rallemex.iccube.olap.component.schemas.OlapEngineFileSystemSchemaDefFactoryHelper;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaService;

import java.io.File;
import java.io.IOException;

/**
 * Abstract, with only static methods, so it is never instantiated.
 */
public abstract class IcCubeEngineDirectoryHelper {

  public static void setUpWebPubDirectory(OlapRuntime runtime,
                                          IcCubeServerConfiguration configuration) {
    OlapDirectoriesConfiguration directories = configuration.getDirectories();
    OlapWebPubDirectoryConfiguration webPub = directories.getWebPubDirectory();

    // When wasCreated is false, the runtime is not called and the method does nothing.
    if (webPub.wasCreated()) {
      runtime.setUpWebPubDirectory(webPub.asFile());
    }
  }

  public static void setUpTenantsDirectory(OlapRuntime runtime,
                                           IcCubeServerConfiguration configuration) {
    runtime.setUpTenantsDirectory(configuration.getDirectories());
  }

  public static void setUpUsersDirectory(OlapRuntime runtime,
                                         IcCubeServerConfiguration configuration) {
    runtime.setUpUsersDirectory(configuration.getDirectories());
  }

  public static void setUpRolesDirectory(OlapRuntime runtime,
                                         IcCubeServerConfiguration configuration) {
    runtime.setUpRolesDirectory(configuration.getDirectories());
  }

  public static void setUpCubesDirectory(OlapRuntime runtime,
                                         IcCubeServerConfiguration configuration) {
    runtime.setUpCubesDirectory(configuration.getDirectories());
  }

  /**
   * The copies go through the vfs argument, while the file lookup reads through the component's
   * own VFS. The cache refresh runs only after every file has been handled.
   */
  public static void setUpBuilderDirectory(CdVFileSystem vfs,
                                           IcCubeServerConfiguration configuration,
                                           OlapEngineComponent olapEngineComponent,
                                           UxBuilderSchemaService service) {
    OlapDirectoriesConfiguration directoryConfiguration = configuration.getDirectories();
    OlapBuilderDirectoryConfiguration builderDirectoryConfiguration = directoryConfiguration.getBuilderDirectory();

    // When wasCreated is false, nothing is copied and the cache is not refreshed.
    if (builderDirectoryConfiguration.wasCreated()) {
      File tmpDirectory = directoryConfiguration.getTmpDirectory().asFile();
      File builderDirectory = directoryConfiguration.getBuilderDirectory().asFile();
      File cubesDirectory = directoryConfiguration.getCubesDirectory().asFile();
      File offlineDirectory = directoryConfiguration.getOfflineDirectory().asFile();
      OlapLoggers.SERVER.info("[directory] /builder directory setup using the content of [" + cubesDirectory.getAbsolutePath() + "]");
      OlapBuilderMetaInformationRepository builderMetaInfoRepository = olapEngineComponent.getBuilderMetaInformationRepository();

      // Used here only to enumerate schema factory files. It is given the cubes and offline
      // directories, a SCHEMA_CUBES revision configuration over the tmp and cubes directories, and
      // the builder meta-information repository.
      OlapEngineFileSystemSchemaDefFactoryHelper helper = new OlapEngineFileSystemSchemaDefFactoryHelper(
          olapEngineComponent.getVfs(),
          new CdVFileRevHelperConf(CdVFileRevManagerKind.SCHEMA_CUBES, tmpDirectory, cubesDirectory),
          cubesDirectory,
          offlineDirectory,
          builderMetaInfoRepository
      );

      // Copies every schema factory file from the cubes directory into the builder directory,
      // keeping its path relative to the cubes directory.
      helper.foreachSchemaFactoryFile(null, file -> {

        try {
          // For a cubes directory /data/cubes and a file /data/cubes/sales/a.xml, this gives
          // sales/a.xml, and destFile becomes builder/sales/a.xml.
          File path = CdVFileSystem.toRelativePath(cubesDirectory, file);
          // The relative path is kept, so files with the same name in different subdirectories
          // stay apart.
          File destFile = new File(builderDirectory, path.getPath());
          vfs.copyForDirectoryInitOnStartup(file, destFile);
        } catch (IOException ex) {
          OlapLoggers.GENERAL.warn(
              "Could not copy the schema [" + file.getName() + "] into the builder directory", ex);
        }
        return true;
      });

      OlapLoggers.SERVER.info("/builder refresh cache: started");
      // Runs after the copies, so the refreshed cache is built with the files just written.
      service.refreshCache(false);
      OlapLoggers.SERVER.info("/builder refresh cache: completed");
    }
  }
}
