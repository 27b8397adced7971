/*
 * Starts and stops a standalone analytics server from static entry points. start_main optionally
 * parses command-line options, sets up console logging and the shutdown hook, and decides whether
 * fatal errors should exit. It then loads the server configuration and directories, finds and
 * verifies the license file, and copies configuration values into static switches of core classes.
 * Finally it sets up notifications, creates and starts the engine held in the static engine field,
 * and starts a watcher that passes changed license content to the running engine. shutdown runs
 * through the stopping flag and releases the watcher, the engine and log4j; an optional listener
 * can observe or cancel startup.
 */
package rallemex.iccube.server;

import rallemex.common.exception.CdFatalErrorHandler;
import rallemex.common.locale.CdLanguageIdentifierHelper;
import rallemex.common.runtime.CdEnvironment;
import rallemex.common.security.AESCryptoEncoder;
import rallemex.common.security.CdPassword;
import rallemex.common.stream.CdInfoLogPrintStream;
import rallemex.common.utils.CdLog4jUtils;
import rallemex.common.utils.CdOsUtils;
import rallemex.common.utils.CdPasswordUtils;
import rallemex.common.utils.CdResourceUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.utils.CdSystemUtils;
import rallemex.common.xml.CdPasswordXmlAdapter;
import rallemex.iccube.authorization.definition.application.OlapRoleDefinitionHelper;
import rallemex.iccube.authorizationx.flat.permissions.schema.OlapRoleFlatSchemaRegularPermissionBuilder;
import rallemex.iccube.babylon.OlapBabylonService;
import rallemex.iccube.builder.factory.schema.OlapBuilderSchemaDefFactoryJaxbHelper;
import rallemex.iccube.builder.model.builders.facts.cache.N_FactPageResolvedMembersCache;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderBaseHierarchy;
import rallemex.iccube.cluster.master.schema.M_SchemaSubCubeFactory;
import rallemex.iccube.configuration.OlapConfigurationException;
import rallemex.iccube.configuration.component.OlapEngineComponentConfiguration;
import rallemex.iccube.configuration.component.properties.OlapProperties;
import rallemex.iccube.crac.CRaCUtils;
import rallemex.iccube.directories.OlapDirectories;
import rallemex.iccube.embedded.IcCubeEngine;
import rallemex.iccube.embedded.IcCubeEngineHelper;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.info.OlapLixVerifier;
import rallemex.iccube.info.OlapMissingLixContent;
import rallemex.iccube.notification.OlapNotificationDefaultService;
import rallemex.iccube.notification.OlapNotificationNopService;
import rallemex.iccube.notification.OlapNotificationService;
import rallemex.iccube.notification.OlapNotificationServiceException;
import rallemex.iccube.notification.definition.OlapNotificationServiceDefinition;
import rallemex.iccube.notification.definition.OlapNotificationTransportServiceDefinition;
import rallemex.iccube.notification.transporter.OlapNotificationTransportService;
import rallemex.iccube.olap.entity.properties.member.OlapIntrinsicMemberProperties;
import rallemex.iccube.olap.entity.scalar.OlapComparableVectorEntity;
import rallemex.iccube.olap.entity.tuple.dimensionality.OlapTupleDimensionalityHelper;
import rallemex.iccube.olap.eval.operator.scalar.OlapScalarOperators;
import rallemex.iccube.olap.facts.column.aggregator.OlapFactColumnSumDoubleAggregator;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.olap.util.OlapOOM;
import rallemex.iccube.pub.utils.ic3CSRFUtils;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.runtime.OlapRuntimeFactory;
import rallemex.iccube.server.authentication.IcCubeAbstractAuthenticationServletFilter;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerProperties;
import rallemex.iccube.server.http.IcCube404Servlet;
import rallemex.iccube.server.http.IcCubeHttpComponentConfiguration;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.request.processor.print.chrome.IcCubeChromeLauncher;
import rallemex.iccube.server.version.IcCubeServerVersion;
import rallemex.iccube.ux.common.table.UxTableOptions;

import jakarta.xml.bind.JAXBException;

import java.awt.AWTException;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BaseMultiResolutionImage;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.help.HelpFormatter;
import org.apache.log4j.Logger;
import org.apache.logging.log4j.Level;
import org.jetbrains.annotations.Nullable;

/**
 * All state lives in static fields and every member is static, so the class is never instantiated
 * and serves as a holder for the single server running in this JVM.
 */
public abstract class IcCubeServer {

  public static final Logger LOGGER = OlapLoggers.SERVER;
  /**
   * Translates dialog titles and tray menu labels for the JVM default locale, fixed when the class
   * loads; the license dump in logLixContext uses OlapBabylonService.ENGLISH instead.
   */
  private static final OlapBabylonService babylon = new OlapBabylonService(Locale.getDefault());

  /**
   * Resource names resolved relative to this class by loadTrayImage; each found file becomes one
   * size variant of the multi-resolution tray image, and missing files are skipped with a warning.
   */
  private static final String[] TRAY_ICON_FILES = {
      "icCubeTrayIcon16.png",
      "icCubeTrayIcon20.png",
      "icCubeTrayIcon24.png",
      "icCubeTrayIcon32.png"
  };
  /**
   * Variant set chosen instead of TRAY_ICON_FILES when CdOsUtils.isMac() is true.
   */
  private static final String[] TRAY_ICON_FILES_MAC = {
      "icCubeTrayIconMac16.png",
      "icCubeTrayIconMac32.png"
  };

