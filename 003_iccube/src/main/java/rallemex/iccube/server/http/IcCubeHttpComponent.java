/*
 * Builds and runs the process's embedded Jetty web server, with a plain connector serving HTTP/1.1
 * and cleartext HTTP/2 and a TLS connector serving HTTP/2 or HTTP/1.1 through ALPN. The
 * constructor sets up the thread pool, connectors, error handler and request log, and registers
 * the instance with CRaC. setupHandlers must run before start: it installs a chain of WebPub
 * static resources followed by a root servlet context, wrapped in gzip and CORS handlers when
 * configured. Inside the context, every configured filter is wrapped in MCPSkippableFilter and
 * mapped by name onto each component's servlet. The servletContext field stays null until
 * setupHandlers finishes, and the getters that read it return null or -1 until then.
 */
package rallemex.iccube.server.http;

import rallemex.common.exception.CdException;
import rallemex.common.exception.CdFatalErrorHandler;
import rallemex.common.utils.CdStringUtils;
import rallemex.iccube.configuration.OlapServletFilterConfiguration;
import rallemex.iccube.configuration.OlapWebAppConfiguration;
import rallemex.iccube.crac.CRaCUtils;
import rallemex.iccube.directories.OlapDirectoriesConfiguration;
import rallemex.iccube.gwt.server.reporting.component.OlapHelpServlet;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponent;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingComponentConfiguration;
import rallemex.iccube.gwt.server.reporting.component.OlapReportingServlet;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.plugin.OlapFilterClassLoader;
import rallemex.iccube.runtime.OlapRuntime;
import rallemex.iccube.server.ai.AIComponent;
import rallemex.iccube.server.ai.AIComponentConfiguration;
import rallemex.iccube.server.ai.AIServlet;
import rallemex.iccube.server.authentication.IcCubePrintingAuthenticationServletFilter;
import rallemex.iccube.server.authentication.IcCubeWhiteListFilter;
import rallemex.iccube.server.authentication.MCPAuthenticationServletFilter;
import rallemex.iccube.server.configuration.IcCubeServerConfiguration;
import rallemex.iccube.server.configuration.IcCubeServerFilterConfiguration;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.context.IcCubeServerSessionContext;
import rallemex.iccube.server.gvi.GviComponent;
import rallemex.iccube.server.gvi.GviComponentConfiguration;
import rallemex.iccube.server.gvi.GviServlet;
import rallemex.iccube.server.mcp.MCPComponent;
import rallemex.iccube.server.mcp.MCPComponentConfiguration;
import rallemex.iccube.server.mcp.MCPServletFilter;
import rallemex.iccube.server.mcp.MCPSkippableFilter;
import rallemex.iccube.server.print.IcCubePrintComponent;
import rallemex.iccube.server.print.IcCubePrintComponentConfiguration;
import rallemex.iccube.server.print.IcCubePrintServlet;
import rallemex.iccube.server.xmla.IcCubeXmlaComponent;
import rallemex.iccube.server.xmla.IcCubeXmlaComponentConfiguration;
import rallemex.iccube.server.xmla.IcCubeXmlaOverHttpHandler;
import rallemex.iccube.ux.processor.UxComponent;
import rallemex.iccube.ux.processor.conf.UxApiComponentConfiguration;
import rallemex.iccube.ux.processor.conf.UxComponentConfiguration;
import rallemex.iccube.ux.processor.conf.UxStaticComponentConfiguration;
import rallemex.iccube.ux.processor.servlet.UxApiDevServlet;
import rallemex.iccube.ux.processor.servlet.UxApiServlet;
import rallemex.iccube.ux.processor.servlet.UxRestApiServlet;
import rallemex.iccube.ux.processor.servlet.UxStaticServlet;

import io.modelcontextprotocol.server.transport.HttpServletStatelessServerTransport;

import jakarta.servlet.Filter;
import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.http.HttpSessionEvent;
import jakarta.servlet.http.HttpSessionListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.crac.Context;
import org.crac.Resource;
import org.eclipse.jetty.alpn.server.ALPNServerConnectionFactory;
import org.eclipse.jetty.ee10.servlet.FilterHolder;
import org.eclipse.jetty.ee10.servlet.FilterMapping;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.ee10.servlet.ServletMapping;
import org.eclipse.jetty.ee10.servlet.SessionHandler;
import org.eclipse.jetty.http.HttpCookie;
import org.eclipse.jetty.http2.server.HTTP2CServerConnectionFactory;
import org.eclipse.jetty.http2.server.HTTP2ServerConnectionFactory;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.ForwardedRequestCustomizer;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.session.DefaultSessionCache;
import org.eclipse.jetty.session.SessionCache;
import org.eclipse.jetty.util.ArrayUtil;
import org.eclipse.jetty.util.BlockingArrayQueue;
import org.eclipse.jetty.util.component.LifeCycle;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.jetbrains.annotations.Nullable;

/**
 * One instance owns one Jetty Server; it implements the CRaC Resource so that a checkpoint closes
 * the listening sockets and a restore reopens them, without rebuilding handlers.
 */
public class IcCubeHttpComponent implements Resource {

    /**
     * Shared by every MyLifeCycleListener this class attaches (server, servlet context and servlet
     * handler), so a failure in any of them reaches the same handler.
     */
    private final CdFatalErrorHandler fatalErrorHandler;

    private final OlapLixContent lixContent;
    private final IcCubeHttpComponentConfiguration configuration;
    private final @Nullable OlapWebAppConfiguration webAppConfiguration;
    /**
     * True only when a web-app configuration is given and it reports session-less;
     * setupServletsHandlers reads the web-app configuration from the application context again
     * instead of using this field.
     */
    private final boolean sessionLess;
    private final Server server;
    /**
     * Null means the connectors get no setHost call, and start logs all-interfaces.
     */
    private final @Nullable String host;
    /**
     * -1 means no plain HTTP connector is created; getPrintListeningUrl and getMCPAddress then
     * fall back to sslPort.
     */
    private final int port;
    /**
     * -1 either when the lix content reports SSL as unavailable or when the configured SSL port is
     * -1.
     */
    private final int sslPort;

    /**
     * Written once, at the end of setupServletsHandlers; read by getServletContextAttribute and
     * getHttpSessionCount.
     */
    private @Nullable ServletContextHandler servletContext;
    /**
     * Holds -1 until setupServletsHandlers copies in the context's effective limit, which may be
     * Jetty's default.
     */
    private int maxFormContentSize = -1;

    //
    // Constructor
    //

