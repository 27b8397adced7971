/*
 * Starts a long-running agent process and then keeps it polling remote servers for work. The
 * public startServer() prepares a logging directory and logger, then the private startServer loads
 * the identity's properties file into one shared ServerObjectSpace, creating the file on a first
 * run. It then ensures a keystore, registers a shutdown hook and a stop-file watcher, and starts
 * the REST/HTTP ServicesServer as a daemon thread. Control then stays in _wait, which on each poll
 * interval authenticates to every configured server entry, fetches its requests, runs each in its
 * own RequestExecutor thread and retries pending reports. main either asks a running process to
 * stop by writing a stop file, or starts a new one.
 */
package com.fenvenex.server.main;

import com.fenvenex.exception.CryptoException;
import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.services.ServicesServer;
import com.fenvenex.utilities.FileUtils;
import com.fenvenex.utilities.JdbcDrivers;
import com.fenvenex.utilities.crypto.PgpUtil;
import com.fenvenex.utilities.remote.PendingReports;
import com.fenvenex.utilities.remote.RemoteControlMessage;
import com.fenvenex.utilities.remote.RequestExecutor;
import com.fenvenex.utilities.remote.RunTracker;
import com.fenvenex.utilities.remote.FenvenexServerEntry;
import com.fenvenex.utilities.stfwConnectUtility;
import com.fenvenex.utilities.string.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;

public class RemoteServer extends ServerThread {
  /**
   * Shared key/value space created by the private startServer; printBanner and _wait read from it,
   * so they may only run after ServerPropertyUtil.loadProps has filled it.
   */
  private ServerObjectSpace globalContext;
  /**
   * basePath is the installation directory, replaced by "" when invalid so later path
   * concatenations fall back to the working directory; identity "auto" is replaced by
   * InstallSupport.resolveIdentity before it names the properties file.
   */
  private String basePath, identity = null;
  /**
   * m_isReady turns true on entering _wait, so a later call into the private startServer on the
   * same object logs and returns instead of starting a second loop; m_keepRunning is private and
   * never set false in this class, so the loop ends only when the process exits.
   */
  private Boolean m_isReady = false, m_keepRunning = true;
  public Logger m_logger = null;
  /**
   * main writes STOP_FILE, and watchForStopFile polls for a file with the same name.
   */
  public static final String AUTO_IDENTITY = "auto", STOP_FILE = ".stop";

  public RemoteServer(String i_identity) {
    identity = i_identity;
  }

  public RemoteServer(String i_globalContext, String i_identity) {
    identity = i_identity;
    basePath = i_globalContext;
  }

  /**************************************************************************
   * Entry point into the server;
   * 
   * @throws CryptoException
   **************************************************************************/
  public int startServer() throws IOException, CryptoException {
    String l_filename = null;
    String l_path = null;
    File l_path_file = null;
    // Logs go under <basePath>/logging, or ./logging when no base path is given.
    if (StringUtil.isValid(basePath)) {
      l_path_file = new File(basePath + File.separator + "logging");
    } else {
      basePath = "";
      l_path_file = new File("logging");
    }
    info(this, l_path_file.getAbsolutePath());
    // An existing directory is reused, a missing one is created, and a plain file with that name
    // is deleted and replaced by a directory.
    if ((l_path_file.exists()) && (l_path_file.isDirectory())) {
      l_path = l_path_file.getAbsolutePath();
      l_filename = l_path + File.separator + "server.log";
    } else if (!l_path_file.exists()) {
      l_path_file.mkdir();
      l_path = l_path_file.getAbsolutePath();
      l_filename = l_path + File.separator + "server.log";
    } else {
      l_path_file.delete();
      l_path_file.mkdir();
      l_path = l_path_file.getAbsolutePath();
      l_filename = l_path + File.separator + "server.log";
    }
    System.out.println("Server log is " + l_path_file.getAbsolutePath() + File.separator + "server.log");
    Level l_level = resolveLevel("info");
    // The logger must exist before the private startServer runs, because that method stores it in
    // globalContext as "serverlogger".
    m_logger = setupLogging("Corvex Remote Server", l_filename, l_level, 5000000, 5);
    // Returns only once the launch is skipped or the server is found already running, because
    // _wait loops until the process exits.
    startServer("");
    return 0;
  }