  /**
   * Optional startup callbacks; null means every listener step in start_main is skipped. Must be
   * assigned before start_main, which also passes it to configuration lookup, log4j setup and
   * engine.start.
   */
  public static @Nullable IcCubeServerListener listener;
  /**
   * Volatile so a shutdown begun on the hook thread or the tray's event thread is seen by other
   * threads; once true it is never reset, and later shutdown calls return at once.
   */
  public static volatile boolean stopping = false;

  /**
   * Set by start_main after createAndSetup and cleared by shutdown; onLixChange checks it for null
   * because a license change can arrive before the engine exists or after it is gone.
   */
  public static IcCubeEngine engine;

  /**
   * Shared with the engine, the license verifier and the log4j error handler; when a display is
   * available it first shows a modal error dialog, then always delegates to the base handler with
   * the same exit code.
   */
  public static CdFatalErrorHandler fatalErrorHandler = new CdFatalErrorHandler() {
    @Override
    public void handle(Throwable error, int exitCode) {
      // The headless check avoids building Swing components without a display; the catch still
      // covers a HeadlessException thrown by the dialog itself, so the base handling below is
      // never skipped.
      if (!GraphicsEnvironment.isHeadless()) {
        try {
          this.showDialogBox(error);
        }
        catch (HeadlessException ignored) {
        }
      }
      super.handle(error, exitCode);
    }

    @Override
    public void handle(String error, int exitCode) {

      if (!GraphicsEnvironment.isHeadless()) {
        try {
          this.showDialogBox(error);
        }
        catch (HeadlessException ignored) {
        }
      }
      super.handle(error, exitCode);
    }

    // Stacks a translated heading, the error text, a second label and the log directory path
    // vertically, with 5 pixel gaps and a 10 pixel bottom gap; the text fields are read-only and
    // borderless so the text can be selected and copied. showMessageDialog blocks until the user
    // closes it, so super.handle only runs afterwards.
    private void showDialogBox(String error) {
      JLabel errorLabel = new JLabel(babylon.translate("icCubeServerFatalError"));
      JTextField errorMessage = new JTextField(error);
      errorMessage.setEditable(false);
      errorMessage.setBorder(null);
      JLabel detailsLabel = new JLabel(babylon.translate("icCubeServerMoreDetails"));
      JTextField detailsMessage = new JTextField(IcCubeEngineHelper.getLogDirectoryValue());
      detailsMessage.setEditable(false);
      detailsMessage.setBorder(null);
      final JPanel errorPanel = new JPanel();
      errorPanel.setLayout(new BoxLayout(errorPanel, BoxLayout.PAGE_AXIS));
      // INFO: configure the message
      errorPanel.add(errorLabel);
      errorPanel.add(Box.createRigidArea(new Dimension(0, 5)));
      errorPanel.add(errorMessage);
      errorPanel.add(Box.createRigidArea(new Dimension(0, 5)));
      errorPanel.add(detailsLabel);
      errorPanel.add(Box.createRigidArea(new Dimension(0, 5)));
      errorPanel.add(detailsMessage);
      errorPanel.add(Box.createRigidArea(new Dimension(0, 10)));
      // INFO: show the dialog
      JOptionPane.showMessageDialog(
          null,
          errorPanel,
          babylon.translate("icCubeServerFatalErrorTitle"),
          JOptionPane.ERROR_MESSAGE);
    }

    // Only getMessage is shown in the dialog; the throwable itself still reaches the base handler.
    private void showDialogBox(Throwable error) {
      this.showDialogBox(error.getMessage());
    }
  };

  /**
   * Package-private switch; setting it to false makes start_main skip argument parsing, so a
   * caller in this package can start the server without -h, -p or -pb ending the JVM.
   */
  static boolean processCommandLine = true;
  /**
   * Created only at the end of a successful start_main; null before that and again after shutdown.
   */
  private static IcCubeServerWatcher watcher;

  static {
    // INFO: force load of log4j (console) and initialize it
    CdLog4jUtils.init();
    // INFO: we will setup log4j later
    System.setProperty("log4j.defaultInitOverride", "true");
  }

  public static void main(String[] args) {
    IcCubeServer.start_main(args);
  }