    public IcCubeHttpComponent(OlapRuntime runtime, CdFatalErrorHandler fatalErrorHandler, Object lix, IcCubeHttpComponentConfiguration configuration, @Nullable OlapWebAppConfiguration webAppConfiguration) {
        this.fatalErrorHandler = fatalErrorHandler;

        // The parameter is typed Object, so a value of any other type fails here with
        // ClassCastException before anything else is built.
        this.lixContent = (OlapLixContent) lix;
        this.configuration = configuration;
        this.webAppConfiguration = webAppConfiguration;
        this.sessionLess = webAppConfiguration != null && webAppConfiguration.isSessionLess();

        // Host and both ports are resolved once here, with lix values taking precedence; the
        // fields are final, so later configuration changes have no effect on this instance.
        host = setupHost(lixContent, configuration);
        port = setupHttpPort(lixContent, configuration);

        // setupSslPort is skipped when SSL is unavailable, so the SSL configuration port is then
        // ignored and setupHttpsConnector is not called below.
        sslPort = lixContent.isSslAvailable() ? setupSslPort(lixContent, configuration) : -1;

        // The literal numbers are handed to the configuration getters with the key; the queue
        // capacity and grow-by getters receive minThreads instead of a literal.
        int maxThreads = configuration.getServerThreadMax(200);
        int minThreads = configuration.getServerThreadMin(8);
        int threadIdleTimeout = configuration.getServerThreadIdleTimeout(60000);

        // Queue sizing: jobs wait here when all maxThreads threads are busy.
        int qCapacity = configuration.getServerQueueCapacity(minThreads);
        int qGrowBy = configuration.getServerQueueGrowBy(minThreads);
        int qMaxCapacity = configuration.getServerQueueMaxCapacity(Integer.MAX_VALUE);

        // The queue starts at qCapacity slots and may grow up to qMaxCapacity; with
        // Integer.MAX_VALUE it is practically unbounded.
        BlockingQueue<Runnable> queue = BlockingArrayQueue.newInstance(qCapacity, qMaxCapacity);
        // Threads beyond minThreads exit after threadIdleTimeout milliseconds without work; for
        // example 60000 means a minute.
        QueuedThreadPool threadPool = new QueuedThreadPool(maxThreads, minThreads, threadIdleTimeout, queue);

        // Startup banner of the effective pool and queue sizes, written before the server object
        // exists.
        OlapLoggers.HTTP.info("");
        OlapLoggers.HTTP.info("Jetty server configuration :");
        OlapLoggers.HTTP.info("");
        OlapLoggers.HTTP.info("       session-less : " + sessionLess);
        OlapLoggers.HTTP.info("");
        OlapLoggers.HTTP.info("         thread-max : " + maxThreads);
        OlapLoggers.HTTP.info("         thread-min : " + minThreads);
        OlapLoggers.HTTP.info(" thread-idleTimeout : " + threadIdleTimeout);
        OlapLoggers.HTTP.info("");
        OlapLoggers.HTTP.info("     queue-capacity : " + qCapacity);
        OlapLoggers.HTTP.info("       queue-growBy : " + qGrowBy);
        OlapLoggers.HTTP.info("  queue-maxCapacity : " + qMaxCapacity);

        IcCubeForwardedRequestConfiguration forwardedRequestConfiguration = configuration.getForwardedRequestConfiguration();
        ForwardedRequestCustomizer forwardedRequestCustomizer = configuration.getForwardedRequestCustomizer();

        // Logged only when both the configuration object and the customizer are present; the
        // customizer alone is enough to be installed further down.
        if (forwardedRequestConfiguration != null && forwardedRequestCustomizer != null) {
            OlapLoggers.HTTP.info("");
            OlapLoggers.HTTP.info("Forwarded Request Customizer : ");
            OlapLoggers.HTTP.info("");
            OlapLoggers.HTTP.info("               forwardedOnly : " + forwardedRequestConfiguration.getForwardedOnly());
            OlapLoggers.HTTP.info("            proxyAsAuthority : " + forwardedRequestCustomizer.getProxyAsAuthority());
            OlapLoggers.HTTP.info("             forwardedHeader : " + forwardedRequestCustomizer.getForwardedHeader());
            OlapLoggers.HTTP.info("         forwardedHostHeader : " + forwardedRequestCustomizer.getForwardedHostHeader());
            OlapLoggers.HTTP.info("       forwardedServerHeader : " + forwardedRequestCustomizer.getForwardedServerHeader());
            OlapLoggers.HTTP.info("        forwardedProtoHeader : " + forwardedRequestCustomizer.getForwardedProtoHeader());
            OlapLoggers.HTTP.info("          forwardedForHeader : " + forwardedRequestCustomizer.getForwardedForHeader());
            OlapLoggers.HTTP.info("        forwardedHttpsHeader : " + forwardedRequestCustomizer.getForwardedHttpsHeader());
            OlapLoggers.HTTP.info(" forwardedSslSessionIdHeader : " + forwardedRequestCustomizer.getForwardedSslSessionIdHeader());
            OlapLoggers.HTTP.info("  forwardedCipherSuiteHeader : " + forwardedRequestCustomizer.getForwardedCipherSuiteHeader());
        }

        // Only logged here; the CORS handler itself is built from the same configuration in
        // setupHandlers.
        IcCubeCrossOriginConfiguration crossOrigin = configuration.getCrossOriginConfiguration();

        if (crossOrigin != null) {
            OlapLoggers.HTTP.info("");
            OlapLoggers.HTTP.info("Cross Origin Handler : ");
            OlapLoggers.HTTP.info("");
            OlapLoggers.HTTP.info("                                allowCredentials : " + crossOrigin.getAllowCredentials());
            OlapLoggers.HTTP.info("                                  allowedHeaders : " + crossOrigin.getAllowedHeaders());
            OlapLoggers.HTTP.info("                                  allowedMethods : " + crossOrigin.getAllowedMethods());
            OlapLoggers.HTTP.info("                           allowedOriginPatterns : " + crossOrigin.getAllowedOriginPatterns());
            OlapLoggers.HTTP.info("                     allowedTimingOriginPatterns : " + crossOrigin.getAllowedTimingOriginPatterns());
            OlapLoggers.HTTP.info("                        deliverPreflightRequests : " + crossOrigin.getDeliverPreflightRequests());
            OlapLoggers.HTTP.info("                 deliverNonAllowedOriginRequests : " + crossOrigin.getDeliverNonAllowedOriginRequests());
            OlapLoggers.HTTP.info(" deliverNonAllowedOriginWebSocketUpgradeRequests : " + crossOrigin.getDeliverNonAllowedOriginWebSocketUpgradeRequests());
            OlapLoggers.HTTP.info("                                  exposedHeaders : " + crossOrigin.getExposedHeaders());
            OlapLoggers.HTTP.info("                                 preflightMaxAge : " + crossOrigin.getPreflightMaxAge());
        }

        // The pool must be passed at construction; Jetty takes its threads for accepting and
        // serving from it.
        this.server = new Server(threadPool);

        HttpConfiguration httpConfiguration = new HttpConfiguration();
        // Keeps the Server and X-Powered-By response headers out of every reply.
        httpConfiguration.setSendServerVersion(false);
        httpConfiguration.setSendXPoweredBy(false);

        // A negative value keeps Jetty's default; the same local holds the request header,
        // response header and output buffer sizes in turn.
        int size = configuration.getRequestHeaderSize();
        if (size > -1) {
            httpConfiguration.setRequestHeaderSize(size);
        }

        size = configuration.getResponseHeaderSize();
        if (size > -1) {
            httpConfiguration.setResponseHeaderSize(size);
        }

        size = configuration.getOutputBufferSize();
        if (size > -1) {
            httpConfiguration.setOutputBufferSize(size);
        }

        // Installed on the shared configuration before the connectors are built, so the HTTPS
        // connector's copy of this configuration carries the customizer too.
        if (forwardedRequestCustomizer != null) {
            httpConfiguration.setCustomizers(Collections.singletonList(forwardedRequestCustomizer));
        }

        // Null when the resolved port is -1, in which case the server has no plain listener.
        Connector httpConnector = setupHttpConnector(server, httpConfiguration);
        if (httpConnector != null) {
            server.addConnector(httpConnector);
        }

        // Connectors added in this order, plain first, which is also the order the logging loop
        // below reports them.
        Connector sslConnector = lixContent.isSslAvailable() ? setupHttpsConnector(server, httpConfiguration) : null;
        if (sslConnector != null) {
            server.addConnector(sslConnector);
        }

        // Error pages are produced from the installed web directory of the runtime.
        server.setErrorHandler(new IcCubeHttpErrorHandler(runtime.getInstallWebDirectory()));

        // Life Cycle for errors
        server.addEventListener(new MyLifeCycleListener(fatalErrorHandler));

        // Every request handled by the server is written through IcCubeRequestLog.
        server.setRequestLog(new IcCubeRequestLog());

        // Reports each connector; only ServerConnector instances have details, and only their
        // HttpConnectionFactory entries print protocol and buffer sizes, so HTTP/2, SSL and ALPN
        // factories are not listed.
        for (Connector connector : server.getConnectors()) {
            OlapLoggers.HTTP.info("");
            OlapLoggers.HTTP.info("HTTP connector [" + connector.getClass().getSimpleName() + "]");
            OlapLoggers.HTTP.info("");
            if (connector instanceof ServerConnector) {
                ServerConnector serverConnector = (ServerConnector) connector;
                OlapLoggers.HTTP.info("            host : " + serverConnector.getHost());
                OlapLoggers.HTTP.info("            port : " + serverConnector.getPort());
                OlapLoggers.HTTP.info("     idleTimeout : " + serverConnector.getIdleTimeout());
                Collection<ConnectionFactory> connectionFactories = serverConnector.getConnectionFactories();
                for (ConnectionFactory connectionFactory : connectionFactories) {
                    if (connectionFactory instanceof HttpConnectionFactory) {
                        OlapLoggers.HTTP.info("        protocol : " + connectionFactory.getProtocol());
                        HttpConnectionFactory httpConnectionFactory = (HttpConnectionFactory) connectionFactory;
                        HttpConfiguration httpConfiguration1 = httpConnectionFactory.getHttpConfiguration();
                        OlapLoggers.HTTP.info("  request-header : " + httpConfiguration1.getRequestHeaderSize());
                        OlapLoggers.HTTP.info(" response-header : " + httpConfiguration1.getResponseHeaderSize());
                        OlapLoggers.HTTP.info("   output-buffer : " + httpConfiguration1.getOutputBufferSize());
                    }
                }
            }
        }
        OlapLoggers.HTTP.info("");

        // CRaC
        CRaCUtils.register(this, "Jetty");
    }

