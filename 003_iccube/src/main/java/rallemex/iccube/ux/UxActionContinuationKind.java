package rallemex.iccube.ux;

/**
 * What the client does once an action is completed.
 */
public enum UxActionContinuationKind implements UxSerializable {
    ACTION,
    DOCKABLE_RESULT,
    NAVIGATE,
    NAVIGATE_EX,
    NAVIGATE_EXTERNAL,
    OPEN_EXTERNAL,
    OPEN_INTERNAL,
    REFRESH,
    RELOAD,
    RESULT
}
