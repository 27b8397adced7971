/*
 * A single yes-or-no check against a name, given as a string.
 */
package rallemex.iccube.ux.common.model;

public interface UxModelTypeSetupInfo {
    boolean is(String name);
}
