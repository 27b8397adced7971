/*
 * Sends a daily usage report over HTTP. ping returns at once when its argument equals
 * OlapLixContent.pingOff. Otherwise it schedules a task on a shared scheduler that fires
 * immediately and then every day, reads the request counters and calls doPing. doPing builds a
 * UTF-8 form with the version, days active, license details, OS, CPU, memory, JVM details, magic
 * number, the four request counters and one entry per network interface. It posts the form to a
 * fixed endpoint and discards the response body.
 */
package rallemex.iccube.embedded;

import rallemex.common.security.CdPasswordHash;
import rallemex.common.utils.CdOperatingSystemUtils;
import rallemex.common.utils.CdStringUtils;
import rallemex.common.utils.CdSystemUtils;
import rallemex.common.version.CdVersion;
import rallemex.iccube.info.OlapLixContent;
import rallemex.iccube.olap.loggers.OlapLoggers;
import rallemex.iccube.request.status.IcCubeRequestStatusManager;
import rallemex.iccube.server.version.IcCubeServerVersion;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jetbrains.annotations.Nullable;

public class IcCubeEnginePingHelper {
  /**
   * Shared by every ping call. Each call that is not switched off adds one more daily task to this
   * single-thread pool.
   */
  static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

  public static void ping(final String ping,
                          final int magicNumber,
                          final @Nullable String licType,
                          final @Nullable String licHolder,
                          final @Nullable IcCubeRequestStatusManager requestManager) {

    if (OlapLixContent.pingOff.equals(ping)) {
      return;
    }

    // A one-element array lets the anonymous Runnable change the count. It starts at 0 and goes up
    // by one after each doPing that returns normally.
    final int[] daysActive = new int[]{0};

    scheduler.scheduleAtFixedRate(new Runnable() {

      @Override
      public void run() {
        try {
          // Skipped on the first run, while the count is still 0, and done on every later run.
          if (daysActive[0] > 0) {
            CdPasswordHash.reSeed();
          }

          // Without a request manager, all four counters are sent as -1.
          long gwtRequestCount = requestManager == null ? -1 : requestManager.getGwtRequestCount();
          long gviRequestCount = requestManager == null ? -1 : requestManager.getGviRequestCount();
          long xmlaRequestCount = requestManager == null ? -1 : requestManager.getXmlaRequestCount();
          long otherRequestCount = requestManager == null ? -1 : requestManager.getOtherRequestCount();

          doPing(ping, licType, licHolder, daysActive[0], magicNumber,
              gwtRequestCount, gviRequestCount, xmlaRequestCount, otherRequestCount);
          // Not reached when doPing throws, so a failed run is not counted and the next run sends
          // the same days value.
          daysActive[0]++;
        } catch (Throwable ignored) {
          OlapLoggers.SERVER.error("Unexpected Error", ignored);
        }

      }

    }, 0, 1, TimeUnit.DAYS);

  }

