/*
 * Keeps the results of requests that could not be reported yet. They live in an insertion-ordered
 * map keyed by request id and, when a directory is set, in one JSON file per request. init sets
 * the directory under the config dir and reloads saved files, and add records a failed send with
 * its next due time. retry is called for one server at a time: under the class lock it drops
 * entries older than 30 days and collects the due ones, then sends each outside the lock and
 * records the outcome under the lock again. Before init, or if the directory cannot be created,
 * entries are kept in memory only.
 */
package com.fenvenex.utilities.remote;

import com.fenvenex.exception.RestServiceException;
import com.fenvenex.server.main.ServerConsoleHandler;
import com.fenvenex.server.main.ServerObjectSpace;
import com.fenvenex.utilities.stfwConnectUtility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A request result which could not be reported to FenveNex yet is persisted as
 * one file per request in the directory pending. The files are loaded again by
 * init and re-sent with an increasing back off.
 */
public class PendingReports
{
  /**
   * Delays in milliseconds, picked by attempt count: 30 s, 1 min, 2 min, 5 min and 15 min.
   */
  private static final long[] BACKOFF_MS = { 30000L, 60000L, 120000L, 300000L, 900000L };

  /**
   * since is when the result was first recorded; next is the earliest time of the next send. Both
   * are epoch milliseconds.
   */
  private static class Pending
  {
    String requestId;
    String serverUuid;
    String payload;
    int attempts;
    long since;
    long next;
  }

  private static final LinkedHashMap<String, Pending> pending = new LinkedHashMap<String, Pending>();

  /**
   * Null means the entries are not persisted, and remove and save then skip the file system.
   */
  private static File directory = null;

  /**
   * This instance only serves as the source argument for the console log calls.
   */
  private static final PendingReports LOG = new PendingReports();

  public static synchronized void init(File confDir)
  {
    directory = new File(confDir, "pending");
    if (!directory.exists() && !directory.mkdirs())
    {
      ServerConsoleHandler.error(LOG, "Cannot create [" + directory.getAbsolutePath() + "]: unsent results are kept in memory only");
      directory = null;
      return;
    }
    // listFiles returns null on an I/O error or when the path is not a directory; loading is then
    // skipped.
    File[] existing = directory.listFiles((dir, name) -> name.endsWith(".json"));
    if (existing == null)
    {
      return;
    }
    for (File file : existing)
    {
      try
      {
        Pending report = fromJson(Files.readString(file.toPath(), StandardCharsets.UTF_8));
        // A file that lacks the request id, server or payload is deleted rather than kept.
        if (report == null)
        {
          file.delete();
          continue;
        }
        /* A loaded result is due on the next retry */
        report.next = 0;
        pending.put(report.requestId, report);
      }
      catch (IOException e)
      {
        ServerConsoleHandler.error(LOG, "Cannot read [" + file.getName() + "]: " + e.getMessage());
      }
    }
    if (!pending.isEmpty())
    {
      ServerConsoleHandler.info(LOG, pending.size() + " request result(s) still to be reported to FenveNex");
    }
  }

  public static synchronized void add(String requestId, String serverUuid, String payload, int attempts)
  {
    Pending report = new Pending();
    report.requestId = requestId;
    report.serverUuid = serverUuid;
    report.payload = payload;
    report.attempts = attempts;
    report.since = System.currentTimeMillis();
    report.next = report.since + backoff(attempts);
    // Adding the same request id again replaces the entry and resets since. LinkedHashMap keeps
    // the entry's original position in the order.
    pending.put(requestId, report);
    save(report);
  }

