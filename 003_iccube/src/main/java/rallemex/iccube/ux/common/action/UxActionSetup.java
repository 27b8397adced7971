/*
 * Enumerates three setup values: NAVIGATION_TREE, NONE and ALL.
 */
package rallemex.iccube.ux.common.action;

public enum UxActionSetup {
    NAVIGATION_TREE,
    NONE,
    ALL,
}
