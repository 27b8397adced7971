/*
 * Collects the settings of one action and, in build, fills every missing value from the query
 * meta, the translation service and the schema id before creating a UxAction. Schema builder
 * queries need the constructor that takes a schema id, the other one refuses them, and the schema
 * id is later used to create the query URL. build returns null when the query is not authorized in
 * the context. Because build writes the resolved defaults back into the builder's fields, calling
 * it twice reuses the first results and keeps any attribute bits already added.
 */
package rallemex.iccube.ux.common.action;

import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.ux.UxActionContinuationKind;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.common.field.UxField;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.processor.UxBabylonService;

import org.jetbrains.annotations.Nullable;

public class UxActionBuilder {
    private final UxQueryContext context;
    private final UxQueryMeta query;
    /**
     * Null only when the first constructor was used, which never receives a schema builder query.
     */
    @Nullable
    private UxSchemaId schemaId;

    private int placement;
    private String id;
    private int attrs;
    private String caption;
    private String captionEx;
    private String captionSearch;
    private String title;
    @Nullable
    private String synopsis;
    @Nullable
    private String processingInfo;
    @Nullable
    private String noticeText;
    /**
     * The confirmation is stored as a flag plus an optional parameter and an optional full
     * message; build turns them into one text.
     */
    private boolean okCancel;
    private String okCancelParam;
    private String okCancelMessage;
    private String rawUrl;
    private UxUrl url;
    private UxField[] params;
    private UxActionContinuation continuation;

    @Nullable
    private UxAction progressInfo;
    @Nullable
    private Integer progressInfoRefreshS;
    @Nullable
    private UxAction progressContinuation;

    /**
     * A Boolean rather than a boolean so that null means no choice was made and build takes the
     * query's own setting.
     */
    private Boolean replyAttached;
    private UxUseCase useCase;

    /**
     * Rejects schema builder queries because their URL needs a schema id this constructor does not
     * receive.
     */
    public UxActionBuilder(UxQueryContext context, UxQueryMeta query) {
        this.context = context;
        this.query = query;

        if (query instanceof UxSchemaBuilderQueryMeta) {
            throw new RuntimeException("internal error: use the constructor with UxSchemaBuilderQueryMeta parameter");
        }
    }

    /**
     * The schema id is required here; a null id fails at once instead of at URL creation in build.
     */
    public UxActionBuilder(UxQueryContext context, UxSchemaBuilderQueryMeta query, UxSchemaId schemaId) {
        this.context = context;
        this.query = query;
        this.schemaId = schemaId;

        if (schemaId == null) {
            throw new RuntimeException("internal error: missing UxSchemaId parameter");
        }
    }

    /**
     * ORs instead of replacing, so calls add up:
     * withPlacement(PLACEMENT_TOOLBAR).withPlacement(PLACEMENT_FAB) yields 9.
     */
    public UxActionBuilder withPlacement(int placement) {
        this.placement |= placement;
        return this;
    }

    public UxActionBuilder withId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Also ORs, and build later adds more bits from the query meta on top of these.
     */
    public UxActionBuilder withAttrs(int attrs) {
        this.attrs |= attrs;
        return this;
    }

    public UxActionBuilder withCaption(String caption) {
        this.caption = caption;
        return this;
    }

    public UxActionBuilder withCaptionEx(String captionEx) {
        this.captionEx = captionEx;
        return this;
    }

    public UxActionBuilder withCaptionSearch(String captionSearch) {
        this.captionSearch = captionSearch;
        return this;
    }

    public UxActionBuilder withOkCancel() {
        okCancel = true;
        return this;
    }

    /**
     * The parameter is appended to the translated confirmation text, not used as the whole text.
     */
    public UxActionBuilder withOkCancelWithParam(String param) {
        okCancel = true;
        this.okCancelParam = param;
        return this;
    }

    /**
     * An explicit message replaces the translated confirmation text in build, unless it is null or
     * blank.
     */
    public UxActionBuilder withOkCancel(String message) {
        okCancel = true;
        this.okCancelMessage = message;
        return this;
    }

    public UxActionBuilder withTitle(String title) {
        this.title = title;
        return this;
    }

    public UxActionBuilder withSynopsis(String synopsis) {
        this.synopsis = synopsis;
        return this;
    }

    public UxActionBuilder withProcessingInfo(String processingInfo) {
        this.processingInfo = processingInfo;
        return this;
    }

    public UxActionBuilder withRawUrl(String url) {
        this.rawUrl = url;
        return this;
    }

    public UxActionBuilder withUrl(UxUrl url) {
        this.url = url;
        return this;
    }

    public UxActionBuilder withContinuation(UxActionContinuationKind continuation) {
        this.continuation = new UxActionContinuation(continuation);
        return this;
    }

