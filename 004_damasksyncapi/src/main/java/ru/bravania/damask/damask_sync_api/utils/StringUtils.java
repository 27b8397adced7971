package ru.bravania.damask.damask_sync_api.utils;

import java.net.URI;

public class StringUtils {

  /**
   * Path and query of the uri without scheme and host, and without the "..." placeholder that
   * paginated lists put in front of the path: "...\/v1/user?limit=10&offset=10" gives
   * "/v1/user?limit=10&offset=10".
   */
  public static String getRelativeHref(URI uri) {
    if (uri == null) {
      return null;
    }
    String path = uri.getRawPath() == null ? "" : uri.getRawPath();
    while (path.startsWith(".")) {
      path = path.substring(1);
    }
    return path + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
  }
}
