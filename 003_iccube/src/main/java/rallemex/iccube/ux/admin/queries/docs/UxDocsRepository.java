/*
 * Describes one selectable docs repository. It holds its type, whether it is enabled, a translated
 * caption and tooltip text, an optional action list and an optional details action. It implements
 * `UxSerializable` and has no readers in this class. Instances are immutable once built.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.action.UxAction;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsRepository implements UxSerializable {

    //region Fields

    @SuppressWarnings("unused")
    private final UxDocsRepositoryType id;
    @SuppressWarnings("unused")
    private final boolean enabled;
    @SuppressWarnings("unused")
    private final String caption;
    @SuppressWarnings("unused")
    private final String description;
    /**
     * `UxDocsQuery` always passes null here.
     */
    @Nullable
    private final List<UxAction> actions;
    @Nullable
    private final UxAction actionDetails;

    //endregion
    //region Constructors


    public UxDocsRepository(UxDocsRepositoryType id, boolean enabled, String caption, String description, @Nullable List<UxAction> actions, @Nullable UxAction actionDetails) {
        this.id = id;
        this.enabled = enabled;
        this.caption = caption;
        this.description = description;
        this.actions = actions;
        this.actionDetails = actionDetails;
    }

    //endregion

}