    /**
     * A non-null host from the lix content wins; otherwise the configured host name is used, which
     * may itself be null.
     */
    private @Nullable static String setupHost(Object lix, IcCubeHttpComponentConfiguration configuration) {
        OlapLixContent lixContent = (OlapLixContent) lix;
        String lixHost = lixContent.getHttpHost();
        if (lixHost == null) {
            return configuration.getHostName();
        } else {
            return lixHost;
        }
    }

    /**
     * A configured -1 disables the plain connector even if the lix content names a port; otherwise
     * a lix port overrides the configured one. Example: configured 8282 and lix null gives 8282,
     * lix 9000 gives 9000, configured -1 gives -1.
     */
    private static int setupHttpPort(Object lix, IcCubeHttpComponentConfiguration configuration) {
        int configurationPort = configuration.getPortNumber();
        if (configurationPort == -1) {
            return -1;
        }
        OlapLixContent lixContent = (OlapLixContent) lix;
        Integer lixPort = lixContent.getHttpPort();
        if (lixPort == null) {
            return configurationPort;
        } else {
            return lixPort;
        }
    }

    /**
     * Same precedence as setupHttpPort, applied to the SSL port numbers.
     */
    private static int setupSslPort(Object lix, IcCubeHttpComponentConfiguration configuration) {
        int configurationPort = configuration.getSslPortNumber();
        if (configurationPort == -1) {
            return -1;
        }
        OlapLixContent lixContent = (OlapLixContent) lix;
        Integer lixPort = lixContent.getSslPort();
        if (lixPort == null) {
            return configurationPort;
        } else {
            return lixPort;
        }
    }

    /**
     * Returns null when port is -1; otherwise one ServerConnector whose configured idle timeout is
     * read in seconds.
     */
    @Nullable
    private Connector setupHttpConnector(Server server, HttpConfiguration httpConfiguration) {
        if (port == -1) {
            return null;
        }

        HttpConnectionFactory http11 = new HttpConnectionFactory(httpConfiguration);
        // HTTP/1.1 is listed first, so it is the default protocol; clients reach h2c through an
        // upgrade or the HTTP/2 prior-knowledge preface on the same port.
        HTTP2CServerConnectionFactory http2c = new HTTP2CServerConnectionFactory(httpConfiguration);
        ServerConnector httpConnector = new ServerConnector(server, http11, http2c);
        httpConnector.setPort(port);
        if (host != null) {
            httpConnector.setHost(host);
        }
        // -1 keeps Jetty's default idle timeout; otherwise seconds become milliseconds, for
        // example 30 becomes 30000.
        int idleTimeoutS = configuration.getIdleTimeout();
        if (idleTimeoutS != -1) {
            httpConnector.setIdleTimeout(TimeUnit.SECONDS.toMillis(idleTimeoutS));
        }

        return httpConnector;
    }

    /**
     * Returns null when sslPort is -1; otherwise builds the TLS context from the key store and
     * optional trust store settings and chains SSL, ALPN, HTTP/2 and HTTP/1.1.
     */
    @Nullable
    private Connector setupHttpsConnector(Server server, HttpConfiguration httpConfiguration) {
        if (sslPort == -1) {
            return null;
        }

        SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();

        String sslKeyStorePath = configuration.getSslKeyStorePath();
        String sslKeyStorePassword = configuration.getSslKeyStorePassword();
        String sslKeyStoreType = configuration.getSslKeyStoreType();

        // Key store path and password are always applied; the store type is applied only when
        // non-blank, leaving Jetty's default type otherwise.
        sslContextFactory.setKeyStorePath(sslKeyStorePath);
        sslContextFactory.setKeyStorePassword(sslKeyStorePassword);
        if (!CdStringUtils.isNullOrBlank(sslKeyStoreType)) {
            sslContextFactory.setKeyStoreType(sslKeyStoreType);
        }

        // A blank key manager password is not passed on, so Jetty keeps its own behaviour for the
        // key password.
        String sslKeyManagerPassword = configuration.getSslKeyManagerPassword();
        if (!CdStringUtils.isNullOrBlank(sslKeyManagerPassword)) {
            sslContextFactory.setKeyManagerPassword(sslKeyManagerPassword);
        }

        String sslTrustStorePath = configuration.getSslTrustStorePath();
        String sslTrustStorePassword = configuration.getSslTrustStorePassword();
        String sslTrustStoreType = configuration.getSslTrustStoreType();
        // The trust store password and type are applied only together with a non-blank trust store
        // path.
        if (!CdStringUtils.isNullOrBlank(sslTrustStorePath)) {
            sslContextFactory.setTrustStorePath(sslTrustStorePath);
            sslContextFactory.setTrustStorePassword(sslTrustStorePassword);
            if (!CdStringUtils.isNullOrBlank(sslTrustStoreType)) {
                sslContextFactory.setTrustStoreType(sslTrustStoreType);
            }
        }

        // A null list leaves Jetty's default cipher suite selection; non-null lists replace the
        // include and exclude sets.
        String[] includeSuites = configuration.getIncludeCipherSuites();
        if (includeSuites != null) {
            sslContextFactory.setIncludeCipherSuites(includeSuites);
        }

        String[] excludeSuites = configuration.getExcludeCipherSuites();
        if (excludeSuites != null) {
            sslContextFactory.setExcludeCipherSuites(excludeSuites);
        }

        // A copy, so SecureRequestCustomizer is added only for HTTPS and the plain connector's
        // shared configuration stays unchanged.
        HttpConfiguration httpsConfiguration = new HttpConfiguration(httpConfiguration);
        httpsConfiguration.addCustomizer(new SecureRequestCustomizer());

        HTTP2ServerConnectionFactory h2 = new HTTP2ServerConnectionFactory(httpsConfiguration);

        ALPNServerConnectionFactory alpn = new ALPNServerConnectionFactory();
        // Used when the client sends no ALPN extension, so such clients are treated as HTTP/2.
        alpn.setDefaultProtocol("h2");

        // The ALPN factory's protocol name tells the SSL factory which factory receives the
        // decrypted connection.
        String nextProtocol = alpn.getProtocol();
        SslConnectionFactory ssl = new SslConnectionFactory(sslContextFactory, nextProtocol);
        // Order of factories is the connection pipeline: TLS first, then ALPN negotiation, which
        // picks h2 or the HTTP/1.1 factory.
        ServerConnector sslConnector = new ServerConnector(server, ssl, alpn, h2, new HttpConnectionFactory(httpsConfiguration));
        sslConnector.setPort(sslPort);
        if (host != null) {
            sslConnector.setHost(host);
        }
        // Same seconds-to-milliseconds rule as the plain connector, from the same configuration
        // value.
        int idleTimeoutS = configuration.getIdleTimeout();
        if (idleTimeoutS != -1) {
            sslConnector.setIdleTimeout(TimeUnit.SECONDS.toMillis(idleTimeoutS));
        }

        return sslConnector;
    }

    //
    // Getters
    //

    public boolean isSessionLess() {
        return sessionLess;
    }

    public IcCubeHttpComponentConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Unchecked cast to whatever type the caller assigns to, so a wrong type shows up as
     * ClassCastException at the caller; returns null before setupHandlers or when the attribute is
     * absent.
     */
    @SuppressWarnings("unchecked")
    public @Nullable <T> T getServletContextAttribute(String name) {
        if (servletContext != null) {
            return (T) servletContext.getAttribute(name);
        } else {
            return null;
        }
    }

    /**
     * -1 until setupHandlers has run; afterwards the servlet context's effective form content
     * limit.
     */
    public int getMaxFormContentSize() {
        return maxFormContentSize;
    }

    /**
     * Returns -1 before setupHandlers and when the session cache is not a DefaultSessionCache; the
     * long count is narrowed to int.
     */
    public int getHttpSessionCount() {
        if (servletContext == null) {
            return -1;
        }
        SessionHandler sessionHandler = servletContext.getSessionHandler();
        SessionCache sessionCache = sessionHandler.getSessionCache();
        if (sessionCache instanceof DefaultSessionCache) {
            DefaultSessionCache sessionCache_ = (DefaultSessionCache) sessionCache;
            long count = sessionCache_.getSessionsCurrent();
            return (int) count;
        } else {
            return -1;
        }
    }

    /**
     * Returns the host chosen in the constructor, not an address read from the bound socket; null
     * means no host was set on the connectors.
     */
    public @Nullable String getActualListeningHostName() {
        return host;
    }