  private static void doPing(String ping,
                             @Nullable String licType,
                             @Nullable String licHolder,
                             int daysActive,
                             int magicNumber,
                             long gwtRequestCount,
                             long gviRequestCount,
                             long xmlaRequestCount,
                             long otherRequestCount) throws IOException, URISyntaxException {

    OlapLoggers.SERVER.info("Pinging...");

    final URI uri = new URIBuilder()
        .setScheme("http")
        .setHost("license.vendor.example")
        .setPath("/license-ping.php")
        .build();

    final List<NameValuePair> values = new ArrayList<NameValuePair>();
    final CdVersion version = IcCubeServerVersion.get();
    final String versionAsString = version.asString();

    values.add(new BasicNameValuePair("version", escape(versionAsString)));
    values.add(new BasicNameValuePair("days", daysActive + ""));
    // Null or blank license values are sent as n/a; any other value goes through escape.
    values.add(new BasicNameValuePair("licType", CdStringUtils.isNullOrBlank(licType) ? "n/a" : escape(licType)));
    values.add(new BasicNameValuePair("licHolder", CdStringUtils.isNullOrBlank(licHolder) ? "n/a" : escape(licHolder)));
    values.add(new BasicNameValuePair("os", getOsName()));
    values.add(new BasicNameValuePair("arch", getOsArch()));
    values.add(new BasicNameValuePair("cpu", getProcessors()));
    values.add(new BasicNameValuePair("memory", getTotalPhysicalMemorySize()));
    values.add(new BasicNameValuePair("jvmVendor", escape(System.getProperty("java.vm.vendor"))));
    values.add(new BasicNameValuePair("jvmName", escape(System.getProperty("java.vm.name"))));
    values.add(new BasicNameValuePair("magicNumber", magicNumber + ""));
    values.add(new BasicNameValuePair("gwtRequest", gwtRequestCount + ""));
    values.add(new BasicNameValuePair("gviRequest", gviRequestCount + ""));
    values.add(new BasicNameValuePair("xmlaRequest", xmlaRequestCount + ""));
    values.add(new BasicNameValuePair("otherRequest", otherRequestCount + ""));

    // Each interface gets a numbered field, mac0, mac1 and so on, in the order the platform
    // enumerates them.
    List<String> addresses = IcCubeEnginePingHelper.getMacAddresses();
    for (int idx = 0; idx < addresses.size(); idx++) {
      String address = addresses.get(idx);
      values.add(new BasicNameValuePair("mac" + idx, address));
    }

    // URL-encodes every pair as UTF-8 form data for the POST body.
    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(values, "UTF-8");

    HttpPost request = new HttpPost(uri);
    request.setEntity(entity);

    CloseableHttpClient client = HttpClients.createDefault();

    try {
      CloseableHttpResponse response = client.execute(request);
      try {
        HttpEntity responseEntity = response.getEntity();
        // The body is read to its end and thrown away. The status code is not checked, so any
        // reply lets doPing return normally.
        EntityUtils.consume(responseEntity);
      } finally {
        // The nested finally blocks close the response and then the client, even when reading
        // fails.
        response.close();
      }

    } finally {
      client.close();
    }
  }

  /**
   * Null gives n/a, and every comma becomes a hyphen, so a,b is sent as a-b.
   */
  private static String escape(@Nullable String value) {
    if (value == null) {
      return "n/a";
    }
    String escaped = value.replaceAll(",", "-");
    return escaped;
  }

  private static String getOsName() {
    return CdOperatingSystemUtils.getName();
  }

  private static String getOsArch() {
    return CdOperatingSystemUtils.getArch();
  }

  private static String getProcessors() {
    return "" + CdSystemUtils.availableProcessors();
  }

  private static String getTotalPhysicalMemorySize() {
    return "" + CdOperatingSystemUtils.getTotalPhysicalMemorySize();
  }

  /**
   * Returns an empty list when the platform reports no interfaces. A null name, or a missing or
   * empty hardware address, is written as n/a: an interface named lo without a MAC gives n/a - lo.
   */
  private static List<String> getMacAddresses() throws SocketException {
    List<String> addresses = new ArrayList<String>();
    Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

    if (networkInterfaces != null) {
      while (networkInterfaces.hasMoreElements()) {
        NetworkInterface networkInterface = networkInterfaces.nextElement();
        String name = networkInterface.getName();
        byte[] mac = networkInterface.getHardwareAddress();

        String interfaceName = name == null ? "n/a" : name;
        String macText = (mac == null || mac.length == 0) ? "n/a" : formatMacAddress(mac);
        String address = macText + " - " + interfaceName;
        addresses.add(address);
      }
    }

    return addresses;
  }

  /**
   * Each byte becomes two uppercase hex digits, with hyphens only between bytes, so 0x0A, 0x1B
   * gives 0A-1B. A negative byte prints as its unsigned value, for example -1 as FF.
   */
  private static String formatMacAddress(byte[] mac) {
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < mac.length; i++) {
      sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
    }

    return sb.toString();
  }

}
