/*
 * Gives every IcCubeServerListener callback an empty body, so a subclass overrides only the stages
 * it cares about. The two boolean hooks answer true, so a subclass that leaves them alone never
 * returns false from them.
 */
package rallemex.iccube.server;

import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.http.IcCubeHttpComponent;
import rallemex.iccube.server.xmla.IcCubeXmlaComponent;

public class IcCubeServerListenerAdapter implements IcCubeServerListener {

  public void onConfiguringFromSysProp() {}

  public void onConfiguringFromEnvironment() {}

  public void onConfiguringFromInstallDirectory() {}


  public void onConfiguringLog4JFromSysProp() {}

  public void onConfiguringLog4JFromEnvironment() {}

  public void onConfiguringLog4jJFromInstallDirectory() {}


  public void onConfigurationUnmarshalled( OlapRuntime runtime, IcCubeServerConfiguration configuration ) {}

  public void onBeforeCreateAndSetup( OlapDirectories directories ) {}

  /**
   * Default true; a listener extending this adapter keeps true unless it overrides this method.
   */
  public boolean onBeforeStart( IcCubeEngine server ) {return true;}

  public void onHttpComponentStarted( IcCubeHttpComponent component ) {}

  public void onXmlaComponentStarted( IcCubeXmlaComponent component ) {}

  public void onStarted( IcCubeEngine server ) {}

  /**
   * Same default true as onBeforeStart.
   */
  public boolean onBeforeLoadOnStartupSchemas() {return true;}
}