    //
    // Setup handlers
    //

    public void setupHandlers(
            OlapRuntime runtime,
            OlapDirectoriesConfiguration directories,
            IcCubeServerApplicationContext icCubeServerApplicationContext,
            @Nullable UxComponent uxComponent,
            @Nullable IcCubeXmlaComponent xmlaComponent,
            @Nullable OlapReportingComponent reportingComponent,
            @Nullable GviComponent gviComponent,
            @Nullable AIComponent aiComponent,
            @Nullable MCPComponent mcpComponent,
            @Nullable IcCubePrintComponent printComponent
    ) throws CdException {
        // Both handlers are built first, then combined; the sequence offers each request to the
        // static WebPub handler and passes it to the servlet context only if the first one does
        // not handle it.
        Handler staticResourcesHandlers = setupStaticResourcesHandlers(runtime, icCubeServerApplicationContext, directories, reportingComponent);
        Handler servletContextHandler = setupServletsHandlers(runtime, icCubeServerApplicationContext, uxComponent, xmlaComponent, reportingComponent, gviComponent, aiComponent, mcpComponent, printComponent);
        Handler.Sequence handlers = new Handler.Sequence(staticResourcesHandlers, servletContextHandler);

        // The final chain, from outside in, is CORS, then gzip, then the sequence, with each
        // wrapper present only when configured.
        Handler rootHandler;
        // GZIP
        boolean withGZip = configuration.isCompressionEnabled();
        // Gzip wraps the sequence so static and servlet responses are compressed alike.
        if (withGZip) {
            IcCubeHttpGzipHandler gzipHandler = new IcCubeHttpGzipHandler();
            gzipHandler.setHandler(handlers);
            rootHandler = gzipHandler;
        } else {
            rootHandler = handlers;
        }
        // CORS
        IcCubeCrossOriginConfiguration crossOrigin = configuration.getCrossOriginConfiguration();
        // CORS wraps whatever was built so far, so it sees requests before gzip and answers
        // preflights without reaching the servlets.
        if (crossOrigin != null) {
            IcCubeHttpCrossOriginHandler cors = new IcCubeHttpCrossOriginHandler(crossOrigin);
            cors.setHandler(rootHandler);
            rootHandler = cors;
        }
        // Replaces the server's handler; this must happen before start, since start does not build
        // handlers itself.
        server.setHandler(rootHandler);
    }

    /**
     * Returns a sequence containing the single WebPub handler rooted at the absolute WebPub
     * directory, given the reporting configuration when reporting is present and null otherwise.
     */
    private Handler setupStaticResourcesHandlers(OlapRuntime runtime, IcCubeServerApplicationContext appContext, OlapDirectoriesConfiguration directories, @Nullable OlapReportingComponent reportingComponent) {
        OlapLoggers.HTTP.info("Setup Static Resources...");

        Handler.Sequence staticResourcesHandlers = new Handler.Sequence();

        // WebPub
        String pubPath = directories.getWebPubDirectory().asFile().getAbsolutePath();
        IcCubeWebPubResourceHandler handler = new IcCubeWebPubResourceHandler(reportingComponent != null ? reportingComponent.getConfiguration() : null, pubPath);
        // The context path logged is the one the handler computed for itself, alongside the
        // directory it serves from.
        OlapLoggers.HTTP.info("Static Resource : WebPub %s from %s".formatted(handler.getContextPath(), pubPath));
        staticResourcesHandlers.addHandler(handler);

        return staticResourcesHandlers;
    }

