/*
 * Static helpers for nullable action lists: one appends non-null actions and creates the list on
 * demand, the other strips nulls.
 */
package rallemex.iccube.ux.common.action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;

public abstract class UxActionUtils {

  private UxActionUtils() {
  }

  @Nullable
  public static List<UxAction> addActions(
      @Nullable List<UxAction> actions,
      UxAction... action) {
    // A null varargs array returns the input unchanged, which may itself be null.
    if (action == null) {
      return actions;
    }
    if (actions == null) {
      actions = new ArrayList<>();
    }
    // Null elements are dropped, and the given list is changed in place, so it must be modifiable.
    actions.addAll(
        Arrays.stream(action)
            .filter(Objects::nonNull)
            .collect(Collectors.toList()));
    return actions;
  }

  @Nullable
  public static List<UxAction> removeNulls(@Nullable List<UxAction> actions) {
    if (actions == null) {
      return null;
    }
    else {
      // Check if at least one null action is present
      boolean hasNull = false;
      for (UxAction action : actions) {
        if (action == null) {
          hasNull = true;
          break;
        }
      }
      // The same list instance comes back when it holds no null; an empty list is returned as it
      // is, not as null.
      if (!hasNull) {
        return actions; // No changes
      }
    }
    List<UxAction> actions_ = new ArrayList<>();
    for (UxAction action : actions) {
      if (action != null) {
        actions_.add(action);
      }
    }
    // A list of only nulls, such as [null, null], yields null rather than an empty list.
    if (actions_.isEmpty()) {
      return null;
    }
    else {
      return actions_;
    }
  }
}
