/*
 * Three public flags that start false; IcCubeCheckers installs a fresh instance on IcCubeEngine.
 */
package rallemex.iccube.embedded;

public class IcCubeExpiryDateNotification {

  public boolean notified30;
  public boolean notified7;
  public boolean notified1;

}
