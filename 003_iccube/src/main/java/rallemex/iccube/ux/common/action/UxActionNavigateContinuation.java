/*
 * Continuation of kind NAVIGATE_EX that carries a synopsis text and a list of actions; the use
 * case and action of the parent class stay null.
 */
package rallemex.iccube.ux.common.action;

import rallemex.iccube.ux.UxActionContinuationKind;

import java.util.List;

public class UxActionNavigateContinuation extends UxActionContinuation {
    private final String synopsis;
    private final List<UxAction> actions;

    public UxActionNavigateContinuation(String synopsis, List<UxAction> actions) {
        super(UxActionContinuationKind.NAVIGATE_EX);
        this.synopsis = synopsis;
        this.actions = actions;
    }
}