  public void printBanner() {
    info(this, "+------------------------------------------------------------------+");
    info(this, "|                     Corvex Remote Server                         |");
    info(this, "+- - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - +");
    info(this, "|    Server Code: " + StringUtil.rpad(globalContext.getString("server.code"), 49, " ")
        + "|");
    info(this, "|      Server ID: " + StringUtil.rpad(globalContext.getString("server.id"), 49, " ")
        + "|");
    info(this, "|        Product: " + StringUtil.rpad(globalContext.getString("server.product"), 49, " ")
        + "|");
    info(this, "|        Version: " + StringUtil.rpad(globalContext.getString("server.version"), 49, " ")
        + "|");
    info(this, "|                                                                  |");
    info(this, "|                        Property of Corvex                        |");
    info(this, "|             (c) 2025 - present, All Rights Reserved              |");
    info(this, "+------------------------------------------------------------------+");
    info(this, "Java Version   : " + System.getProperty("java.version"));
    info(this, "Java Home      : " + System.getProperty("java.home"));
    // Byte counts shown as whole megabytes by integer division, e.g. 536870912 / 1024 / 1024 =
    // 512.
    info(this, "Max Heap       : " + Runtime.getRuntime().maxMemory() / 1024 / 1024 + " MB");
    info(this, "Perm Memory    : " + Runtime.getRuntime().totalMemory() / 1024 / 1024 + " MB");
    info(this, "Free Memory    : " + Runtime.getRuntime().freeMemory()
        / 1024 / 1024 + " MB");
    info(this, "Crypto Key Max : " + getMaxCryptoLength() + " bits");
  }

