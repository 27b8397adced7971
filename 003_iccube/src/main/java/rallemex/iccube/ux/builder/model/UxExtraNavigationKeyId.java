/*
 * Turns a navigation node id into a string key, unwrapping UxExtraNavigationNodeId and joining
 * list ids.
 */
package rallemex.iccube.ux.builder.model;

import java.util.List;
import java.util.UUID;

public abstract class UxExtraNavigationKeyId {

  public static String create(Object nodeId) {
    return create(nodeId, false);
  }

  /**
   * A more item gets a new random UUID on every call, so it never matches another key. Otherwise a
   * wrapper is unwrapped and a String is returned as it is. A List is joined with ".", e.g. ["a",
   * 1, null] gives "a.1.null", and any other type throws.
   */
  public static String create(Object nodeId, boolean isMoreItem) {
    if (isMoreItem) {
      return UUID.randomUUID().toString();
    }
    if (nodeId instanceof UxExtraNavigationNodeId) {
      nodeId = ((UxExtraNavigationNodeId) nodeId).getNodeId();
    }
    if (nodeId instanceof String) {
      return (String) nodeId;
    }
    if (nodeId instanceof List) {
      List<?> ids = (List<?>) nodeId;
      StringBuilder sb = new StringBuilder();
      for (int ii = 0; ii < ids.size(); ii++) {
        Object id = ids.get(ii);
        if (ii > 0) {
          sb.append(".");
        }
        sb.append(String.valueOf(id));
      }
      return sb.toString();
    }
    throw new RuntimeException("internal error: type mismatch : " + String.valueOf(nodeId.getClass()));
  }
}