  public static void start_main(String[] args) {
    // Options are parsed before any setup because -h, -p, -pb and parse errors end the process
    // with System.exit, while -cat only records a value and lets startup go on.
    if (processCommandLine) {
      processCommandLineOptions(args);
    }
    try {
      // INFO: by default set to DEBUG
      CdLog4jUtils.configure(Level.DEBUG);

      // The root level was just set to DEBUG; these two logger hierarchies are raised back to
      // INFO.
      Logger.getLogger("org.eclipse.jetty").setLevel(org.apache.log4j.Level.INFO);
      Logger.getLogger("oshi").setLevel(org.apache.log4j.Level.INFO);

      OlapLoggers.CHECKPOINTS.info("[ic3] Log4j (console) initialized");

      // Registered before anything is created, so a JVM exit at any later point still runs
      // shutdown, which tolerates a null watcher and engine.
      Runtime.getRuntime().addShutdownHook(new ShutdownHook());

      // INFO: we check the icCube.fatalError.exit (supported values : true or false)
      //       the default is exit on a fatal error
      String sysPropFatalErrorExit = System.getProperty("icCube.fatalError.exit");
      // Exit-on-fatal-error can only be switched off here, never back on: the system property, the
      // environment variable and the configuration below are each checked, and any one that says
      // false wins. For example, -DicCube.fatalError.exit=FALSE disables exiting even if the
      // configuration says true.
      if ("false".equalsIgnoreCase(sysPropFatalErrorExit)) {
        fatalErrorHandler.fatalErrorExit(false);
      }

      // INFO: we check the ICCUBE_FATAL_ERROR_EXIT (supported values : true or false)
      //       the default is exit on a fatal error
      String envFatalErrorExit = CdEnvironment.getEnv("ICCUBE_FATAL_ERROR_EXIT");
      if ("false".equalsIgnoreCase(envFatalErrorExit)) {
        fatalErrorHandler.fatalErrorExit(false);
      }

      // The runtime supplies the install location used by configuration lookup, directory creation
      // and the install/bin license lookup.
      OlapRuntime runtime = OlapRuntimeFactory.create();

      IcCubeServerConfiguration configuration = IcCubeServerHelper.getServerConfiguration(listener, runtime);

      // INFO: we check the values defined
      boolean fatalErrorExit = configuration.getProperties().isFatalErrorExit();
      if (!fatalErrorExit) {
        fatalErrorHandler.fatalErrorExit(false);
      }
      // INFO: we log the values [fatalErrorExit]
      if (!fatalErrorHandler.isFatalErrorExit()) {
        OlapLoggers.SERVER.info("[startup] fatalErrorExit = false");
      }

      // INFO: we create the icCube Directories
      OlapLoggers.SERVER.info("[startup] create directories");
      // Directories follow the configuration's multi-tenant flag alone, because the license is not
      // read yet; the withMultiTenant value used later also requires the license.
      OlapDirectories directories = OlapDirectories.create(
          runtime,
          configuration.isWithMultiTenant(),
          configuration.getDirectories());

      // INFO: we setup the license content (upon failure, we FATAL ERROR)
      OlapLixContent lixContent = setupLixContent(fatalErrorHandler, runtime, directories);
      // A missing license is marked in two places: the 404 servlet flag here and, further down,
      // the load-on-startup flag passed to engine.start.
      if (lixContent.isMissing()) {
        IcCube404Servlet.missing = true;
      }
      // INFO: we log the license content
      logLixContext(lixContent);

      // INFO: after our call of LIX verification we can redirect log4j
      IcCubeServerLoggerErrorHandler.fatalErrorHandler = fatalErrorHandler;
      // INFO: we configure log4j
      IcCubeServerHelper.configureLog4j(listener, runtime, directories);
      // INFO: CRAC
      CRaCUtils.register(CdLog4jUtils.CRAC, "Log4j");

      // Up to this point, including license verification, log output goes to the console
      // configuration set at the top of the method.
      OlapLoggers.CHECKPOINTS.info("[ic3] Log4j initialized");

      // INFO: out of memory error handling
      OlapOOM.setupUncaughtException();
      // Both handlers are installed after log4j has been configured from the directories.
      OlapOOM.setupLog4J();

      // INFO: we check the AES Crypto Encoder is valid
      AESCryptoEncoder.assertValidity();

      // INFO: multi tenant requires both the license and the configuration
      boolean withMultiTenant = lixContent.isMultiTenantAvailable() && configuration.isWithMultiTenant();

      // INFO: we check the server configuration
      OlapLoggers.SERVER.info("[startup] validate the configuration");
      // Validation receives the effective withMultiTenant value, so a configuration asking for
      // multi-tenancy is validated as single-tenant when the license lacks it.
      configuration.validate(runtime, withMultiTenant);

      // INFO: this configuration is used @ icCube core level
      IcCubeServerProperties properties = configuration.getProperties();
      {
        // pagination
        UxTableOptions.UX_DEFAULT_PAGE_SIZE = properties.getUxPaginationPageSize();
        // These public static fields are shared by the whole JVM and are written before
        // createAndSetup so the values are in place when the engine is built. The boolean switches
        // below are only written when their option is on; otherwise each field keeps its current
        // value.
        UxTableOptions.UX_DEFAULT_PAGE_SIZES = properties.getUxPaginationPageSizes();
        // unmap
        if (properties.isUnmapOff()) {
          CdSystemUtils.UNMAP_ACTIVATED = false;
        }
        // dimensionality
        if (properties.isSingleMeasureDimensionalityOff()) {
          OlapTupleDimensionalityHelper.SINGLE_MEASURE_DIMENSIONALITY_OFF = true;
        }
        // non-mapped permissions
        if (properties.isNonMappedPermissionsOff()) {
          M_SchemaSubCubeFactory.NON_MAPPED_PERMISSIONS_ACTIVATED = false;
        }
        // schema permissions cache
        if (properties.isSchemaPermissionsCacheOff()) {
          OlapRoleFlatSchemaRegularPermissionBuilder.SCHEMA_PERMISSIONS_CACHE_ACTIVATED = false;
        }
        // engine properties
        OlapEngineComponentConfiguration eConfiguration = configuration.getOlapEngineConfiguration();
        // Unlike the switches above, the engine properties in this block are copied
        // unconditionally.
        OlapProperties eProperties = eConfiguration.getProperties();
        {
          // SUM algo
          OlapFactColumnSumDoubleAggregator.SUM_ALGO = eProperties.getMdxSumAlgo();
          // cache page size
          N_FactPageResolvedMembersCache.LRU_MAX_SIZE = eProperties.getFactsResolveMemberLruCacheSize();
          // vector f-value size
          OlapComparableVectorEntity.SMALL_CONTENT_MAX_SIZE = eProperties.getPivotTableCellVectorFValueGviSize();
          // all level/member
          OlapBuilderBaseHierarchy.DEFAULT_ALL_LEVEL_NAME = eProperties.getDefaultHierarchyAllLevelName();
          OlapBuilderBaseHierarchy.DEFAULT_ALL_MEMBER_NAME = eProperties.getDefaultHierarchyAllMemberName();
        }
        // login-form redirect
        if (properties.isLoginFormRedirect()) {
          IcCubeAbstractAuthenticationServletFilter.LOGIN_REDIRECT_ACTIVATED = true;
        }
      }
      // INFO: we recap the values from the configuration
      IcCubeServerHelper.recapConfiguration(runtime, configuration, directories);

      IcCubeServerProperties serverProperties = configuration.getProperties();

      // INFO: we setup the notification service
      OlapNotificationService notificationService = setupNotificationService(lixContent, configuration);

      // INFO: we setup the language identifier
      CdLanguageIdentifierHelper.setup();

      // INFO: we register the Schema Builder Jaxb Listener
      OlapBuilderSchemaDefFactoryJaxbHelper.registerJaxbListeners();

      // Both sets of JAXB listeners, like the operators and member properties below, are
      // registered before the engine is created.
      OlapRoleDefinitionHelper.registerJaxbListeners();

      // INFO: we register all Scalar Operators
      OlapScalarOperators.register();

      // INFO: we register all Properties of the Intrinsic Member
      OlapIntrinsicMemberProperties.register();

      // INFO: we initialize chrome unless the print server is used
      IcCubePrintComponentConfiguration printComponentConfiguration =
          configuration.getPrintConfiguration();

      // The IcCubeChromeLauncher is initialized when there is no print configuration or when its
      // exec is anything other than exactly ic3-print-server; only that one value skips it.
      if (printComponentConfiguration == null || !"ic3-print-server".equals(printComponentConfiguration.getExec())) {

        IcCubeChromeLauncher.initialize();
      }

      if (listener != null) {

        // The listener sees the directories before the engine exists.
        listener.onBeforeCreateAndSetup(directories);
      }

      engine = IcCubeEngine.createAndSetup(
          fatalErrorHandler,
          lixContent,
          notificationService,
          runtime,
          configuration,
          directories,
          withMultiTenant);

      // ------------------------------------------------------------------------------------------
      // INFO: start the icCube SERVER

      if (listener != null) {

        // A false answer aborts startup: the engine stays created and stored in engine but is not
        // started, and no tray icon or watcher is set up. A later shutdown still shuts that engine
        // down.
        if (!listener.onBeforeStart(engine)) {

          return;
        }
      }
      // ------------------------------------------------------------------------------------------

      // INFO: setup the system tray icon
      if (!CdOsUtils.isLinux()) {

        // INFO: we do not set the system tray in linux
        setupSystemTray(engine);
      }

      // Schemas are loaded at startup only when a license was found and the property does not
      // disable it; for example, a missing license gives true here, so engine.start receives
      // false.
      boolean disableLoadOnStartupSchema = (lixContent.isMissing() || serverProperties.isDisableLoadOnStartupSchema());

      // The listener is passed on so the engine can call it during start.
      engine.start(listener, !disableLoadOnStartupSchema);

      if (listener != null) {

        listener.onStarted(engine);
      }

      // Notifications announce readiness only after the engine has started and the listener has
      // been told.
      notificationService.onServerReady();

      // INFO: we create and start a watcher to check if the license file content changes
      watcher = new IcCubeServerWatcher(
          OlapLixVerifier.file(),
          configuration.getXmlFile(),
          IcCubeServer::onLixChange);

      // Both files are handed to the watcher, and changes are reported through onLixChange on the
      // watcher's side, not on this thread.
      watcher.start();
    }
    catch (Exception ex) {

      // Any Exception from the steps above, including the RuntimeExceptions thrown by notification
      // setup, ends up here and is passed to the fatal-error handler with exit code -1; Errors are
      // not caught.
      LOGGER.fatal("Unexpected icCube error", ex);

      fatalErrorHandler.handle(ex, -1);
    }
  }

