/*
 * Immutable description of one UI action: where it is shown, its flags, its translated texts, the
 * URL to call with its parameters, optional progress polling actions, and what the client does
 * after it runs. Instances are created only by UxActionBuilder, which resolves defaults before
 * calling the package-private constructor. Apart from synopsis, which setSynopsis can replace, all
 * fields are final.
 */
package rallemex.iccube.ux.common.action;

import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;

import org.jetbrains.annotations.Nullable;

public class UxAction implements UxSerializable {
    /**
     * Placements are distinct powers of two so several can be combined with bitwise OR, e.g.
     * PLACEMENT_TOOLBAR | PLACEMENT_FAB gives 9.
     */
    public static final int PLACEMENT_TOOLBAR = 1;
    public static final int PLACEMENT_MENU = 2;
    public static final int PLACEMENT_CENTER = 4;
    public static final int PLACEMENT_FAB = 8;
    public static final int PLACEMENT_IN_PLACE = 16;

    /**
     * Attribute flags, also single bits from 0x01 to 0x200, ORed into attrs; UxActionBuilder adds
     * several of them from the query meta.
     */
    public static final int ATTR_FILE_UPLOAD = 0x01;
    public static final int ATTR_CREATE = 0x02;
    public static final int ATTR_REFRESH = 0x04;
    public static final int ATTR_CACHE = 0x08;
    public static final int ATTR_VALIDATE_SCHEMA_DEF = 0x10;
    public static final int ATTR_DEPLOY_SCHEMA_DEF = 0x20;
    public static final int ATTR_DEPLOY_LOAD_SCHEMA_DEF = 0x40;
    public static final int ATTR_FOLDER_ONLY = 0x80;
    public static final int ATTR_USE_CASE_CACHING = 0x100;
    public static final int ATTR_SNACKBAR_OFF = 0x200;

    private final int placement;
    private final String id;
    private final int attrs;
    private final String caption;
    @Nullable
    private final String captionEx;
    /**
     * Marked transient, so standard Java serialization leaves it out while captionSearch() still
     * returns it.
     */
    @Nullable
    private final transient String captionSearch;
    @Nullable
    private final String title;
    /**
     * Not final, unlike the other texts, because setSynopsis can change it after the action is
     * built.
     */
    @Nullable
    private String synopsis;
    @Nullable
    private final String processingInfo;
    @Nullable
    private final String noticeText;
    /**
     * Resolved confirmation text; null when the builder was not asked for an OK/Cancel
     * confirmation.
     */
    @Nullable
    private final String okCancel;
    @Nullable
    private final String rawUrl;
    private final UxUrl url;
    private final UxField[] params;

    /**
     * Action to call to show progress, refreshed every progressInfoRefreshS seconds, with
     * progressContinuation as the action that follows; the builder sets all three together.
     */
    @Nullable
    private final UxAction progressInfo;
    @Nullable
    private final Integer progressInfoRefreshS;
    @Nullable
    private final UxAction progressContinuation;

    private final boolean replyAttached;
    private final UxActionContinuation continuation;
    @Nullable
    private final UxUseCase useCase;

    /**
     * Package-private: callers go through UxActionBuilder, which fills in defaults such as
     * placement, id, texts and URL first.
     */
    UxAction(int placement, String id, int attrs, String caption, @Nullable String captionEx, @Nullable String captionSearch,
             @Nullable String title, @Nullable String synopsis, @Nullable String processingInfo, @Nullable String noticeText,
             @Nullable String okCancel, @Nullable String rawUrl, UxUrl url, UxField[] params,
             @Nullable UxAction progressInfo, @Nullable Integer progressInfoRefreshS, @Nullable UxAction progressContinuation,
             boolean replyAttached, UxActionContinuation continuation, @Nullable UxUseCase useCase) {
        this.placement = placement;
        this.id = id;
        this.attrs = attrs;
        this.caption = caption;
        this.captionEx = captionEx;
        this.captionSearch = captionSearch;
        this.title = title;
        this.synopsis = synopsis;
        this.processingInfo = processingInfo;
        this.noticeText = noticeText;
        this.okCancel = okCancel;
        this.rawUrl = rawUrl;
        this.url = url;
        this.params = params;
        this.progressInfo = progressInfo;
        this.progressInfoRefreshS = progressInfoRefreshS;
        this.progressContinuation = progressContinuation;
        this.replyAttached = replyAttached;
        this.continuation = continuation;
        this.useCase = useCase;
    }

    public String id() {
        return id;
    }

    public String caption() {
        return caption;
    }

    @Nullable
    public String captionEx() {
        return captionEx;
    }

    @Nullable
    public String captionSearch() {
        return captionSearch;
    }

    public UxUrl getUrl() {
        return url;
    }

    public void setSynopsis(@Nullable String synopsis) {
        this.synopsis = synopsis;
    }

    /**
     * Returns only the caption, which may be null if no caption was set and the translation
     * service returned null.
     */
    @Override
    public String toString() {
        return caption;
    }
}
