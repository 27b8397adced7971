/*
 * Runs an HTTPS listener on its own server thread. threadMain builds the REST and HTTP handlers
 * from the shared object space, loads a JKS keystore whose password SecureString decrypts, and
 * makes a TLSv1.2 context from it. It then binds either to a configured address or to every
 * address. Requests under "/api" go to the REST handler and all other paths go to the HTTP
 * handler, each run on a cached thread pool. After start, the console URLs are logged and appended
 * to the static LISTEN_URLS. setStartup must be called before the thread runs for its flag to
 * reach the handlers, and threadStop tears the handler, listener and pool down.
 */
package com.fenvenex.server.services;

import com.fenvenex.server.main.ServerLogger;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.server.main.ServerThread;
import com.fenvenex.utilities.string.SecureString;
import com.fenvenex.utilities.string.StringUtil;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

public class ServicesServer extends ServerThread {
    /**
     * Static and copy-on-write, so URLs appended by the server thread can be read from other
     * threads without locking; every started instance appends to this one list.
     */
    public static final List<String> LISTEN_URLS = new CopyOnWriteArrayList<>();

    private ServerObjectSpace globalContext;

    private String keyFile;
    private String password;
    private String ipadddress;
    private int port;
    private RestHandler restHandler;
    private HttpHandler httpHandler;
    /**
     * Read only once, at the start of threadMain, so calling setStartup after the handlers are
     * built changes nothing.
     */
    private boolean isStartup = false;
    private HttpsServer https;
    private ExecutorService executor;

    public ServicesServer(ServerObjectSpace serverObjectSpace, String ip, int port, String keyFile, String keyStorePass) {
        this.globalContext = serverObjectSpace;
        this.port = port;
        this.ipadddress = ip;
        this.keyFile = keyFile;
        this.password = keyStorePass;

    }

    public void setStartup() {
        this.isStartup = true;
    }

    @Override
    public void threadMain() {
        try {
            restHandler = new RestHandler();
            restHandler.setGlobalContext(globalContext);

            httpHandler = new HttpHandler();
            httpHandler.setGlobalContext(globalContext);
            
            if (isStartup) {
                restHandler.setStartup();
                httpHandler.setStartup();
            }

            // Prepare the keystore
            char[] passphrase = SecureString.decrypt(password).toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            // The same passphrase unlocks the keystore and its private keys, which is why kmf.init
            // below is given it too.
            ks.load(new FileInputStream(keyFile), passphrase);

            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            kmf.init(ks, passphrase);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
            tmf.init(ks);

            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            // Optional bind address for multi-homed hosts (e.g. a public +
            // private IP). Blank = the listener follows the JVM defaults and
            // stays dual-stack.
            String bindAddress = globalContext.getString("server.bind.address");
            // A blank or unset property leaves bindIface null. A name that cannot be resolved
            // makes getByName throw, which lands in the outer catch, and the listener is never
            // created.
            InetAddress bindIface = StringUtil.isValid(bindAddress)
                    ? InetAddress.getByName(bindAddress.trim()) : null;

            // A backlog of 0 lets the system choose its default queue length for pending
            // connections.
            https = HttpsServer.create(
                    bindIface == null ? new InetSocketAddress(port)
                                      : new InetSocketAddress(bindIface, port), 0);

            // configure is called for each incoming connection. It copies the engine's enabled
            // cipher suites and protocols into the parameters, and any failure there is only
            // logged.
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
                @Override
                public void configure(HttpsParameters params) {
                    try {
                        // initialise the SSL context
                        SSLContext c = getSSLContext();
                        SSLEngine engine = c.createSSLEngine();
                        params.setNeedClientAuth(false);
                        params.setCipherSuites(engine.getEnabledCipherSuites());
                        params.setProtocols(engine.getEnabledProtocols());

                        // get the engine's enabled parameters
                        SSLParameters defaultSSLParameters = engine.getSSLParameters();
                        // This call sets the same enabled cipher suites and protocols as just above.
                        params.setSSLParameters(defaultSSLParameters);

                    } catch (Exception ex) {
                        ServerLogger.error(this, "Failed to create HTTPS port");
                        ServerLogger.error(this, ex);
                    }
                }
            });
            // The HTTP server picks the context with the longest matching prefix, so "/api/system"
            // reaches restHandler even though "/" also matches.
            https.createContext("/api", restHandler);
            https.createContext("/", httpHandler);
            // A cached pool starts a thread per concurrent exchange and reuses idle ones, so there
            // is no fixed limit on concurrent handlers.
            executor = Executors.newCachedThreadPool();
            https.setExecutor(executor);
            https.start();
            if (bindIface == null || bindIface.isAnyLocalAddress())
                info(this, "HTTPS server listening on all addresses, port " + port + " (REST API under /api)");
            else
                info(this, "HTTPS server listening on " + bindIface.getHostAddress()
                        + " only, port " + port + " (REST API under /api)");