    /**
     * Builds the root servlet context: session cookie rules, context attributes, form size limit,
     * all filter holders, every component servlet with its filter mappings, and a session
     * listener; stores the context in servletContext on success.
     */
    private ServletContextHandler setupServletsHandlers(OlapRuntime runtime, IcCubeServerApplicationContext icCubeServerApplicationContext, @Nullable UxComponent uxComponent, @Nullable IcCubeXmlaComponent xmlaComponent, @Nullable OlapReportingComponent reportingComponent, @Nullable GviComponent gviComponent, @Nullable AIComponent aiComponent, @Nullable MCPComponent mcpComponent, @Nullable IcCubePrintComponent printComponent) throws CdException {
        OlapLoggers.HTTP.info("");
        OlapLoggers.HTTP.info("WebApp (optional) : ");
        OlapLoggers.HTTP.info("");

        OlapDirectoriesConfiguration appDirectories = icCubeServerApplicationContext.getDirectoriesConfiguration();
        // Uploads are spooled to the application's temporary directory.
        File tempDirectory = appDirectories.getTmpDirectory().asFile();

        // No limit on file or request size (-1); parts larger than 4096 bytes are written to the
        // temporary directory. The same element is shared by every servlet holder below.
        MultipartConfigElement multipartConfig = new MultipartConfigElement(tempDirectory.getAbsolutePath(), -1L, -1L, 4096);

        // The SESSIONS option gives the context a session handler, here an
        // IcCubeHttpSessionHandler.
        ServletContextHandler servletContextHandler = new ServletContextHandler(null, new IcCubeHttpSessionHandler(), null, null, null, ServletContextHandler.SESSIONS);
        // Root context, so servlet path specs below are relative to the server root.
        servletContextHandler.setContextPath("/");

        // Context Params
        OlapWebAppConfiguration webAppConfiguration = icCubeServerApplicationContext.getConfiguration().getWebAppConfiguration();
        // Context parameters come from the application context's configuration, which may differ
        // from the web-app configuration given to the constructor.
        if (webAppConfiguration != null) {
            List<OlapWebAppConfiguration.ContextParam> params = webAppConfiguration.getContextParams();
            for (OlapWebAppConfiguration.ContextParam param : params) {
                String name = param.getName();
                String value = param.getValue();

                OlapLoggers.HTTP.info("  context-param >> " + name + " : " + value);

                servletContextHandler.setInitParameter(name, value);
            }
        }

        SessionHandler sessionHandler = servletContextHandler.getSessionHandler();
        // Jetty treats the value none as no session id path parameter, so session ids are not
        // carried in URLs.
        sessionHandler.setSessionIdPathParameterName("none");

        boolean httpOnly;
        String sameSite;
        boolean secure;

        // Without a web-app configuration the cookie is HttpOnly, has no SameSite attribute and is
        // not marked Secure.
        if (webAppConfiguration != null) {
            httpOnly = webAppConfiguration.isSessionCookieHttpOnly();
            sameSite = webAppConfiguration.getSessionCookieSameSite();
            secure = webAppConfiguration.isSessionCookieSecure();
        } else {
            httpOnly = true;
            sameSite = null;
            secure = false;
        }

        OlapLoggers.HTTP.info("");
        OlapLoggers.HTTP.info("WebApp Session Cookie : ");
        OlapLoggers.HTTP.info("");
        OlapLoggers.HTTP.info("  HttpOnly : " + httpOnly);
        OlapLoggers.HTTP.info("  SameSite : " + (sameSite != null ? sameSite : "<null>"));
        OlapLoggers.HTTP.info("  Secure   : " + secure);

        sessionHandler.setHttpOnly(httpOnly);
        if (sameSite != null) {
            // The configured name is upper-cased to match the enum, for example Strict becomes
            // STRICT; an unknown name throws IllegalArgumentException and aborts setup.
            sessionHandler.setSameSite(HttpCookie.SameSite.valueOf(sameSite.toUpperCase()));
        }
        // Secure is only switched on, never explicitly off, so a false value leaves the cookie
        // config as Jetty built it.
        if (secure) {
            sessionHandler.getSessionCookieConfig().setSecure(secure);
        }

        // An empty set of tracking modes means neither cookies nor URLs carry a session id.
        if (webAppConfiguration != null && webAppConfiguration.isSessionLess()) {
            sessionHandler.setSessionTrackingModes(Collections.emptySet());
        }

        OlapLoggers.HTTP.info("");
        OlapLoggers.HTTP.info("Servlets : ");
        OlapLoggers.HTTP.info("");

        // -1 keeps Jetty's default limit; the field below records the effective value in either
        // case.
        int maxFormContentSize = configuration.getMaxFormContentSize();
        if (maxFormContentSize != -1) {
            servletContextHandler.setMaxFormContentSize(maxFormContentSize);
        }
        this.maxFormContentSize = servletContextHandler.getMaxFormContentSize();
        OlapLoggers.HTTP.info("  maxFormContentSize : " + servletContextHandler.getMaxFormContentSize());

        OlapLoggers.HTTP.info("");

        // Life Cycle for errors
        servletContextHandler.addEventListener(new MyLifeCycleListener(fatalErrorHandler));
        // Stored as context attributes so filters and servlets can look them up by name;
        // getServletContextAttribute reads the same map.
        servletContextHandler.setAttribute("icCube.authorizationService", icCubeServerApplicationContext.getRolePermissionsService());
        servletContextHandler.setAttribute("icCube.authenticationService", icCubeServerApplicationContext.getAuthenticationService());

        // Static resources of the context are served from the installed web directory.
        String resourceBase = runtime.getInstallWebDirectory().getAbsolutePath();
        OlapLoggers.HTTP.info("    static resources : " + resourceBase);
        servletContextHandler.setBaseResourceAsString(resourceBase);

        // Filters and servlets are registered on this handler; filter mappings refer to servlets
        // by name.
        ServletHandler servletHandler = servletContextHandler.getServletHandler();

        // Life Cycle for errors
        servletHandler.addEventListener(new MyLifeCycleListener(fatalErrorHandler));

        // FILTERS
        List<FilterHolder> allFilters = createFilters(icCubeServerApplicationContext, aiComponent, mcpComponent);
        // All holders are registered, but a filter only runs for servlets that a component maps it
        // to below; one no component names stays inert.
        servletHandler.setFilters(allFilters.toArray(new FilterHolder[allFilters.size()]));

        // (DEFAULT) servlet

        servletHandler.addServletWithMapping(IcCube404Servlet.class, "/");

        // #1 UX Static servlet
        registerUxStaticServlet(multipartConfig, servletContextHandler, allFilters, uxComponent);

        // #2 UX API servlet
        registerUxApiServlet(multipartConfig, servletContextHandler, allFilters, uxComponent);

        // #3 UX API Dev servlet
        if (runtime.isIDEA()) {
            // The dev servlet is registered only when the runtime reports IDEA, and no filters are
            // mapped onto it.
            registerUxApiDevServlet(multipartConfig, servletContextHandler, allFilters, uxComponent);
        }

        // #4 Rest API servlet
        registerRestApiServlet(multipartConfig, servletContextHandler, allFilters, uxComponent);

        // #5 Xmla servlet
        registerXmlaServlet(multipartConfig, servletContextHandler, allFilters, xmlaComponent);

        // #6 Reporting servlet
        registerReportingServlet(multipartConfig, servletContextHandler, allFilters, reportingComponent);

        // #7 Help servlet
        registerHelpServlet(multipartConfig, servletContextHandler, allFilters, reportingComponent);

        // #8 GVI servlet
        registerGviServlet(multipartConfig, servletContextHandler, allFilters, gviComponent);

        // #9 AI servlet
        registerAIServlet(multipartConfig, servletContextHandler, allFilters, aiComponent);

        // #10 MCP servlet
        registerMCPServlet(
            multipartConfig,
            servletContextHandler,
            icCubeServerApplicationContext.getConfiguration().getFilterConfiguration().getFilters(),
            allFilters,
            mcpComponent
        );

        // #11 Print servlet
        registerPrintServlet(multipartConfig, servletContextHandler, allFilters, printComponent);

        // Logs each servlet name with its path specs, after all registrations so the list is
        // complete.
        OlapLoggers.HTTP.info("");
        for (ServletMapping servletMapping : servletHandler.getServletMappings()) {
            OlapLoggers.HTTP.info("     servlet mapping : " + servletMapping.getServletName());
            for (String path : servletMapping.getPathSpecs()) {
                OlapLoggers.HTTP.info("                     : " + path);
            }
        }

        OlapLoggers.HTTP.info("");
        // Logs every registered filter holder with its class name and init parameters.
        for (FilterHolder filterHolder : servletHandler.getFilters()) {
            OlapLoggers.HTTP.info("              filter : " + filterHolder.getName());
            OlapLoggers.HTTP.info("                     : " + filterHolder.getClassName());
            Map<?, ?> initParams = filterHolder.getInitParameters();
            if (initParams != null) {
                for (Map.Entry<?, ?> entry : initParams.entrySet()) {
                    OlapLoggers.HTTP.info("                     : " + entry.getKey() + " : " + entry.getValue());
                }
            }

        }

        OlapLoggers.HTTP.info("");
        // Logs each filter mapping with the servlets it targets; the filter lookup can return
        // null, in which case no class line is printed.
        for (FilterMapping filterMapping : servletHandler.getFilterMappings()) {
            String filterName = filterMapping.getFilterName();
            OlapLoggers.HTTP.info("      filter mapping : " + filterName);
            FilterHolder filter = servletHandler.getFilter(filterName);
            if (filter != null) {
                OlapLoggers.HTTP.info("              filter : " + filter.getClassName());
            }
            for (String servletName : filterMapping.getServletNames()) {
                OlapLoggers.HTTP.info("             servlet : " + servletName);
            }
        }

        // The whole application context is exposed to servlets and filters under this attribute
        // name.
        servletContextHandler.setAttribute("icCubeServer.applicationContext", icCubeServerApplicationContext);

        // Logs session creation and destruction and, on destruction, lets
        // IcCubeServerSessionContext release what it holds for that session.
        sessionHandler.addEventListener(new HttpSessionListener() {
            @Override
            public void sessionCreated(HttpSessionEvent httpSessionEvent) {
                // Only a hex hash of the id reaches the log, so the id itself cannot be read back
                // from it.
                HttpSession session = httpSessionEvent.getSession();
                if (OlapLoggers.SESSIONS.isInfoEnabled()) {
                    // only a fingerprint of the session id is logged
                    OlapLoggers.SESSIONS.info("[session] HTTP session created [ " + Integer.toHexString(session.getId().hashCode()) + " ]");
                }
            }

            @Override
            public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
                HttpSession session = httpSessionEvent.getSession();
                if (OlapLoggers.SESSIONS.isInfoEnabled()) {
                    OlapLoggers.SESSIONS.info("[session] HTTP session destroyed [ " + Integer.toHexString(session.getId().hashCode()) + " ]");
                }
                // Runs for every destroyed session, whether or not session logging is enabled.
                IcCubeServerSessionContext.onSessionDestroyed(httpSessionEvent.getSession());
            }
        });

        if (OlapLoggers.SESSIONS.isInfoEnabled()) {
            OlapLoggers.SESSIONS.info("");
        }
        // Timeout is in seconds; a negative value keeps the session handler's default.
        int timeout = configuration.getSessionTimeout();
        if (timeout > -1) {
            sessionHandler.setMaxInactiveInterval(timeout);
        }
        if (OlapLoggers.SESSIONS.isInfoEnabled()) {
            OlapLoggers.SESSIONS.info("   session timeout : " + sessionHandler.getMaxInactiveInterval() + "s");
            OlapLoggers.SESSIONS.info("");
        }
        // Assigned only after everything above succeeded, so a failed setup leaves servletContext
        // null and the getters report no context.
        servletContext = servletContextHandler;