  /**
   * Defines four options and acts on them in a fixed order: -h first, then -p, then -pb, then
   * -cat. The first three each print something and exit with code 0, so with -h -p x only the help
   * is printed. A ParseException prints the message and the help, then exits with -1.
   */
  private static void processCommandLineOptions(String[] args) {
    // INFO: create command line options
    Options options = new Options();
    // INFO: <h> help option
    options.addOption("h", "help", false, "print this message");
    // INFO: <p> password option
    options.addOption("p", "password", true, "generate an obfuscated password");
    // INFO: <pb> password option (schema builder)
    options.addOption("pb", "password.builder", true, "generate an obfuscated password (schema builder)");
    // INFO: <cat> csrf accept token option
    options.addOption("cat", "csrf.acceptToken", true, null);
    // INFO: we have to parse the arguments passed to the program
    try {
      // INFO: create the command line parser
      CommandLineParser cmdLineParser = new DefaultParser();
      // INFO: parse the command line arguments
      CommandLine cmdLine = cmdLineParser.parse(options, args);
      // INFO: on -h or --help, the help message is printed
      if (cmdLine.hasOption("h")) {
        try {

          // An IOException while printing the help is ignored; the exit below still happens.
          HelpFormatter formatter = HelpFormatter.builder().get();
          formatter.printHelp("icCube", "", options, "", false);
        }
        catch (IOException ignored) {
        }
        System.exit(0);
      }
      if (cmdLine.hasOption("p")) {
        String password = cmdLine.getOptionValue("password");
        // Prints the value as encoded by CdPasswordUtils so it can be pasted into configuration,
        // then stops without starting the server.
        System.out.println(CdPasswordUtils.obfuscate(password));
        System.exit(0);
      }
      if (cmdLine.hasOption("pb")) {
        String passwordBuilder = cmdLine.getOptionValue("password.builder");
        // Prints the value in the form CdPasswordXmlAdapter writes into XML, built from a
        // CdPassword whose second argument is null, then stops.
        System.out.println(new CdPasswordXmlAdapter().marshal(new CdPassword(passwordBuilder, null)));
        System.exit(0);
      }
      if (cmdLine.hasOption("cat")) {
        String acceptToken = cmdLine.getOptionValue("csrf.acceptToken");
        // The value is added to ic3CSRFUtils.WHITE_LIST and startup continues; if the option is
        // repeated, getOptionValue returns only the first value.
        ic3CSRFUtils.WHITE_LIST.add(acceptToken);
      }
    }
    catch (ParseException ex) {
      System.out.println("command line error : " + ex.getMessage());
      try {

        HelpFormatter formatter = HelpFormatter.builder().get();
        formatter.printHelp("icCube", "", options, "", false);
      }
      catch (IOException ignored) {
      }
      System.exit(-1);
    }
  }

