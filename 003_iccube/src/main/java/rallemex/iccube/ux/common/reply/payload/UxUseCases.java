/*
 * Pairs a use-case list with an optional extra navigation tree; UxReplyPayload.attachUseCases
 * builds one on each call. Both values are stored as passed, null allowed.
 */
package rallemex.iccube.ux.common.reply.payload;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.builder.model.UxExtraNavigationTree;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxUseCases implements UxSerializable {

    @Nullable
    protected List<UxUseCase>       useCases;
    @Nullable
    private UxExtraNavigationTree   extraNavigation;

    public UxUseCases(@Nullable List<UxUseCase> useCases, @Nullable UxExtraNavigationTree extraNavigation) {
        this.useCases = useCases;
        this.extraNavigation = extraNavigation;
    }

}
