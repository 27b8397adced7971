/*
 * Collects the parts of a use case through chained with-calls and turns them into a UxUseCase in
 * build. Any part left unset is filled from the query meta or from translations of the id by the
 * context's babylon service. Schema-builder queries must use the constructor that takes a schema
 * id, which then drives their URL, actions, home bookmark and schema name. build checks
 * authorization first and then needs an id, so withId must be called before it. Defaults are
 * written back into the builder's fields, so a second build reuses what the first one computed.
 */
package rallemex.iccube.ux.common.usecase;

import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.ux.admin.usecase.UxAdminUseCaseRepository;
import rallemex.iccube.ux.builder.UxSchemaBuilderQueryMeta;
import rallemex.iccube.ux.builder.common.UxSchemaId;
import rallemex.iccube.ux.builder.model.UxExtraNavigationTree;
import rallemex.iccube.ux.builder.queries.init.UxSchemaBuilderHomeQueryMeta;
import rallemex.iccube.ux.builder.service.UxBuilderSchemaServiceException;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.file.UxFileUploadMeta;
import rallemex.iccube.ux.common.meta.UxQueryMeta;
import rallemex.iccube.ux.common.query.UxQueryContext;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxUseCaseBuilder {
  private final UxQueryContext context;
  private final UxQueryMeta    query;

  @Nullable
  private UxSchemaId schemaId;

  @Nullable
  private String uuid;

  private String  id;

  @Nullable
  private String  idSuffix;

  @Nullable
  private String  parentId;

  @Nullable
  private String  extraNavigationKeyId;

  @Nullable
  private String  extraNavigationKeyId_;

  /**
   * Bit flags. The schema-builder constructor sets 2 for home queries, and build ORs in 1 for home
   * queries or 4 for queries with extra navigation.
   */
  private int     attrs;

  @Nullable
  private String  caption;

  @Nullable
  private String  captionTooltip;

  @Nullable
  private String[]  group;

  /**
   * Stays -1 unless withOrderInGroup is called, and is passed on unchanged.
   */
  private int     orderInGroup = -1;

  @Nullable
  private UxUrl   url;

  @Nullable
  private UxUrl   bookmark;

  @Nullable
  private UxUseCaseTitle          extraTitle;

  @Nullable
  private UxExtraNavigationTree   extraNavigation;

  @Nullable
  private List<UxAction>          actions;

  @Nullable
  private UxFileUploadMeta        fileUpload;

  @Nullable
  private String                  helpUrl;

  @Nullable
  private String                  helpTooltip;


  public UxUseCaseBuilder(UxQueryContext context, UxQueryMeta query) {
    this.context = context;
    this.query = query;

    // Schema-builder queries need a schema id to build their URL and actions, so this constructor
    // throws for them.
    if( query instanceof UxSchemaBuilderQueryMeta ) {
      throw new RuntimeException("internal error: use the constructor with UxSchemaBuilderQueryMeta parameter");
    }
  }

  public UxUseCaseBuilder(UxQueryContext context, UxSchemaBuilderQueryMeta query, UxSchemaId schemaId) {
    this.context = context;
    this.query = query;
    this.schemaId = schemaId;

    if( schemaId == null ) {
      throw new RuntimeException("internal error: missing UxSchemaId parameter");
    }

    // A home query starts with the schema name as caption, so build skips the translated caption
    // unless withCaption replaces it. It also starts with bit 2; build adds bit 1, which gives 3.
    if( query.isHome() ) {
      this.caption = schemaId.schemaName;
      this.attrs = 2;
    }
  }

  public UxUseCaseBuilder withId(String id) {
    this.id = id;
    return this;
  }

  public UxUseCaseBuilder withId(UxUseCaseName id) {
    this.id = id.name();
    return this;
  }

  /**
   * The suffix is joined to the id with a dash at build time, e.g. name X and suffix 2 give X-2.
   */
  public UxUseCaseBuilder withId(UxUseCaseName id, String suffix) {
    this.id = id.name();
    this.idSuffix = suffix;
    return this;
  }

  public UxUseCaseBuilder withUUID(String uuid) {
    this.uuid = uuid;
    return this;
  }

  public UxUseCaseBuilder withParentId(@Nullable UxUseCaseName id) {
    this.parentId = id != null ? id.name() : null;
    return this;
  }

  public UxUseCaseBuilder withExtraNavigationKeyId(String extraNavigationKeyId) {
    this.extraNavigationKeyId = extraNavigationKeyId;
    return this;
  }

  public UxUseCaseBuilder withExtraNavigationKeyId_(String extraNavigationKeyId_) {
    this.extraNavigationKeyId_ = extraNavigationKeyId_;
    return this;
  }

  public UxUseCaseBuilder withOrderInGroup(int orderInGroup) {
    this.orderInGroup = orderInGroup;
    return this;
  }

  /**
   * Bits can only be added, never cleared: withAttrs(4) then withAttrs(1) leaves 5.
   */
  public UxUseCaseBuilder withAttrs(int attrs) {
    this.attrs |= attrs;
    return this;
  }

  public UxUseCaseBuilder withCaption(String caption) {
    this.caption = caption;
    return this;
  }

  public UxUseCaseBuilder withCaptionTooltip(String caption) {
    this.captionTooltip = caption;
    return this;
  }

  public UxUseCaseBuilder withUrl(UxUrl url) {
    this.url = url;
    return this;
  }

  public UxUseCaseBuilder withExtraTitle(UxUseCaseTitle extraTitle) {
    this.extraTitle = extraTitle;
    return this;
  }

  public UxUseCaseBuilder withExtraNavigation(UxExtraNavigationTree extraNavigation) {
    this.extraNavigation = extraNavigation;
    return this;
  }

  public UxUseCaseBuilder withActions(List<UxAction> actions) {
    this.actions = actions;
    return this;
  }

  public UxUseCaseBuilder withActions(UxFileUploadMeta fileUpload) {
    this.fileUpload = fileUpload;
    return this;
  }

  public UxUseCaseBuilder withHelpUrl(String helpUrl) {
    this.helpUrl = helpUrl;
    return this;
  }

  /**
   * Builds the sort key kept as the first group entry. It is "order:" plus the number the babylon
   * service gives for the top-level group, or "order:-1" when the path is empty.
   */
  private static String setupGroupOrder(UxBabylonService babylon, String[] path) {
    if( path.length == 0 ) {
      return "order:-1";
    }

    int order = babylon.translateUseCaseGroupOrder(path[0]);
    return "order:" + order ;
  }

  /**
   * Same as build(true, setupActions), so the use case is searchable.
   */
  @Nullable
  public UxUseCase build(boolean setupActions) {
    return build(true, setupActions);
  }

  @Nullable
  public UxUseCase build(boolean searchable, boolean setupActions) {
    // Returns null for an unauthorized context before the id is even checked. Past this point a
    // missing id throws.
    if( !query.isAuthorized(context) ) {
      return null;
    }

    if( id == null ) {
      throw new RuntimeException("internal error: missing use-case ID");
    }

    var babylon = context.getUxBabylonService();

    if( this.caption == null ) {
      this.caption = babylon.translateUseCaseCaption(id);
    }

    // The extended caption is always looked up fresh and is not stored in the builder.
    var captionEx = babylon.translateUseCaseCaptionEx(id);

    if( this.group == null ) {
      var path = query.getGroup();

      // Example: path {"a","b"} gives {"order:N", translated a, translated b}, where N is the
      // group order of "a".
      this.group = new String[1 + path.length];
      this.group[0] = setupGroupOrder(babylon, path);

      for( int gg = 0 ; gg < path.length ; gg++ ) {
        this.group[1 + gg] = babylon.translateUseCaseGroup(path[gg]);
      }
    }

    // Schema-builder queries get a URL tied to the schema id; other queries build their URL
    // without one.
    if( this.url == null ) {
      if( query instanceof UxSchemaBuilderQueryMeta schemaBuilderQuery ) {
        this.url = schemaBuilderQuery.createQueryUrl(schemaId);
      }
      else {
        this.url = query.createQueryUrl();
      }
    }

    UxUrl bookmarkH = null;
    // bookmarkH, the bookmark of the schema's builder home, is computed only in this branch. That
    // requires a schema name and no bookmark yet.
    if( this.bookmark == null ) {
      this.bookmark = UxAdminUseCaseRepository.asBookmark(this.url);

      if( schemaId != null && schemaId.schemaName != null ) {
        bookmarkH = UxAdminUseCaseRepository.asBookmark(UxSchemaBuilderHomeQueryMeta.BuilderHomeS.createQueryUrl(schemaId));
      }
    }

    if( this.extraTitle == null ) {
    }

    // When setupActions is false, only actions given through withActions are kept. A
    // schema-builder failure is logged and leaves actions null, and the use case is still built.
    if( setupActions && this.actions == null ) {
      if( query instanceof UxSchemaBuilderQueryMeta schemaBuilderQuery ) {
        try {
          this.actions = schemaBuilderQuery.createActions(context, schemaId);
        }
        catch(UxBuilderSchemaServiceException ex) {
          OlapLoggers.UX_REQUEST_BUILDER.error("[ux.builder] could not setup the actions for use-case [" + id + "]", ex);
        }
      }
      else {
        this.actions = query.createActions(context);
      }
    }

    if( this.fileUpload == null ) {
      this.fileUpload = query.createFileUpload(context);
    }

    if( this.helpUrl == null ) {
      var helpUrl_ = query.helpUrl();
      this.helpUrl = helpUrl_ != null ? helpUrl_.toUrl() : null;
    }

    if( this.helpTooltip == null ) {
      this.helpTooltip = babylon.translateUseCaseCaptionHelpTooltip(id);
    }

    // Compute the attributes
    if( query.isHome() ) {
      // Home takes precedence: a home query with extra navigation gets bit 1 but not bit 4.
      this.attrs |= 1;
    }
    else if( query.isWithExtraNavigation() ) {
      this.attrs |= 4;
    }

    // The id passed on is the name plus "-suffix" when a suffix was set. The schema name is null
    // when there is no schema id.
    return new UxUseCase(
                  query,
                  uuid,
                  this.id + (this.idSuffix != null ? "-" + this.idSuffix : ""),
                  this.parentId,
                  this.extraNavigationKeyId,
                  this.extraNavigationKeyId_,
                  this.schemaId != null ? schemaId.schemaName : null,
                  this.attrs,
                  this.caption,
                  captionEx,
                  this.captionTooltip,
                  this.group,
                  this.orderInGroup,
                  this.url,
                  this.bookmark,
                  bookmarkH,
                  this.extraTitle,
                  this.extraNavigation,
                  this.actions,
                  this.fileUpload,
                  this.helpUrl,
                  this.helpTooltip,
                  searchable
                );
  }
}