  /**
   * Explicitly shutdown {@link IcCubeServer}.
   */
  public static void shutdown() {

    // Makes repeated calls harmless: an explicit shutdown followed by JVM exit runs the hook,
    // which calls shutdown again and returns here.
    if (stopping) {

      return;
    }

    LOGGER.info("icCube is shutting down ------------------------------------------------ ");

    stopping = true;

    // The watcher is stopped before the engine, so no license change is pushed into an engine
    // while it is shutting down; both fields are cleared so a second pass finds nothing to stop.
    if (watcher != null) {
      watcher.shutdown();
      watcher = null;
    }

    if (engine != null) {
      engine.shutdown();
      engine = null;
    }

    LOGGER.info("icCube bye ------------------------------------------------------------- ");

    // log4j is shut down last so the farewell lines above are still written; the shutdown hook
    // checks CdLog4jUtils.shutdown so it does not log after this.
    CdLog4jUtils.shutdown();
  }

  /**
   * Builds one console menu entry; which entries exist is decided by the caller through uxActive.
   */
  private static MenuItem createLaunch(
      boolean uxActive,
      Locale locale,
      String tag,
      @Nullable String init,
      String protocol,
      int port) {

    return createLaunchUx(locale, tag, init, protocol, port);
  }

  private static MenuItem createLaunchUx(Locale locale, String tag, String init, String protocol, int port) {
    MenuItem mi = new MenuItem(babylon.translate(tag));
    mi.addActionListener(e -> {
      try {
        String url = protocol + "://localhost:" + port + "/icCube/console" + (init == null ? "" : ("/" + init));
        addTryIconMenuItem(url);
      } catch (IOException ex) {
        LOGGER.warn("Could not launch icCube WEB Interface", ex);
      }
    });
    return mi;
  }

  private static MenuItem createLaunchDashboards(Locale locale, String tag, String protocol, int port) {
    MenuItem mi = new MenuItem(babylon.translate(tag));
    mi.addActionListener(e -> {
      try {
        String url = protocol + "://localhost:" + port + "/icCube/report/console";
        addTryIconMenuItem(url);
      } catch (IOException ex) {
        LOGGER.warn("Could not launch icCube WEB Dashboards", ex);
      }
    });
    return mi;
  }

  /**
   * Opens the URL in the default browser through Desktop when it is supported, otherwise runs
   * xdg-open with the URL as a separate argument. The started process is not waited on.
   */
  private static void addTryIconMenuItem(String url) throws IOException {
    if (!Desktop.isDesktopSupported()) {
      Runtime.getRuntime().exec(new String[]{
          "xdg-open",
          url});
    }
    else {

      Desktop.getDesktop().browse(URI.create(url));
    }
  }

  private static void setupSystemTray(IcCubeEngine engine) {
    try {
      // Any Throwable, including AWT linkage or UnsupportedOperationException from SystemTray, is
      // logged as a warning so a tray problem never stops startup.
      if (engine.supportSystemTray()) {
        IcCubeServerConfiguration configuration = engine.getConfiguration();
        IcCubeServerProperties serverProperties = configuration.getProperties();
        doSetupSystemTray(engine.isUxActive(), engine.getLocale(), serverProperties.isSystemTrayIcon(), configuration.getHttpConfiguration());
      }
    } catch (Throwable ex) {
      OlapLoggers.SERVER.warn("[AWT] could not setup the system tray", ex);
    }
  }

