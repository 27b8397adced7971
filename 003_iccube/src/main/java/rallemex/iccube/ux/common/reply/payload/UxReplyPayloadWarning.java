/*
 * Immutable pair of a warning text and an optional related use case, attached to a reply through
 * attachWarning.
 */
package rallemex.iccube.ux.common.reply.payload;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

public class UxReplyPayloadWarning implements UxSerializable {

    private final String      information;
    @Nullable
    private final UxUseCase   useCase;

    public UxReplyPayloadWarning(String information, @Nullable UxUseCase useCase) {
        this.information = information;
        this.useCase = useCase;
    }

}
