package rallemex.iccube.ux.common.action;

import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

/**
 * What the client does after an action completes: a kind, plus at most one of a target use case or
 * a follow-up action. The constructors never set both.
 */
public class UxActionContinuation implements UxSerializable {
    private final UxActionContinuationKind kind;

    @Nullable
    private final UxUseCase useCase;
    @Nullable
    private final UxAction action;

    public UxActionContinuation(UxActionContinuationKind kind) {
        this.kind = kind;

        this.useCase = null;
        this.action = null;
    }

    /**
     * The use case is kept without its actions: an action may lead back to the use case that holds
     * it (e.g. DeleteAllPerms in AllPerms), a loop the reply could not serialise.
     */
    public UxActionContinuation(UxActionContinuationKind kind, @Nullable UxUseCase useCase) {
        this.kind = kind;

        this.useCase = useCase != null ? useCase.withoutActions() : null;
        this.action = null;
    }

    public UxActionContinuation(UxActionContinuationKind kind, @Nullable UxAction action) {
        this.kind = kind;

        this.useCase = null;
        this.action = action;
    }
}