  private static void doSetupSystemTray(
      boolean uxActive,
      Locale locale,
      boolean withSystemTrayIcon,
      @Nullable IcCubeHttpComponentConfiguration configuration) {

    // Three gates must all pass: the configuration flag is on, and neither the
    // icCube.hideSystemTray system property nor the ICCUBE_HIDE_SYSTEM_TRAY environment variable
    // is set; any value of either hides the tray, even false.
    if (withSystemTrayIcon
        && System.getProperty("icCube.hideSystemTray") == null
        && System.getenv("ICCUBE_HIDE_SYSTEM_TRAY") == null) {
      if (CdOsUtils.isMac()) {
        // Set before the tray is obtained and the images are loaded.
        System.setProperty("apple.awt.enableTemplateImages", "true");
      }

      final SystemTray tray = SystemTray.getSystemTray();

      PopupMenu popupMenu = new PopupMenu();

      // Without an HTTP configuration the popup menu stays empty and has no shutdown entry, but
      // the icon is still installed.
      if (configuration != null) {

        // INFO: -1 means the port is not defined, fall back to the SSL port
        int httpPortNumber = configuration.getPortNumber();
        // If both the plain and the SSL port are -1, no launch entries are added and the menu
        // holds only the separator and the shutdown entry.
        if (httpPortNumber == -1) {

          httpPortNumber = configuration.getSslPortNumber();
        }
        if (httpPortNumber != -1) {

          popupMenu.add(createLaunch(uxActive, locale, "icCubeServerLaunchBrowserHttp", null, "http", httpPortNumber));
          // The builder, admin and MDX entries appear only when the UX is active; the main console
          // and dashboards entries are always added once a port is known.
          if (uxActive) {
            popupMenu.add(createLaunch(uxActive, locale, "icCubeServerLaunchBrowserBuilderHttp", "builder", "http", httpPortNumber));
            popupMenu.add(createLaunch(uxActive, locale, "icCubeServerLaunchBrowserAdminHttp", "admin", "http", httpPortNumber));
            popupMenu.add(createLaunch(uxActive, locale, "icCubeServerLaunchBrowserMDXHttp", "mdx", "http", httpPortNumber));
          }
          popupMenu.add(createLaunchDashboards(locale, "icCubeServerLaunchDashboardsHttp", "http", httpPortNumber));
        }
        MenuItem stop = new MenuItem(babylon.translate("shutdown"));
        stop.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            // Runs on the AWT event thread; only the YES answer exits, and System.exit(0) runs the
            // ShutdownHook, which calls shutdown.
            int choice = JOptionPane.showConfirmDialog(
                null,
                babylon.translate("icCubeServerShutdownConfirmation"),
                babylon.translate("icCubeServerShutdownTitle"),
                JOptionPane.YES_NO_OPTION);
            if (choice == JOptionPane.YES_OPTION) {
              LOGGER.info("icCube requested to shutdown!");
              System.exit(0);
            }
          }
        });
        popupMenu.addSeparator();
        popupMenu.add(stop);
      }

      installTrayIcon(tray, popupMenu);

    }
  }

  /**
   * Package-private; returns the installed icon, or null when no image could be loaded or
   * SystemTray.add fails, in both cases after logging a warning.
   */
  @Nullable
  static TrayIcon installTrayIcon(SystemTray tray, PopupMenu popupMenu) {
    Image image = loadTrayImage();
    if (image == null) {
      LOGGER.warn("No tray icon image could be loaded, skipping system tray");
      return null;
    }
    // The tooltip shows the server version string from IcCubeServerVersion.
    String tooltip = "icCube " + IcCubeServerVersion.get().asString();
    TrayIcon trayIcon = new TrayIcon(image, tooltip, popupMenu);
    try {
      tray.add(trayIcon);
      // The logged logical size shows which icon size the platform asked for.
      LOGGER.info("Tray icon installed, logical size " + tray.getTrayIconSize());
      return trayIcon;
    } catch (AWTException ex) {
      LOGGER.warn("Could not add the icon to the system tray", ex);
      return null;
    }
  }

  @Nullable
  private static Image loadTrayImage() {
    List<Image> variants = new ArrayList<>();
    // Variants are added in file order, smallest first, and BaseMultiResolutionImage built from an
    // array uses the first element as its base image, so the 16 pixel file is the default when
    // present.
    String[] icons = CdOsUtils.isMac() ? TRAY_ICON_FILES_MAC : TRAY_ICON_FILES;
    for (String filename : icons) {
      URL url = CdResourceUtils.getResourceAsURL(IcCubeServer.class, filename);
      if (url == null) {
        LOGGER.warn("Tray icon resource not found: " + filename);
        continue;
      }
      try {
        // ImageIO.read returns null instead of throwing when no reader handles the format, hence
        // the separate null branch.
        BufferedImage img = ImageIO.read(url);
        if (img != null) {
          variants.add(img);
        } else {
          LOGGER.warn("Unsupported image format for tray icon " + filename);
        }
      } catch (IOException ex) {
        LOGGER.warn("Cannot read tray icon " + filename, ex);
      }
    }
    // Null lets installTrayIcon skip the tray when every file was missing or unreadable.
    if (variants.isEmpty()) {
      return null;
    }
    return new BaseMultiResolutionImage(variants.toArray(new Image[0]));
  }

  /**
   * Tries four places in order and uses the first hit: the system property, the environment
   * variable, install/bin, then the data directory. Paths from the property or variable are used
   * without an exists check, so a wrong path there is verified as given and the later places are
   * never looked at. The install and data files are only used when they exist.
   */
  private static OlapLixContent setupLixContent(
      CdFatalErrorHandler fatalErrorHandler,
      OlapRuntime runtime,
      OlapDirectories directories) {

    // INFO: we try to locate the license file (system property, environment, installDirectory/bin)
    //       if this failed we try the data directory icCube-data
    File lix = getLixFileFromSysProp();
    if (lix != null) {

      return setupLixContent(fatalErrorHandler, lix);
    }

    File envLix = getLixFileFromEnv();
    if (envLix != null) {

      return setupLixContent(fatalErrorHandler, envLix);
    }

    File installLix = getLixFileFromInstallDirectory(runtime);
    if (installLix.exists()) {

      return setupLixContent(fatalErrorHandler, installLix);
    }

    File dataLix = getLixFileFromDataDirectory(directories);
    if (dataLix.exists()) {

      // INFO: a license from the data directory is not fatal and is flagged as a renewal
      CdFatalErrorHandler nonFatalErrorHandler = new CdFatalErrorHandler(false);

      OlapLixContent lixContent = setupLixContent(nonFatalErrorHandler, dataLix);

      // Renewal is set only when verification returned real content, not the missing placeholder.
      if (!lixContent.isMissing()) {

        lixContent.renewal.set(true);
      }

      return lixContent;
    }

    OlapLoggers.SERVER.info("[startup] icCube.lic file [missing]");

    // No file found anywhere; the shared placeholder reports isMissing, which start_main uses to
    // set the 404 flag and skip loading schemas at startup.
    return OlapMissingLixContent.instance();
  }

  private static OlapLixContent setupLixContent(CdFatalErrorHandler fatalErrorHandler, File lix) {

    OlapLoggers.SERVER.info("[startup] icCube.lic file [" + lix.getAbsolutePath() + "]");

    // Verification reports problems through the given handler; a null result means the handler did
    // not end the process, and it is turned into the missing placeholder so callers never get
    // null.
    OlapLixContent lixContent = OlapLixVerifier.verify(fatalErrorHandler, lix, true);

    if (lixContent == null) {

      OlapLoggers.SERVER.info("[startup] icCube.lic file [missing] on fatal-error not exiting");

      return OlapMissingLixContent.instance();
    }
    return lixContent;
  }

  @Nullable
  private static File getLixFileFromSysProp() {

    // INFO: we may have a -D argument to get the file name
    String fileName = System.getProperty("icCube.license.file");

    OlapLoggers.SERVER.info(
        "[startup] looking icCube.lic from SYSTEM PROPERTY [icCube.license.file]"
            + " [" + fileName + "]");

    // A null or blank value, such as "  ", counts as unset and lets the search fall through to the
    // environment variable.
    if (CdStringUtils.isNullOrBlank(fileName)) {

      return null;
    }
    return new File(fileName);
  }

  @Nullable
  private static File getLixFileFromEnv() {

    // INFO: we may have an environment variable to get the file name
    String fileName = CdEnvironment.getEnv("ICCUBE_LICENSE");

    OlapLoggers.SERVER.info(
        "[startup] looking icCube.lic from ENVIRONMENT variable [ICCUBE_LICENSE]"
            + " [" + fileName + "]");

    // Same blank rule as the system property; a blank value falls through to the install/bin
    // lookup.
    if (CdStringUtils.isNullOrBlank(fileName)) {

      return null;
    }
    return new File(fileName);
  }

  private static File getLixFileFromInstallDirectory(OlapRuntime runtime) {

    // The file name OlapLixContent.NAME is looked up inside the runtime's install bin directory.
    File lix = new File(runtime.getInstallBinDirectory(), OlapLixContent.NAME);

    OlapLoggers.SERVER.info("[startup] looking icCube.lic from install/bin directory [" + lix.getAbsolutePath() + "]");

    return lix;
  }

  private static File getLixFileFromDataDirectory(OlapDirectories directories) {

    // The directory comes from OlapDirectories, so the actual path can differ from the
    // ~/icCube-data text in the log line.
    File lix = new File(directories.getDataDirectory__(), OlapLixContent.NAME);

    OlapLoggers.SERVER.info("[startup] looking icCube.lic from ~/icCube-data directory [" + lix.getAbsolutePath() + "]");

    return lix;
  }

  @Nullable
  private static OlapLixContent setupLixContentOnChange(File lix) {

    // Unlike startup verification this takes no fatal-error handler and may return null, which
    // logLixContext and onLixChange both accept.
    OlapLixContent lixContent = OlapLixVerifier.verifyOnChange(lix, true);

    logLixContext(lixContent);

    return lixContent;
  }

  private static void logLixContext(@Nullable OlapLixContent lixContent) {

    if (lixContent != null) {

      PrintStream out = new CdInfoLogPrintStream(OlapLoggers.SERVER);

      Map<String, String> values = OlapLixVerifier.createInfos(OlapBabylonService.ENGLISH, lixContent);

      out.println();
      out.println("-- license -----");
      out.println();

      // Keys are right-aligned to the longest key; with keys of lengths 5 and 11 the format is "
      // %11s : %s%n", so the short key gets 6 leading spaces. An empty map leaves maxLen at 0 and
      // the printing loop never runs.
      int maxLen = 0;

      for (Map.Entry<String, String> entry : values.entrySet()) {

        maxLen = Math.max(maxLen, entry.getKey().length());
      }

      for (Map.Entry<String, String> entry : values.entrySet()) {
        out.printf("  %" + maxLen + "s : %s%n", entry.getKey(), entry.getValue());
      }
      out.println();
    }
  }

  private static void onLixChange(File lix) {

    // A RuntimeException from verification is logged and does not leave this method; in that case,
    // as for a null result, the engine keeps its current license content.
    OlapLixContent lixContent = null;

    try {

      lixContent = setupLixContentOnChange(lix);
    }
    catch (RuntimeException ex) {

      OlapLoggers.SERVER.error("[watcher] unexpected error", ex);
    }

    if (lixContent == null) {

      return;
    }

    if (engine != null) {

      engine.onLixChange(lix, lixContent);
    }
  }

  /**
   * The lix argument is typed Object and cast to OlapLixContent; start_main passes the content
   * returned by setupLixContent.
   */
  private static OlapNotificationService setupNotificationService(
      Object lix,
      IcCubeServerConfiguration configuration) {

    OlapLoggers.SERVER.info("[notification] configuration started");

    OlapLixContent lixContent = (OlapLixContent) lix;

    // A no-op service is returned in three cases: the license lacks notification, there is no
    // configuration XML file, or the companion notification file is missing or is a directory.
    if (!lixContent.isNotificationAvailable()) {
      OlapLoggers.SERVER.info("[notification] notification service not configured.");
      return new OlapNotificationNopService();
    }

    File icCubeXml = configuration.getXmlFile();

    if (icCubeXml == null) {

      // INFO: without icCube.xml we cannot configure notification
      OlapLoggers.SERVER.info("[notification] notification service not configured (no icCube-notification.xml file).");
      return new OlapNotificationNopService();
    }

    // INFO: we look for the icCube-notification.xml file
    String icCubeNotificationXmlName = "icCube-notification.xml";

    String icCubeXmlName = icCubeXml.getName();

    // The companion name is derived from the configuration file name: icCube.xml gives
    // icCube-notification.xml and server.xml gives server-notification.xml, both in the same
    // directory; a name without the .xml suffix keeps the default icCube-notification.xml.
    if (icCubeXmlName.endsWith(".xml")) {

      icCubeNotificationXmlName = icCubeXmlName.substring(0, icCubeXmlName.length() - 4) + "-notification.xml";
    }

    File icCubeNotificationXml = new File(icCubeXml.getParentFile(), icCubeNotificationXmlName);

    OlapLoggers.SERVER.info("[notification] notification service configuration file ["
        + icCubeNotificationXml.getAbsolutePath() + "]");

    if (icCubeNotificationXml.isDirectory() | !icCubeNotificationXml.exists()) {

      OlapLoggers.SERVER.info("[notification] notification service not configured (icCube-notification.xml does not exist).");
      return new OlapNotificationNopService();
    }

    // Parse failures come back as RuntimeException and end startup through the catch in
    // start_main.
    OlapNotificationServiceDefinition definition = setupNotificationServiceDefinition(icCubeNotificationXml);

    List<OlapNotificationTransportService> services = setupTransporterServices(definition);

    String serverId = configuration.getId();

    // The transport services are passed in the order they appear in the definition, and the server
    // id comes from the configuration.
    OlapNotificationService service = new OlapNotificationDefaultService(serverId, services);

    try {

      service.configure(definition);

      OlapLoggers.SERVER.info("[notification] configuration done");

      return service;
    }
    catch (OlapNotificationServiceException ex) {

      throw new RuntimeException("icCube notification configuration error", ex);
    }
  }

  private static OlapNotificationServiceDefinition setupNotificationServiceDefinition(File xml) {

    try {

      return OlapNotificationServiceDefinition.parseFromXml(xml);
    }
    catch (IOException | JAXBException ex) {

      throw new RuntimeException("icCube notification definition error", ex);
    }
  }

  private static List<OlapNotificationTransportService> setupTransporterServices(
      OlapNotificationServiceDefinition definition) {

    OlapLoggers.SERVER.info("[notification] transport services configuration started");

    // Holds the ids of services already configured; an id is recorded only after its service is
    // configured, so ids mail then mail make the second entry throw.
    Set<String> serviceUUIDs = new HashSet<>();

    List<OlapNotificationTransportService> services = new ArrayList<>();

    List<OlapNotificationTransportServiceDefinition> configurations = definition.getServices();

    if (configurations == null || configurations.isEmpty()) {

      OlapLoggers.SERVER.info("[notification] no transport service configuration available");

      return services;
    }

    OlapLoggers.SERVER.info("[notification] configuration of " + configurations.size() + " transport service(s)");

    try {

      int idx = 1;

      for (OlapNotificationTransportServiceDefinition configuration : configurations) {

        OlapLoggers.SERVER.info("[notification] transport service [" + idx + "] configuration");

        // Each definition is validated before the duplicate check and before its class is loaded.
        configuration.validate();

        if (serviceUUIDs.contains(configuration.getId())) {

          throw new RuntimeException("icCube transport service error : duplicate id [" + configuration.getId() + "]");
        }

        String serviceClass = configuration.getServiceClass();

        OlapLoggers.SERVER.info("[notification] transport service [" + configuration.getId() + "]"
            + " service-class [" + serviceClass + "]");

        // The class is loaded by name, must implement OlapNotificationTransportService, and is
        // built through its no-argument constructor; reflection failures are among the checked
        // exceptions wrapped below.
        Class clazz = Class.forName(serviceClass);

        if (!OlapNotificationTransportService.class.isAssignableFrom(clazz)) {

          throw new RuntimeException("icCube transport service error"
              + " : type mismatch (expected:" + OlapNotificationTransportService.class.getName() + ")"
              + " (actual:" + clazz.getName() + ")");
        }

        OlapNotificationTransportService service =
            (OlapNotificationTransportService) clazz.getDeclaredConstructor().newInstance();

        OlapLoggers.SERVER.info("[notification] transport service [" + configuration.getId() + "] configure started");

        service.configure(configuration);

        OlapLoggers.SERVER.info("[notification] transport service [" + configuration.getId() + "] configuration done");

        services.add(service);

        serviceUUIDs.add(configuration.getId());

        idx++;
      }
    }
    catch (OlapConfigurationException
           | OlapNotificationServiceException
           | ClassNotFoundException
           | InstantiationException
           | IllegalAccessException
           | NoSuchMethodException
           | InvocationTargetException ex) {

      // The first failing entry aborts the whole setup; no partial list of services is returned.
      throw new RuntimeException("icCube transport service error", ex);
    }

    return services;
  }

  // --------------------------------------------------------------------------------------------
  // INTERNAL

  public static final class ShutdownHook extends Thread {

    /**
     * Named so the thread can be recognized in thread dumps.
     */
    public ShutdownHook() {
      super("ShutdownHook");
    }

    @Override
    public void run() {

      // After an explicit shutdown, log4j is already shut down, so the line is skipped; the call
      // below then returns at once because stopping is true.
      if (!CdLog4jUtils.shutdown) {
        LOGGER.info("icCube shutdown hook");
      }

      IcCubeServer.shutdown();
    }
  }
}