  private void startServer(String i_requestId) throws IOException, CryptoException {
    boolean _1stRun;
    info(this, "Corvex Remote Server is starting");
    // A fresh space on every call, so any earlier context is discarded.
    globalContext = new ServerObjectSpace();
    globalContext.putString("server.base_dir", basePath);
    File l_configurationDir = new File((StringUtil.isValid(basePath) ? basePath + File.separator : "")
        + "configuration");
    if (AUTO_IDENTITY.equalsIgnoreCase(identity)) {
      identity = InstallSupport.resolveIdentity(l_configurationDir);
    }
    // The properties file is named "<identity>-properties", e.g. identity "abc" reads
    // configuration/abc-properties.
    File l_file = new File(l_configurationDir, identity + "-properties");
    _1stRun = !l_file.exists();
    // On a first run firstRun is asked to create the file; the exists check below is repeated
    // because creation may not have happened, and then only the error is logged and launch stays
    // false.
    if (_1stRun) {
      InstallSupport.firstRun(new File(StringUtil.isValid(basePath) ? basePath : "."), l_file, identity);
    }
    boolean launch = false;
    if ((l_file.exists()) && (l_file.isFile())) {
      java.util.Properties source = new java.util.Properties();
      InputStream dis = new java.io.FileInputStream(l_file);
      source.load(dis);
      dis.close();
      dis = null;
      // The file and logger are stored before loadProps runs, and the loaded space is published on
      // the static ServerThread.loggerGlobalContext only afterwards.
      globalContext.put("server.props.file", l_file);
      globalContext.put("serverlogger", m_logger);
      ServerPropertyUtil.loadProps(globalContext, source, identity);
      ServerThread.loggerGlobalContext = globalContext;
      FileUtils.clearTempDirectory();
      info(this, "Temp directory: " + ServerPropertyUtil.tempDirectoryInUse());
      launch = true;
      // Put after loadProps, so a non-empty fenvenex.webroot system property overrides
      // server.document.root from the file.
      String webroot = System.getProperty("fenvenex.webroot");
      if (StringUtil.isValid(webroot)) {
        globalContext.putString("server.document.root", webroot);
      }
      // The keystore's absolute path replaces server.certificate, and that value is what
      // ServicesServer receives below.
      File keystoreFile = new File(l_configurationDir, "defaultkey.jks");
      InstallSupport.ensureKeystore(keystoreFile, globalContext.getString("server.certificate.password"));
      globalContext.putString("server.certificate", keystoreFile.getAbsolutePath());
    } else {
      error(this, "No configuration at ["
          + l_file.getAbsolutePath()
          + "] and none could be created; the server cannot start.");
    }
    if (launch) {
      try {
        printBanner();
        // The hook is registered with the JVM and stored as "server.shutdowner"; this thread and
        // later the services server are added to it.
        ServerShutdown shutdown_hook = new ServerShutdown(globalContext);
        Runtime.getRuntime().addShutdownHook(shutdown_hook);
        globalContext.put("server.shutdowner", shutdown_hook);
        shutdown_hook.addThread(this);
        // Started before the network steps, so a stop file still works if the services server
        // fails to start.
        watchForStopFile(new File(StringUtil.isValid(basePath) ? basePath : "."));
        Integer splash = null;
        String l_myPublicName = null;
        String l_myLocal = null;
        try {
          // Only the loopback address is looked up; on failure the trace is printed and l_myLocal
          // stays null.
          InetAddress address = InetAddress.getLoopbackAddress();
          String name = address.getHostName();
          l_myLocal = address.getHostAddress();
          l_myLocal = address.getHostAddress();
          System.out.println("Name: " + name);
          System.out.println("IPAd: " + l_myLocal);
          System.out.println("Srver Add: " + l_myLocal);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // RunTracker and PendingReports share the same runs directory.
        RunTracker.init(new File((StringUtil.isValid(basePath) ? basePath + File.separator : "") + "runs"));
        com.fenvenex.utilities.remote.PendingReports.init(new File((StringUtil.isValid(basePath) ? basePath + File.separator : "") + "runs"));
        UpdateCheck.start();
        JdbcDrivers.init(new File((StringUtil.isValid(basePath) ? basePath + File.separator : "") + "drivers"));
        info(this, "Starting REST and HTTP Servers");        
        System.out.println("Service Port [" + globalContext.getString("server.port") + "]");
        System.out.println("SSH Key [" + globalContext.getString("server.certificate") + "]");
        // A non-numeric server.port makes parseInt throw; the catch below only logs, and the
        // process still goes on to the polling loop.
        ServicesServer services_server = new ServicesServer(globalContext, (String) globalContext.get(l_myLocal), Integer.parseInt(globalContext.getString("server.port")), globalContext.getString("server.certificate"), globalContext.getString("server.certificate.password"));
        // As a daemon it does not keep the JVM alive alone; the _wait loop on the calling thread
        // does.
        services_server.setDaemon(true);
        services_server.start();
        shutdown_hook.addThread(services_server);
      } catch (Exception e) {
        error(this, e.getMessage());
        error(this, e);
        System.err.println(e.getMessage());
        e.printStackTrace();
        error(this, e.getMessage());
        error(this, e);
      }
      try {
        Thread.sleep(2000);
      } catch (InterruptedException e) {
      }
      // True only if _wait was already entered on this object.
      if (m_isReady.booleanValue() == true) {
        info(this, "Server is already running");
      } else {
        _wait(globalContext);
      }
    }
  }

  private void _wait(ServerObjectSpace globalContext) {
    m_isReady = true;
    // sleep_time is the poll interval in seconds; minute_count is how many loops pass between
    // status tables, e.g. 15 gives 60 / 15 = 4 loops, and 90 gives 0, clamped to 1 so the table
    // prints every loop.
    int sleep_time = ServerPropertyUtil.timing(globalContext, "server.poll.interval");
    int seconds_count = 0;
    int minute_count = 60 / sleep_time;
    minute_count = minute_count < 1 ? 1 : minute_count;
    stfwConnectUtility l_remoter = new stfwConnectUtility();
    // l_keys caches one token per entry name across loops; l_fenvenexMap keeps each entry's
    // running total of started requests and l_fenvenexStatus its latest status.
    Map<String, String> l_keys = new LinkedHashMap<String, String>();
    PgpUtil l_pgpUtil = (PgpUtil) globalContext.get("server.pgp.utility");
    Map<String, Integer> l_fenvenexMap = new LinkedHashMap<String, Integer>();
    Map<String, String> l_fenvenexStatus = new LinkedHashMap<String, String>();
    while (m_keepRunning) {
      try {
        // Re-read on each loop so server entries added to or removed from globalContext are picked
        // up.
        ConcurrentHashMap<String, FenvenexServerEntry> l_servers = (ConcurrentHashMap<String, FenvenexServerEntry>) globalContext.get("servers.fenvenex");
        for (String l_entryname : l_servers.keySet()) {
          // Created fresh for each server in each loop, so the count added to l_fenvenexMap is only
          // this server's requests started in this loop, not a running total.
          Map<String, RequestExecutor> l_ze_rdt = new ConcurrentHashMap<String, RequestExecutor>();
          FenvenexServerEntry l_fenvenexServerEntry = l_servers.get(l_entryname);
          if (l_fenvenexMap.containsKey(l_entryname) == false) {
            l_fenvenexMap.put(l_entryname, 0);
          }
          String l_token = l_keys.get(l_entryname);
          // Each entry's status is reset to OK at the start of its pass, so the table shows only
          // the outcome of the latest loop.
          String l_status = "OK";
          l_fenvenexStatus.put(l_entryname, l_status);
          // Authentication and registration happen only when no token is cached; on failure the
          // entry is marked ERROR, nothing is fetched for it this loop, and the next loop tries
          // again.
          if (l_token == null ) {
            try {
              l_token = l_remoter.authenticate(l_fenvenexServerEntry.getHostname(), l_fenvenexServerEntry.getPort(), l_fenvenexServerEntry.getUsername(), l_fenvenexServerEntry.getPassword());
              l_remoter.register(globalContext, l_fenvenexServerEntry.getHostname(), l_fenvenexServerEntry.getPort(), l_token);
              l_keys.put(l_entryname, l_token);
            } catch (RestServiceException re) {          
              l_status = "ERROR";
              l_fenvenexStatus.put(l_entryname, l_status);
              l_token = null;              
            }
          }
          ArrayList<RemoteControlMessage> l_rcmRequests = new ArrayList<>();
          if (l_token != null) {
            try {
              l_rcmRequests = l_remoter.getRequests(globalContext, l_pgpUtil, globalContext.getString("server.id"), l_fenvenexServerEntry.getHostname(), l_fenvenexServerEntry.getPort(), l_token);
              if (l_rcmRequests.size() > 0) {
                Iterator<RemoteControlMessage> l_iterator = l_rcmRequests.iterator();
                while (l_iterator.hasNext()) {
                  RemoteControlMessage l_remoteControlMessage = l_iterator.next();
                  // Each request runs in its own daemon thread, with a 500 ms pause between
                  // starts, so four requests delay the next entry by about two seconds.
                  RequestExecutor l_executor = new RequestExecutor(globalContext, l_remoteControlMessage, l_fenvenexServerEntry, l_token);
                  l_ze_rdt.put(l_remoteControlMessage.requestId, l_executor);
                  l_executor.setDaemon(true);
                  l_executor.start();
                  try {
                    Thread.sleep(500L);
                  } catch (InterruptedException e) {
                  }
                }
                // Adds this loop's count to the total, e.g. 3 earlier plus 2 new gives 5; requests
                // sharing a requestId in one batch count once because l_ze_rdt is keyed by it.
                int l_requests = l_fenvenexMap.get(l_entryname);
                l_requests += l_ze_rdt.size();
                l_fenvenexMap.put(l_entryname, l_requests);
              }
              /************************************************************************
               * retry pending outgoing reports
               ************************************************************************/
              com.fenvenex.utilities.remote.PendingReports.retry(globalContext, l_fenvenexServerEntry, l_remoter, l_token);              
            } catch (RestServiceException re) {
              l_status = "ERROR";
              l_fenvenexStatus.put(l_entryname, l_status);
              l_keys.remove(l_entryname);
              l_token = null;
            }            
          }
        }
      } catch (Exception e) {
        System.out.println(e.getMessage());
        e.printStackTrace();
        error(this, e);
      } catch (Throwable e) {
        System.out.println(e.getMessage());
        e.printStackTrace();
        error(this, e);
      } finally {
        // The interval is re-read on each loop; a change recomputes minute_count and resets
        // seconds_count to 0, so the table prints at once.
        int sleep_time_check = ServerPropertyUtil.timing(globalContext, "server.poll.interval");
        if (sleep_time_check != sleep_time) {
          sleep_time = sleep_time_check;
          minute_count = 60 / sleep_time;
          minute_count = minute_count < 1 ? 1 : minute_count;
          seconds_count = 0;
        }
        // seconds_count counts loops, not seconds, and wraps at minute_count; with minute_count 4
        // the table prints on loops 0, 4, 8 and so on.
        if (seconds_count >= minute_count) {
          seconds_count = 0;
        }
        if (seconds_count == 0) {
          info(this, "");
          info(this, "+------------------------------------------------------------------+");
          info(this, "|     Sleep Time: " + StringUtil.rpad(sleep_time + " seconds", 49, " ") + "|");
          info(this, "|   Banner Every: "
              + StringUtil.rpad((minute_count * sleep_time) + " seconds", 49, " ")
              + "|");
          info(this, "+------------------------------------------------------------------+");
          info(this, "");
          info(this, "CONFIG NAME          CORVEX SERVER             STATUS RQSTS TEMP LOC");
          info(this, "-------------------- ------------------------- ------ ----- -----------------------------------");
          ConcurrentHashMap<String, FenvenexServerEntry> l_servers = (ConcurrentHashMap<String, FenvenexServerEntry>) globalContext.get("servers.fenvenex");
          for (FenvenexServerEntry l_fenvenexServerEntry : l_servers.values()) {
            // STATUS and RQSTS default to "" and 0 when a map has no value for the entry's key.
            info(this,
                StringUtil.rpad(globalContext.getString("server.code"), 20, " ")
                    + " "
                    + StringUtil.rpad(l_fenvenexServerEntry.getEntryname(), 25, " ")
                    + " "
                    + StringUtil.cpad(l_fenvenexStatus.getOrDefault(l_fenvenexServerEntry.getUuid(), ""), 6, " ")
                    + " "
                    + StringUtil.lpad(l_fenvenexMap.getOrDefault(l_fenvenexServerEntry.getUuid(), 0), 5, " ")
                    + " "
                    + ServerPropertyUtil.tempDirectoryInUse());
          }
          info(this, "");
        }
        try {
          // Sleeps in one-second steps and stops early once the elapsed seconds reach the newly
          // read interval, e.g. an interval of 60 lowered to 10 ends the sleep after 10 seconds.
          for (int i = 0; i < sleep_time && m_keepRunning == true; i++) {
            Thread.sleep(1000);
            sleep_time_check = ServerPropertyUtil.timing(globalContext, "server.poll.interval");
            if ((i + 1) >= sleep_time_check) {
              break;
            }
          }
          // Skipped when the sleep is interrupted, so that loop does not advance the banner count.
          seconds_count++;
        } catch (InterruptedException e) {
          System.out.println(e.getMessage());
          e.printStackTrace();
          error(this, e);
        }
      }
    }
  }

  @Override
  public void threadMain() {
  }

  @Override
  protected void threadStop() {
  }

  @Override
  public String toString() {
    return "";
  }

  /**
   * Asks the JCE policy for the largest permitted AES key length, which is Integer.MAX_VALUE when
   * unlimited; -1 is returned if AES is unavailable.
   */
  public int getMaxCryptoLength() {
    int maxLen = -1;
    try {
      maxLen = javax.crypto.Cipher.getMaxAllowedKeyLength("AES");
    } catch (NoSuchAlgorithmException e) {
      System.err.println(e.getMessage());
      e.printStackTrace();
    }
    return maxLen;
  }

  /**
   * Ignores its arguments; System.exit runs the registered shutdown hooks.
   */
  public static void stop(String[] i_args) {
    System.exit(0);
  }

  /**************************************************************************
   * Background watcher: a stop is requested by writing a ".stop" file into
   * the base directory. Polling for it lets the service exit through
   * System.exit, so the shutdown hook still runs.
   **************************************************************************/
  private static void watchForStopFile(File basePath) {
    // A leftover stop file is deleted first, so an old request cannot stop the new process at
    // once.
    File stop = new File(basePath, ".stop");
    stop.delete();
    // Checks once a second and deletes the file before exiting so the next start does not see it;
    // an interrupt ends the watcher, and as a daemon it never holds the JVM open.
    Thread watcher = new Thread(() -> {
      while (true) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          return;
        }
        if (stop.exists()) {
          stop.delete();
          System.exit(0);
        }
      }
    }, "stop-file-watcher");
    watcher.setDaemon(true);
    watcher.start();
  }

  public static void main(String[] args) {
    RemoteServer l_listener = null;
    StringBuffer id = null;
    // A stop request takes precedence over starting the server
    if (args.length == 2 && "requeststop".equals(args[0])) {
      try {
        Files.writeString(new File(args[1], STOP_FILE).toPath(), "stop");
        System.exit(0);
      } catch (IOException e) {
        System.err.println("Cannot ask the adapter to stop: " + e.getMessage());
        System.exit(1);
      }
    }
    // Otherwise the first argument is the server code and the optional second is the base path;
    // the usage text is printed even on a valid start.
    if ((args.length > 0) && StringUtil.isValid(args[0])) {
      String serverCode = args[0];
      String basePath = (args.length > 1 ? args[1] : null);
      System.out.println("Usage:\n" + "\tjava -jar CorvexRemoteServer.jar <serverCode> [basePath]");
      System.out.println("    serverCode - The short code idetifying the configuration for the server");
      System.out.println("    basePath   - [optional] The installation path, if not provided the current directory will be assumed");
      System.out.println("  have " + args.length + " parameters");
      try {
        // Blocks in the polling loop; only IOException and CryptoException are caught here.
        new RemoteServer(basePath, serverCode).startServer();
      } catch (IOException e) {
        System.err.println(e.getMessage());
        e.printStackTrace();
      } catch (CryptoException e) {
        System.err.println(e.getMessage());
        e.printStackTrace();
      }
    } else {
      System.err.println("Usage:\n\tjava -jar CorvexServer.jar <serverid>");
    }
  }
}
