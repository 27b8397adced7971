package rallemex.iccube.server;

import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.http.IcCubeHttpComponent;
import rallemex.iccube.server.xmla.IcCubeXmlaComponent;

/**
 * Callbacks fired at stages of server startup. Three hooks report where configuration is read from
 * (system property, environment, install directory), and three more report the same sources for
 * Log4j. Later hooks receive the unmarshalled configuration, the directories, the engine and the
 * started HTTP and XMLA components. Two hooks return a boolean that the caller reads, unlike the
 * void ones.
 */
public interface IcCubeServerListener {

  void onConfiguringFromSysProp();

  void onConfiguringFromEnvironment();

  void onConfiguringFromInstallDirectory();


  void onConfiguringLog4JFromSysProp();

  void onConfiguringLog4JFromEnvironment();

  void onConfiguringLog4jJFromInstallDirectory();


  void onConfigurationUnmarshalled( OlapRuntime runtime, IcCubeServerConfiguration configuration );

  void onBeforeCreateAndSetup( OlapDirectories directories );

  /**
   * Returns a boolean answer for the engine about to start; the adapter answers true.
   */
  boolean onBeforeStart( IcCubeEngine server );

  void onHttpComponentStarted( IcCubeHttpComponent component );

  void onXmlaComponentStarted( IcCubeXmlaComponent component );

  void onStarted( IcCubeEngine server );

  /**
   * Also answers with a boolean; the adapter default is true.
   */
  boolean onBeforeLoadOnStartupSchemas();
}