  /**
   * Tries to report all due results for the given server again. Everything
   * which is older than 30 days is given up.
   */
  public static void retry(ServerObjectSpace objSpace, FenvenexServerEntry server, stfwConnectUtility connect, String accessToken)
  {
    long now = System.currentTimeMillis();
    // The 30L keeps the product in long arithmetic: 30 days is 2,592,000,000 ms, which is more
    // than an int can hold.
    long tooOld = now - 30L * 24 * 3600 * 1000;
    ArrayList<Pending> due = new ArrayList<Pending>();
    synchronized (PendingReports.class)
    {
      // The loop iterates over a copy because remove changes the map, which would break iteration
      // over the live values view.
      for (Pending report : new ArrayList<Pending>(pending.values()))
      {
        if (report.since < tooOld)
        {
          remove(report);
          RunTracker.reportAbandoned(report.requestId, report.attempts);
          ServerConsoleHandler.info(LOG, "Gave up reporting the result of request [" + report.requestId + "] after " + report.attempts + " attempts");
          continue;
        }
        // Entries for other servers wait for their own retry call. Abandonment above applies to
        // entries of every server.
        if (!report.serverUuid.equals(server.getUuid()) || report.next > now)
        {
          continue;
        }
        due.add(report);
      }
    }
    // Sends happen without the lock, so add and other calls are not blocked by network delays.
    for (Pending report : due)
    {
      boolean sent;
      try
      {
        connect.updateRequest(objSpace, server.getHostname(), server.getPort(), accessToken, report.payload);
        sent = true;
      }
      catch (RestServiceException e)
      {
        sent = false;
      }
      synchronized (PendingReports.class)
      {
        // attempts counts this send as well, whether it succeeded or not.
        report.attempts++;
        if (sent)
        {
          remove(report);
          RunTracker.reportSent(report.requestId, report.attempts);
          ServerConsoleHandler.info(LOG, "Reported the result of request [" + report.requestId + "] to FenveNex on attempt " + report.attempts);
        }
        else
        {
          // For example, a second failure gives attempts 2 and a delay of 60 s.
          report.next = System.currentTimeMillis() + backoff(report.attempts);
          save(report);
          RunTracker.reportRetried(report.requestId, report.attempts, report.next);
        }
      }
    }
  }

  /**
   * The index is attempts minus 1, clamped to 0..4. For example, 0 or 1 gives 30 s, 3 gives 120 s
   * and 9 gives 900 s.
   */
  private static long backoff(int attempts)
  {
    return BACKOFF_MS[Math.max(0, Math.min(attempts - 1, BACKOFF_MS.length - 1))];
  }

  private static void remove(Pending report)
  {
    pending.remove(report.requestId);
    if (directory != null)
    {
      fileFor(report).delete();
    }
  }

  private static void save(Pending report)
  {
    if (directory == null)
    {
      return;
    }
    String json = "{";
    json += "\"requestId\":" + RunRecord.q(report.requestId) + ",";
    json += "\"server\":" + RunRecord.q(report.serverUuid) + ",";
    json += "\"attempts\":" + report.attempts + ",";
    json += "\"since\":" + report.since + ",";
    json += "\"payload\":" + RunRecord.q(report.payload);
    json += "}";
    try
    {
      Files.writeString(fileFor(report).toPath(), json, StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      ServerConsoleHandler.error(LOG, "Cannot save the unsent result of request [" + report.requestId + "]: " + e.getMessage());
    }
  }

  private static File fileFor(Pending report)
  {
    // Every character other than a letter, digit or hyphen becomes an underscore, so "req/1.a" is
    // stored in "req_1_a.json".
    return new File(directory, report.requestId.replaceAll("[^A-Za-z0-9-]", "_") + ".json");
  }

  /**
   * Returns null when the request id, server or payload is missing. attempts and since take
   * whatever RunTracker.num yields.
   */
  private static Pending fromJson(String json)
  {
    Pending report = new Pending();
    report.requestId = RunTracker.str(json, "requestId");
    report.serverUuid = RunTracker.str(json, "server");
    report.payload = RunTracker.str(json, "payload");
    report.attempts = (int) RunTracker.num(json, "attempts");
    report.since = RunTracker.num(json, "since");
    return report.requestId == null || report.serverUuid == null || report.payload == null ? null : report;
  }
}