        return servletContextHandler;
    }

    /**
     * Returns without registering when there is no UX component, no static configuration or no
     * static servlet; a present configuration with an empty filter list fails in getFilters and
     * becomes a CdException.
     */
    private void registerUxStaticServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable UxComponent uxComponent) throws CdException {
        if (uxComponent == null) {
            return;
        }
        try {
            UxComponentConfiguration configuration = uxComponent.getConfiguration();
            UxStaticComponentConfiguration conf = configuration.getUxStaticConf();
            if (conf == null) {
                return;
            }
            List<String> filterConfiguration = conf.getFilterConfiguration();
            List<FilterHolder> uxFilters = getFilters("UX (api)", allFilters, filterConfiguration);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();

            UxStaticServlet staticServlet = uxComponent.getStaticServlet();

            // The static servlet may be null even when its configuration exists, in which case
            // nothing is mapped.
            if (staticServlet != null) {
                registerUxStaticServlet(multipartConfig, servletHandler, uxFilters, staticServlet, staticServlet.getEntryPoint());
            }
        } catch (ServletException ex) {
            throw new CdException(ex, "UX (static) servlet setup error!");
        }
    }

    /**
     * Adds the servlet at its entry point, then one mapping per filter in list order, which is the
     * order the filters run for that servlet.
     */
    private void registerUxStaticServlet(MultipartConfigElement multipartConfig, ServletHandler servletHandler, List<FilterHolder> uxFilters, IcCubeServlet servlet, String pathSpec) {
        ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
        servletHandler.addServletWithMapping(servletHolder, pathSpec);
        for (FilterHolder uxFilter : uxFilters) {
            addFilterMapping(servletHandler, servletHolder, uxFilter);
        }
    }

    /**
     * Same flow as the static UX registration, for the API servlet and its own filter list; the
     * API servlet is dereferenced without a null check.
     */
    private void registerUxApiServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable UxComponent uxComponent) throws CdException {
        if (uxComponent == null) {
            return;
        }
        try {
            UxComponentConfiguration configuration = uxComponent.getConfiguration();
            UxApiComponentConfiguration conf = configuration.getUxApiConf();
            if (conf == null) {
                return;
            }
            List<String> filterConfiguration = conf.getFilterConfiguration();
            List<FilterHolder> uxFilters = getFilters("UX (ux-api)", allFilters, filterConfiguration);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();
            UxApiServlet apiServlet = uxComponent.getApiServlet();
            registerUxApiServlet(multipartConfig, servletHandler, uxFilters, apiServlet, apiServlet.getEntryPoint());
        } catch (ServletException ex) {
            throw new CdException(ex, "UX (ux-api) servlet setup error!");
        }
    }

    /**
     * Registers the servlet at the given path and maps each listed filter onto it in order.
     */
    private void registerUxApiServlet(MultipartConfigElement multipartConfig, ServletHandler servletHandler, List<FilterHolder> uxFilters, UxApiServlet servlet, String pathSpec) {
        ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
        servletHandler.addServletWithMapping(servletHolder, pathSpec);
        for (FilterHolder uxFilter : uxFilters) {
            addFilterMapping(servletHandler, servletHolder, uxFilter);
        }
    }

    /**
     * Creates a fresh dev servlet per call and maps it at its entry point with no filter mappings,
     * so requests reach it unfiltered.
     */
    private void registerUxApiDevServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable UxComponent uxComponent) throws CdException {
        if (uxComponent == null) {
            return;
        }
        ServletHandler servletHandler = servletContextHandler.getServletHandler();
        UxApiDevServlet apiServlet = new UxApiDevServlet();
        ServletHolder servletHolder = new IcCubeServletHolder(apiServlet, multipartConfig);
        servletHandler.addServletWithMapping(servletHolder, apiServlet.getEntryPoint());
    }

    /**
     * REST API servlet: skipped without a UX component or REST configuration; filter names come
     * from the REST configuration.
     */
    private void registerRestApiServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable UxComponent uxComponent) throws CdException {
        if (uxComponent == null) {
            return;
        }
        try {
            UxComponentConfiguration configuration = uxComponent.getConfiguration();
            UxApiComponentConfiguration conf = configuration.getRestApiConf();
            if (conf == null) {
                return;
            }
            List<String> filterConfiguration = conf.getFilterConfiguration();
            List<FilterHolder> uxFilters = getFilters("UX (api)", allFilters, filterConfiguration);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();
            UxRestApiServlet restApiServlet = uxComponent.getRestApiServlet();
            registerRestApiServlet(multipartConfig, servletHandler, uxFilters, restApiServlet, restApiServlet.getEntryPoint());
        } catch (ServletException ex) {
            throw new CdException(ex, "UX (api) servlet setup error!");
        }
    }

    /**
     * Same registration steps as the other UX servlets: servlet with its path, then the listed
     * filters in order.
     */
    private void registerRestApiServlet(MultipartConfigElement multipartConfig, ServletHandler servletHandler, List<FilterHolder> uxFilters, UxRestApiServlet servlet, String pathSpec) {
        ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
        servletHandler.addServletWithMapping(servletHolder, pathSpec);
        for (FilterHolder uxFilter : uxFilters) {
            addFilterMapping(servletHandler, servletHolder, uxFilter);
        }
    }

    /**
     * XMLA servlet: mapped at the configured HTTP URL with the filters named in the XMLA HTTP
     * filter configuration, or setup fails with CdException.
     */
    private void registerXmlaServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable IcCubeXmlaComponent xmlaComponent) throws CdException {
        if (xmlaComponent == null) {
            return;
        }
        try {
            IcCubeXmlaComponentConfiguration configuration = xmlaComponent.getConfiguration();
            IcCubeXmlaOverHttpHandler servlet = xmlaComponent.getXmlaOverHttpHandler();
            ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();
            List<FilterHolder> filters = getFilters("XMLA", allFilters, configuration.getHttpFilterConfiguration());
            for (FilterHolder filter : filters) {
                addFilterMapping(servletHandler, servletHolder, filter);
            }
            servletHandler.addServletWithMapping(servletHolder, configuration.getHttpUrl());
        } catch (ServletException ex) {
            throw new CdException(ex, "XMLA servlet setup error!");
        }
    }

    /**
     * Registered only when a reporting component exists and the lix content reports the report
     * server available; the servlet is mapped to every configured URL through one mapping.
     */
    private void registerReportingServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable OlapReportingComponent reportingComponent) throws CdException {
        if (reportingComponent == null) {
            return;
        }
        try {
            if (!lixContent.isReportServerAvailable()) {
                return;
            }
            OlapReportingComponentConfiguration configuration = reportingComponent.getConfiguration();
            OlapReportingServlet servlet = reportingComponent.getReportingServlet();
            ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();
            List<FilterHolder> filters = getFilters("Docs", allFilters, configuration.getFilterConfiguration());
            for (FilterHolder filter : filters) {
                addFilterMapping(servletHandler, servletHolder, filter);
            }
            List<String> urls = configuration.getUrls();
            // Several path specs are needed here, so the local helper builds a single mapping
            // instead of the one-path Jetty call.
            addServletWithMapping(servletHandler, servletHolder, urls.toArray(new String[0]));
        } catch (ServletException ex) {
            throw new CdException(ex, "Docs servlet setup error!");
        }
    }

    /**
     * Help servlet shares the reporting filter configuration and the report server check, but is
     * mapped at its own entry point.
     */
    private void registerHelpServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable OlapReportingComponent reportingComponent) throws CdException {
        if (reportingComponent == null) {
            return;
        }
        try {
            if (!lixContent.isReportServerAvailable()) {
                return;
            }
            OlapReportingComponentConfiguration configuration = reportingComponent.getConfiguration();
            OlapHelpServlet servlet = reportingComponent.getHelpServlet();
            ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();
            List<FilterHolder> filters = getFilters("Help", allFilters, configuration.getFilterConfiguration());
            for (FilterHolder filter : filters) {
                addFilterMapping(servletHandler, servletHolder, filter);
            }
            servletHandler.addServletWithMapping(servletHolder, servlet.getEntryPoint());
        } catch (ServletException ex) {
            throw new CdException(ex, "Help servlet setup error!");
        }
    }

    /**
     * Appends the holder and one mapping carrying all given path specs; if a runtime error occurs,
     * the previous servlet array is put back before rethrowing.
     */
    private void addServletWithMapping(ServletHandler handler, ServletHolder servlet, String[] pathSpecs) {
        Objects.requireNonNull(servlet);
        ServletHolder[] holders = handler.getServlets();
        try {
            // The handler's servlet array is replaced as a whole under its monitor.
            synchronized (handler) {
                handler.setServlets(ArrayUtil.addToArray(holders, servlet, ServletHolder.class));
            }
            ServletMapping mapping = new ServletMapping();
            mapping.setServletName(servlet.getName());
            mapping.setPathSpecs(pathSpecs);
            handler.setServletMappings(ArrayUtil.addToArray(handler.getServletMappings(), mapping, ServletMapping.class));
        } catch (RuntimeException e) {
            handler.setServlets(holders);
            throw e;
        }
    }

    /**
     * Skipped when there is no component or the lix content reports GVI unavailable; otherwise
     * mapped at the configured URL with its named filters.
     */
    private void registerGviServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable GviComponent gviComponent) throws CdException {
        if (gviComponent == null || !lixContent.isGviAvailable()) {
            return;
        }
        try {
            GviComponentConfiguration configuration = gviComponent.getConfiguration();
            GviServlet servlet = gviComponent.getServlet();
            ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();
            List<FilterHolder> gviFilters = getFilters("GVI", allFilters, configuration.getFilterConfiguration());
            for (FilterHolder gviFilter : gviFilters) {
                addFilterMapping(servletHandler, servletHolder, gviFilter);
            }
            servletHandler.addServletWithMapping(servletHolder, configuration.getUrl());
        } catch (ServletException ex) {
            throw new CdException(ex, "GVI servlet setup error!");
        }
    }

    /**
     * Same steps as the GVI registration, gated by the AI availability flag of the lix content.
     */
    private void registerAIServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable AIComponent aiComponent) throws CdException {
        if (aiComponent == null || !lixContent.isAIAvailable()) {
            return;
        }
        try {
            AIComponentConfiguration configuration = aiComponent.getConfiguration();
            AIServlet servlet = aiComponent.getServlet();
            ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();
            List<FilterHolder> gviFilters = getFilters("AI", allFilters, configuration.getFilterConfiguration());
            for (FilterHolder gviFilter : gviFilters) {
                addFilterMapping(servletHandler, servletHolder, gviFilter);
            }
            servletHandler.addServletWithMapping(servletHolder, configuration.getUrl());
        } catch (ServletException ex) {
            throw new CdException(ex, "AI servlet setup error!");
        }
    }

    /**
     * MCP transport servlet: gated by the lix MCP flag; checks filter order, maps the built-in MCP
     * Internal Servlet Filter first and then the configured filters, then maps the servlet.
     */
    private void registerMCPServlet(
            MultipartConfigElement multipartConfig,
            ServletContextHandler servletContextHandler,
            List<OlapServletFilterConfiguration> filtersConf,
            List<FilterHolder> allFilters,
            @Nullable MCPComponent mcpComponent
    ) throws CdException {
        if (mcpComponent == null || !lixContent.isMCPAvailable()) {
            return;
        }
        try {
            MCPComponentConfiguration configuration = mcpComponent.getConfiguration();
            HttpServletStatelessServerTransport servlet = mcpComponent.getTransportProvider();
            ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();
            List<FilterHolder> mcpFilters = getFilters("MCP", allFilters, configuration.getFilterConfiguration());
            // Runs before any mapping is added, so a wrong order aborts setup with no MCP mapping
            // in place.
            assertWhiteListBeforeMCPAuthentication(filtersConf, mcpFilters);
            FilterHolder filter = getFilter("MCP", allFilters, "MCP Internal Servlet Filter");
            // Mapped before the configured filters, so it is the first filter in the MCP servlet's
            // chain.
            addFilterMapping(servletHandler, servletHolder, filter);
            for (FilterHolder mcpFilter : mcpFilters) {
                addFilterMapping(servletHandler, servletHolder, mcpFilter);
            }
            servletHandler.addServletWithMapping(servletHolder, configuration.getUrlForServlet());
        } catch (ServletException ex) {
            throw new CdException(ex, "MCP servlet setup error!");
        }
    }

    /**
     * Finds the first filter whose class is, or extends, the white list filter and the first that
     * is the MCP authentication filter; throws when both exist and the white list comes later.
     * Example: names [auth, whitelist] give positions 1 and 0, so setup fails.
     */
    private void assertWhiteListBeforeMCPAuthentication(
            List<OlapServletFilterConfiguration> filtersConf,
            List<FilterHolder> mcpFilters
    ) throws CdException {
        int whiteListPos = -1;
        int mcpAuthPos = -1;
        for (int pos = 0; pos < mcpFilters.size(); pos++) {
            FilterHolder holder = mcpFilters.get(pos);
            Class<?> filterClass = resolveFilterClass(filtersConf, holder.getName());
            if (filterClass != null) {
                // else-if: a class matching both types counts only as the white list.
                if (whiteListPos == -1 && IcCubeWhiteListFilter.class.isAssignableFrom(filterClass)) {
                    whiteListPos = pos;
                } else if (mcpAuthPos == -1 && MCPAuthenticationServletFilter.class.isAssignableFrom(filterClass)) {
                    mcpAuthPos = pos;
                }
            }
        }
        // When either filter is absent the order is not enforced.
        if (whiteListPos != -1 && mcpAuthPos != -1 && whiteListPos > mcpAuthPos) {
            throw new CdException("MCP servlet setup error: the White List filter '%s' must be declared before the MCP Authentication filter '%s'."
                .formatted(mcpFilters.get(whiteListPos).getName(), mcpFilters.get(mcpAuthPos).getName()));
        }
    }

    /**
     * Looks up the configured class for a filter name; the first configuration entry with that
     * name is used, and null is returned for names not in the list, such as the built-in filters.
     */
    private @Nullable Class<?> resolveFilterClass(List<OlapServletFilterConfiguration> filtersConf, String filterName) throws CdException {
        for (OlapServletFilterConfiguration filterConfiguration : filtersConf) {
            if (filterName.equals(filterConfiguration.getFilterName())) {
                String className = filterConfiguration.getFilterClass();
                try {
                    // Only the type is compared here. When the lix declares filters, the class is
                    // looked up through an OlapFilterClassLoader, as createFilters does; otherwise
                    // it is loaded with this class's loader without being initialized (false).
                    if (lixContent.hasFilters()) {
                        return new OlapFilterClassLoader(lixContent).loadClass(className);
                    }
                    return Class.forName(className, false, getClass().getClassLoader());
                } catch (ClassNotFoundException ex) {
                    throw new CdException(ex, "MCP servlet setup error: unknown filter class '" + className + "' for filter '" + filterName + "'");
                }
            }
        }
        return null;
    }

    /**
     * Print servlet: always gets exactly one filter, the built-in Print Authentication, and no
     * configured ones.
     */
    private void registerPrintServlet(MultipartConfigElement multipartConfig, ServletContextHandler servletContextHandler, List<FilterHolder> allFilters, @Nullable IcCubePrintComponent printComponent) throws CdException {
        if (printComponent == null) {
            return;
        }
        try {
            IcCubePrintComponentConfiguration configuration = printComponent.getConfiguration();
            IcCubePrintServlet servlet = printComponent.getServlet();
            ServletHolder servletHolder = new IcCubeServletHolder(servlet, multipartConfig);
            ServletHandler servletHandler = servletContextHandler.getServletHandler();
            addFilterMapping(servletHandler, servletHolder, getFilter("Print", allFilters, "Print Authentication"));
            servletHandler.addServletWithMapping(servletHolder, configuration.getUrl());
        } catch (ServletException ex) {
            throw new CdException(ex, "GVI servlet setup error!");
        }
    }

    /**
     * Builds every filter holder: Print Authentication first, MCP Internal Servlet Filter second,
     * then one per configured filter in configuration order. Because getFilter returns the first
     * name match, a configured filter reusing a built-in name is never picked.
     */
    public static List<FilterHolder> createFilters(IcCubeServerApplicationContext icCubeServerApplicationContext, @Nullable AIComponent aiComponent, @Nullable MCPComponent mcpComponent) throws CdException {
        try {
            IcCubeServerConfiguration appConfiguration = icCubeServerApplicationContext.getConfiguration();
            IcCubeServerFilterConfiguration filters = appConfiguration.getFilterConfiguration();

            List<FilterHolder> holders = new ArrayList<>();

            {
                IcCubePrintComponentConfiguration printConfiguration = appConfiguration.getPrintConfiguration();
                // Print init parameters come from the print configuration, or none when there is
                // no print configuration.
                List<IcCubePrintComponentConfiguration.FilterParam> params = printConfiguration != null ? printConfiguration.getFilterParams() : Collections.emptyList();
                // The print authentication filter receives the web-app configuration, which may be
                // null.
                FilterHolder filterHolder = skippableFilter("Print Authentication", new IcCubePrintingAuthenticationServletFilter(appConfiguration.getWebAppConfiguration()));
                for (IcCubePrintComponentConfiguration.FilterParam param : params) {
                    filterHolder.setInitParameter(param.getName(), param.getValue());
                }
                holders.add(filterHolder);
            }

            {
                FilterHolder filterHolder = skippableFilter("MCP Internal Servlet Filter", new MCPServletFilter());
                holders.add(filterHolder);
            }

            // Read from the engine component, since this method is static and cannot use the
            // instance's lix content.
            OlapLixContent lix = icCubeServerApplicationContext.getOlapEngineComponent().getLixContent();
            OlapFilterClassLoader cl;
            // When the lix content declares filters, classes are resolved through an
            // OlapFilterClassLoader; otherwise through Class.forName, which also initializes the
            // class.
            if (lix.hasFilters()) {
                cl = new OlapFilterClassLoader(lix);
            } else {
                cl = null;
            }

            for (OlapServletFilterConfiguration configuration : filters.getFilters()) {
                String filterClassName = configuration.getFilterClass();
                try {
                    Class filterClass = null;
                    if (cl != null) {
                        filterClass = cl.loadClass(filterClassName);
                        // A class found by the loader but not reported as loaded by it is
                        // discarded, which leads to the not-a-filter error below.
                        if (!cl.isLoaded(filterClassName)) {
                            filterClass = null;
                        }
                    } else {
                        filterClass = Class.forName(filterClassName);
                    }
                    // The class must implement Filter and have a no-argument constructor; each
                    // reflective failure is wrapped in a ServletException naming the filter.
                    if ((filterClass != null) && Filter.class.isAssignableFrom(filterClass)) {
                        Filter filter = (Filter) filterClass.getDeclaredConstructor().newInstance();
                        FilterHolder filterHolder = skippableFilter(configuration.getFilterName(), filter);
                        // Init parameters from the configuration are copied onto the holder, not
                        // onto the wrapped filter itself.
                        for (OlapServletFilterConfiguration.InitParam initParam : configuration.getInitParams()) {
                            filterHolder.setInitParameter(initParam.getName(), initParam.getValue());
                        }
                        holders.add(filterHolder);
                    } else {
                        throw new ServletException("Servlet filter [" + configuration.getFilterName() + "] error: not a filter class [" + filterClassName + "]!");
                    }
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | NoSuchMethodException | InvocationTargetException ex) {
                    throw new ServletException("Servlet filter [" + configuration.getFilterName() + "] error", ex);
                }
            }

            return holders;
        } catch (ServletException ex) {
            // Any ServletException raised above is reported as a CdException, ending the whole
            // filter setup.
            throw new CdException(ex, "Report servlet setup error!");
        }
    }

    /**
     * Every holder wraps its filter in MCPSkippableFilter, and the given name is the key used by
     * getFilter and by filter mappings.
     */
    private static FilterHolder skippableFilter(String name, Filter filter) {
        FilterHolder holder = new FilterHolder(new MCPSkippableFilter(filter));
        holder.setName(name);

        return holder;
    }

    /**
     * Resolves names to holders in the given order; duplicates yield the same holder twice, and a
     * null or empty name list is rejected.
     */
    public static List<FilterHolder> getFilters(String componentName, List<FilterHolder> filters, List<String> filterNames) throws ServletException {
        if (filterNames == null || filterNames.isEmpty()) {
            throw new ServletException("internal error : missing servlet filter!");
        }
        List<FilterHolder> holders = new ArrayList<>();
        for (String filterName : filterNames) {
            FilterHolder filter = getFilter(componentName, filters, filterName);
            holders.add(filter);
        }
        return holders;
    }

    /**
     * Linear search by exact name; the first holder with that name is returned, and a missing name
     * fails with the component name in the message.
     */
    private static FilterHolder getFilter(String componentName, List<FilterHolder> filters, String filterName) throws ServletException {
        for (FilterHolder filter : filters) {
            if (filter.getName().equals(filterName)) {
                return filter;
            }
        }
        throw new ServletException("Component [" + componentName + "] servlet filter [" + filterName + "] not found!");
    }

    /**
     * Mappings target the servlet by name, so the filter applies to whatever path specs that
     * servlet holder receives.
     */
    private void addFilterMapping(ServletHandler servletHandler, ServletHolder servlet, FilterHolder filter) {
        FilterMapping filterMapping = new FilterMapping();
        filterMapping.setFilterName(filter.getName());
        filterMapping.setServletName(servlet.getName());
        servletHandler.addFilterMapping(filterMapping);
    }

    //
    // Control
    //

    public int getListeningPort() {
        return port;
    }

    public String getPrintListeningUrl(IcCubePrintComponentConfiguration configuration) {
        String printUrl = configuration.getPrintUrl();
        if (CdStringUtils.isNotNullAndNotBlank(printUrl)) {
            if (!printUrl.endsWith("/")) {
                return printUrl + "/";
            } else {
                return printUrl;
            }
        }
        // Plain HTTP is preferred when both connectors exist; HTTPS is used only when the plain
        // port is -1.
        String listeningUrl = "";
        if (port != -1) {
            listeningUrl += "http";
        } else if (sslPort != -1) {
            listeningUrl += "https";
        }
        listeningUrl += "://";
        // A null or blank host means localhost is used in the URL.
        if (CdStringUtils.isNotNullAndNotBlank(host)) {
            listeningUrl += host;
        } else {
            listeningUrl += "localhost";
        }
        listeningUrl += ":";
        if (port != -1) {
            listeningUrl += port;
        } else if (sslPort != -1) {
            listeningUrl += sslPort;
        }
        listeningUrl += "/";
        // The leading slash is removed since listeningUrl already ends in one, and a trailing
        // wildcard becomes a trailing slash.
        String url = configuration.getUrl();
        if (url.startsWith("/")) {
            url = url.substring(1);
        }
        if (url.endsWith("*")) {
            url = url.substring(0, url.length() - 1);
        }
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        listeningUrl += url;

        return listeningUrl;
    }

    public String getMCPAddress(MCPComponentConfiguration configuration) {
        String address = configuration.getAddress();
        if (CdStringUtils.isNotNullAndNotBlank(address)) {
            return address;
        }
        String addr = "";
        if (port != -1) {
            addr += "http";
        } else if (sslPort != -1) {
            addr += "https";
        }
        addr += "://";
        if (CdStringUtils.isNotNullAndNotBlank(host)) {
            addr += host;
        } else {
            addr += "localhost";
        }
        addr += ":";
        if (port != -1) {
            addr += port;
        } else if (sslPort != -1) {
            addr += sslPort;
        }
        String url = configuration.getUrl();
        if (!url.startsWith("/")) {
            url = "/" + url;
        }
        if (url.endsWith("*")) {
            url = url.substring(0, url.length() - 1);
        }
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }

        return addr + url;
    }

    //
    // Life Cycle
    //

    public void start() throws Exception {
        // Disabled connectors show as -1 in this line.
        OlapLoggers.HTTP.info("icCube : listening on [http:" + port + "][https:" + sslPort + "][host:" + (host == null ? "all-interfaces" : host) + "]");
        OlapLoggers.HTTP.info("");

        // Opens the connectors and starts the handler chain; setupHandlers must have installed it
        // first.
        server.start();
    }

    /**
     * Failures during stop are logged and not rethrown, so the caller's shutdown continues.
     */
    public void stop() {
        OlapLoggers.HTTP.info("[HTTP] shutdown requested");

        try {
            if (server != null) {
                server.stop();
            }
        } catch (Exception ex) {
            OlapLoggers.HTTP.info("[HTTP] failed to properly shutdown", ex);
        }

        OlapLoggers.HTTP.info("[HTTP] bye");
    }

    /**
     * Only connectors are stopped, closing listening sockets before the checkpoint; the server and
     * its handlers stay started.
     */
    @Override
    public void beforeCheckpoint(Context<? extends Resource> context) throws Exception {
        CRaCUtils.LOG.info("[CRaC] Jetty before-checkpoint");

        // Jetty's static LifeCycle.stop accepts any object and stops it if it is a lifecycle.
        Arrays.asList(server.getConnectors()).forEach(c -> LifeCycle.stop(c));

        CRaCUtils.LOG.info("[CRaC] Jetty before-checkpoint completed");
    }

    /**
     * Restarts the same connectors, reopening the listening sockets with their existing host and
     * port.
     */
    @Override
    public void afterRestore(Context<? extends Resource> context) throws Exception {
        CRaCUtils.LOG.info("[CRaC] Jetty after-restore");

        Arrays.asList(server.getConnectors()).forEach(c -> LifeCycle.start(c));

        CRaCUtils.LOG.info("[CRaC] Jetty after-restore completed");
    }

    //
    // Life Cycle Listener
    //

    static class MyLifeCycleListener implements LifeCycle.Listener {

        /**
         * Receives every lifecycle failure reported to this listener.
         */
        private final CdFatalErrorHandler fatalErrorHandler;

        public MyLifeCycleListener(CdFatalErrorHandler fatalErrorHandler) {
            this.fatalErrorHandler = fatalErrorHandler;
        }

        /**
         * Only failures are acted on; the starting, started, stopping and stopped callbacks do
         * nothing.
         */
        @Override
        public void lifeCycleStarting(LifeCycle event) {
        }

        @Override
        public void lifeCycleStarted(LifeCycle event) {
        }

        @Override
        public void lifeCycleFailure(LifeCycle event, Throwable cause) {
            // Handled on another thread: this one holds Jetty's lifecycle lock, which the shutdown
            // hook's server.stop() waits for once the handler exits.
            new Thread(() -> fatalErrorHandler.handle(cause, -1), "http-fatal-error").start();
        }

        /**
         * No action on stopping or stopped; a normal shutdown does not reach the fatal error
         * handler.
         */
        @Override
        public void lifeCycleStopping(LifeCycle event) {
        }

        @Override
        public void lifeCycleStopped(LifeCycle event) {
        }
    }
}
