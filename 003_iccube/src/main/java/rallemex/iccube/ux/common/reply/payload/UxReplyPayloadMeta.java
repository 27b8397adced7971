/*
 * Records the payload's simple class name, the current use case and optional extra use-case text.
 * It answers use-case questions for UxReplyPayload. The use case can be replaced at any time,
 * while the extra text is set at most once.
 */
package rallemex.iccube.ux.common.reply.payload;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.builder.usecase.UxBuilderUseCaseName;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.common.usecase.UxUseCaseRef;

import org.jetbrains.annotations.Nullable;

public class UxReplyPayloadMeta {

    private final String      type;
    @Nullable
    private UxUseCase         useCase;
    @Nullable
    private String            useCaseAdditionalInfo;

    public UxReplyPayloadMeta(Class<? extends UxReplyPayload> type) {
        this(type, null);
    }

    public UxReplyPayloadMeta(Class<? extends UxReplyPayload> type, @Nullable String useCaseAdditionalInfo) {
        // Only the simple name is kept, for example "UxPropertyTableReplyPayload", without the
        // package.
        this.type = type.getSimpleName();
        // A blank string such as "  " is treated as absent and stored as null.
        this.useCaseAdditionalInfo = CdStringUtils.isNotNullAndNotBlank(useCaseAdditionalInfo)
                                     ? useCaseAdditionalInfo
                                     : null;
    }

    public boolean isForSchemaDefRevisions() {
        return useCase != null && useCase.isSchemaDefRevisions();
    }

    /**
     * First value wins. If the constructor already stored a non-blank text, later calls are
     * ignored. Passing null while unset leaves it unset.
     */
    public void attachUseCaseAdditionalInfo(String useCaseAdditionalInfo) {
        if (this.useCaseAdditionalInfo == null) {
            this.useCaseAdditionalInfo = useCaseAdditionalInfo;
        }
    }

    /**
     * Replaces any earlier use case unconditionally; null clears it.
     */
    public void attachUseCase(UxUseCase useCase) {
        this.useCase = useCase;
    }

    public boolean hasUseCase() {
        return this.useCase != null;
    }

    @Nullable
    public UxUseCase currentUseCase() {
        return useCase;
    }

    /**
     * True when the use case's own meta is a semantic layer. It is also true when its parent use
     * case id equals the enum constant name "SemanticLayer", so a child screen of that use case
     * still qualifies.
     */
    public boolean isCurrentUseCaseWithSemanticLayerExtraNavigation() {
        if (useCase == null) {
            return false;
        }
        UxQueryMeta meta = useCase.meta();
        if (meta.isSemanticLayer()) {
            return true;
        }
        UxUseCaseRef parentUseCase = useCase.getParentUseCase();
        return parentUseCase != null && UxBuilderUseCaseName.SemanticLayer.name().equals(parentUseCase.id());
    }

    /**
     * Same two-step test as the semantic-layer check, against the meta's measures flag and the
     * parent id "Measures".
     */
    public boolean isCurrentUseCaseWithMeasuresExtraNavigation() {
        if (useCase == null) {
            return false;
        }
        UxQueryMeta meta = useCase.meta();
        if (meta.isMeasures()) {
            return true;
        }
        UxUseCaseRef parentUseCase = useCase.getParentUseCase();
        return parentUseCase != null && UxBuilderUseCaseName.Measures.name().equals(parentUseCase.id());
    }

}