    /**
     * Passing null clears any earlier continuation, so build falls back to a REFRESH continuation.
     */
    public UxActionBuilder withContinuation(@Nullable UxUseCase continuation) {
        if (continuation == null) {
            this.continuation = null;
        } else {
            this.continuation = new UxActionContinuation(UxActionContinuationKind.NAVIGATE, continuation);
        }
        return this;
    }

    public UxActionBuilder withProgressInfo(UxAction progressInfo, int progressInfoRefreshS, UxAction progressContinuation) {
        this.progressInfo = progressInfo;
        this.progressInfoRefreshS = progressInfoRefreshS;
        this.progressContinuation = progressContinuation;
        return this;
    }

    public UxActionBuilder withReplyAttached(Boolean replyAttached) {
        this.replyAttached = replyAttached;
        return this;
    }

    public UxActionBuilder withParams(UxField... params) {
        this.params = params;
        return this;
    }

    public UxActionBuilder withUseCase(UxUseCase useCase) {
        this.useCase = useCase;
        return this;
    }

    /**
     * Returns null, not an action, when the query is not authorized, so callers must check the
     * result.
     */
    public UxAction build() {
        if (!query.isAuthorized(context)) {
            return null;
        }

        // No placement given means the menu.
        if (placement == 0) {
            placement = UxAction.PLACEMENT_MENU;
        }

        // The id must be resolved before the translations below, since each text is looked up by
        // this id, defaulting to the query name.
        if (id == null) {
            id = query.queryName().name();
        }

        UxBabylonService babylon = context.getUxBabylonService();

        if (caption == null) {
            caption = babylon.translateActionCaption(id);
        }

        if (captionEx == null) {
            captionEx = babylon.translateActionCaptionEx(id);
        }

        if (captionSearch == null) {
            captionSearch = babylon.translateActionCaptionSearch(id);
        }

        if (title == null) {
            title = babylon.translateActionTitle(id);
        }
        if (synopsis == null) {
            synopsis = babylon.translateActionSynopsis(id);
        }
        if (processingInfo == null) {
            processingInfo = babylon.translateActionProcessingInfo(id);
        }
        if (noticeText == null) {
            noticeText = babylon.translateActionNoticeText(id);
        }
        // The message set with withOkCancel(String) wins; otherwise the translation gets a suffix,
        // e.g. param "Sales" gives " (Sales)", and a null or blank param gives "". Without any
        // confirmation request the text stays null.
        String okCancel_ = null;
        if (okCancel) {
            if (CdStringUtils.isNullOrBlank(okCancelMessage)) {
                okCancel_ = babylon.translateActionOkCancel(id,
                        CdStringUtils.isNotNullAndNotBlank(okCancelParam) ? " (" + okCancelParam + ")" : "");
            } else {
                okCancel_ = okCancelMessage;
            }
        }

        // Schema builder queries build their URL for the schema id; other queries build it without
        // one.
        if (url == null) {
            if (query instanceof UxSchemaBuilderQueryMeta) {
                url = ((UxSchemaBuilderQueryMeta) query).createQueryUrl(schemaId);
            } else {
                url = query.createQueryUrl();
            }
        }

        if (replyAttached == null) {
            replyAttached = query.isReplyAttached();
        }
        if (continuation == null) {
            continuation = new UxActionContinuation(UxActionContinuationKind.REFRESH);
        }

        // Runs after the URL default and overrides even a URL set with withUrl whenever a use case
        // is attached.
        if (useCase != null) {
            // the action URL is the one giving access to the use case
            url = useCase.url();
        }

        // Query meta flags are only added to the attrs given by the caller, never removed.
        if (query.isFileUpload()) {
            attrs |= UxAction.ATTR_FILE_UPLOAD;
        }
        if (query.isValidateSchemaDef()) {
            attrs |= UxAction.ATTR_VALIDATE_SCHEMA_DEF;
        }
        if (query.isDeploySchemaDef()) {
            attrs |= UxAction.ATTR_DEPLOY_SCHEMA_DEF;
        }
        if (query.isDeployAndLoadSchemaDef()) {
            attrs |= UxAction.ATTR_DEPLOY_LOAD_SCHEMA_DEF;
        }
        if (query.isCreate()) {
            attrs |= UxAction.ATTR_CREATE;
        }
        if (query.isRefresh()) {
            attrs |= UxAction.ATTR_REFRESH;
        }

        return new UxAction(placement, id, attrs, caption, captionEx, captionSearch, title, synopsis, processingInfo,
                noticeText, okCancel_, rawUrl, url, params, progressInfo, progressInfoRefreshS, progressContinuation,
                replyAttached, continuation, useCase);
    }
}