            for (String consoleUrl : consoleUrls(bindIface, port)) {
                LISTEN_URLS.add(consoleUrl);
                info(this, "Console: " + consoleUrl);
            }
        }
        catch (Exception ex) {
            // Both messages are logged whichever step failed, since this one catch covers handler
            // setup, keystore loading, binding and start.
            error(this, "Failed to create HTTPS server on port " + port + ", context /");
            error(this, "Failed to create REST server on port " + port + ", context /api");

            error(this, ex.getMessage());
            error(this, ex);
        }
        
    }

    /**
     * The address(es) an administrator should be told to open in a browser to
     * reach the console. When the listener is bound to one specific address
     * that is the URL; for the dual-stack default (bind blank) it is the host's
     * primary routable address plus loopback.
     */
    static List<String> consoleUrls(InetAddress bindIface, int port) {
        List<String> urls = new ArrayList<>();
        if (bindIface != null && !bindIface.isAnyLocalAddress()) {
            urls.add(url(bindIface, port));
            return urls;
        }
        InetAddress primary = primaryAddress();
        if (primary != null)
            urls.add(url(primary, port));
        urls.add("https://localhost:" + port + "/");
        return urls;
    }

    /** The host's default outbound address (connect a UDP socket to a
        documentation address; no packet is sent), falling back to the first up,
        non-loopback, site-local IPv4 interface address. Null if unknown. */
    static InetAddress primaryAddress() {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(InetAddress.getByName("192.0.2.1"), 9); // TEST-NET-1; UDP connect() sends nothing
            InetAddress local = socket.getLocalAddress();
            // A wildcard or loopback answer gives no address a remote browser could use, so the
            // interface scan below is tried instead.
            if (local != null && !local.isAnyLocalAddress() && !local.isLoopbackAddress())
                return local;
        } catch (Exception ignored) {
            // fall through to interface enumeration
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Down, loopback, virtual and point-to-point interfaces are skipped. The first
                // site-local IPv4 address wins, in the order the platform lists interfaces.
                if (!ni.isUp() || ni.isLoopback() || ni.isVirtual() || ni.isPointToPoint())
                    continue;
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    if (addr.isSiteLocalAddress() && !(addr instanceof Inet6Address))
                        return addr;
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    private static String url(InetAddress addr, int port) {
        String host = (addr instanceof Inet6Address)
                ? "[" + addr.getHostAddress() + "]" : addr.getHostAddress();
        return "https://" + host + ":" + port + "/";
    }

    public void testStop() {
        // Stops only the REST handler; the listener and thread pool keep running.
        restHandler.shutdown();
    }

    @Override
    protected void threadStop() {
        info(this, "Shutting down the Service Handler");
        restHandler.shutdown();
        // https and executor stay null if threadMain failed before creating them. stop(0) closes
        // the listener without waiting for exchanges in progress, and shutdown lets running tasks
        // finish but accepts no new ones.
        if (https != null)
            https.stop(0);
        if (executor != null)
            executor.shutdown();
    }

    public String toString() {
        return this.getClass().getSimpleName();
    }
}
