/*
 * Bundles the data the console receives when it starts into one reply payload: the request seed
 * with optional cancel and monitor actions, the console URL, the user's tenant, role, name and
 * photo, the app type, title, use cases, apps and actions, an optional search action, a
 * localization object, an optional environment and the pagination properties. All values arrive
 * through the single constructor and are kept in final fields, except the four that the superclass
 * owns. No value is checked or defaulted here, so a null passed for a non-nullable argument is
 * stored as it is.
 */
package rallemex.iccube.ux.console.queries.init;

import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.app.UxApp;
import rallemex.iccube.ux.common.app.UxAppType;
import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;
import rallemex.iccube.ux.common.reply.payload.UxUseCases;
import rallemex.iccube.ux.common.url.UxUrl;
import rallemex.iccube.ux.common.usecase.UxUseCase;
import rallemex.iccube.ux.console.UxConsoleConstants;

import java.util.List;

import org.jetbrains.annotations.Nullable;

@SuppressWarnings ( "unused" )
public class UxConsoleInitDataReplyPayload extends UxReplyPayload
{
  // Refers to the shared UxConsoleConstants instance instead of taking one from the caller, so
  // every payload carries the same object.
  private final UxConsoleConstants constants = UxConsoleConstants.INSTANCE;

  private final String ic3_clt_req_uuid_seed;

  @Nullable
  private final UxAction ic3_clt_req_cancel;

  @Nullable
  private final UxAction ic3_clt_req_monitor;

  private final String consoleURL;

  private final String usersRevision;

  @Nullable
  private final String tenantName;

  private final String roleName;

  private final String userName;

  private final UxUrl userPhoto;

  private final UxAppType appType;

  @Nullable
  private final List<UxAction> appActions;

  @Nullable
  private final UxAction searchAction;

  @Nullable
  private final String searchActionText;

  // Typed Object, the same as the return type of UxConsoleLocalization.setup, so either result of
  // that method can be stored here.
  private final Object localization;

  @Nullable
  private final UxEnvironment environment;

  private final UxConsoleInitProperties properties;

  public UxConsoleInitDataReplyPayload ( String ic3_clt_req_uuid_seed, @Nullable UxAction ic3_clt_req_cancel,
                                         @Nullable UxAction ic3_clt_req_monitor, String consoleURL, UxAppType appType,
                                         String appTitle, @Nullable UxUseCase appTitleUC, List < UxUseCase > useCases,
                                         String usersRevision, @Nullable String tenantName, String roleName,
                                         String userName, UxUrl userPhoto, @Nullable List < UxApp > apps,
                                         @Nullable List < UxAction > appActions, @Nullable UxAction searchAction,
                                         @Nullable String searchActionText, Object localization,
                                         @Nullable UxEnvironment environment, UxConsoleInitProperties properties )
  {
    this.ic3_clt_req_uuid_seed = ic3_clt_req_uuid_seed;
    this.ic3_clt_req_cancel = ic3_clt_req_cancel;
    this.ic3_clt_req_monitor = ic3_clt_req_monitor;
    this.consoleURL = consoleURL;
    this.appType = appType;
    // appTitle, appTitleUC, useCases and apps are inherited from UxReplyPayload
    this.appTitle = appTitle;
    this.appTitleUC = appTitleUC;
    // The raw list is wrapped in a UxUseCases built with null as its second argument before it
    // goes into the inherited field.
    this.useCases = new UxUseCases ( useCases, null );
    this.usersRevision = usersRevision;
    this.tenantName = tenantName;
    this.roleName = roleName;
    this.userName = userName;
    this.userPhoto = userPhoto;
    this.apps = apps;
    this.appActions = appActions;
    this.searchAction = searchAction;
    this.searchActionText = searchActionText;
    this.localization = localization;
    this.environment = environment;
    this.properties = properties;
  }
}
