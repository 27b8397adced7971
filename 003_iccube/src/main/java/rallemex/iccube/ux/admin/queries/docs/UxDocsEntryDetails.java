/*
 * Action result that carries an optional details model and the actions offered for a docs entry,
 * both fixed at construction.
 */
package rallemex.iccube.ux.admin.queries.docs;

import rallemex.iccube.ux.UxActionResult;
import rallemex.iccube.ux.common.action.UxAction;
import rallemex.iccube.ux.common.model.UxModel;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxDocsEntryDetails extends UxActionResult {

  @Nullable
  private final UxModel details;

  private final List<UxAction> actions;

  public UxDocsEntryDetails() {
    // The no-argument form means no details and an empty, immutable action list.
    this(null, Collections.<UxAction>emptyList());
  }

  public UxDocsEntryDetails(@Nullable UxModel details, List<UxAction> actions) {
    this.details = details;
    this.actions = actions;
  }
}
