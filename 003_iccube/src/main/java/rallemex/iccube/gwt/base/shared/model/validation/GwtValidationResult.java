/*
 * Wraps the list of validation messages; any message at all counts as an error.
 */
package rallemex.iccube.gwt.base.shared.model.validation;

import rallemex.iccube.gwt.base.shared.model.GwtInfo;

import java.util.ArrayList;
import java.util.List;

public class GwtValidationResult implements GwtInfo {

   private static final long serialVersionUID = 3966117095878257941L;

   private List<GwtValidationMessage> messages;

   public GwtValidationResult() {
   }

   public GwtValidationResult(List<GwtValidationMessage> messages) {
       this.messages = messages;
   }

   public boolean hasErrors() {
       return messages != null && !messages.isEmpty();
   }

   public List<GwtValidationMessage> getMessages() {
       // A null list reads as a new empty list on each call, so adding to that list does not reach
       // this result.
       return messages == null ? new ArrayList<>() : messages;
   }
}
