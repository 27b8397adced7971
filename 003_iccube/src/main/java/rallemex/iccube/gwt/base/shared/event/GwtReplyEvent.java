/*
 * Empty marker for reply events that adds nothing to GwtEvent.
 */
package rallemex.iccube.gwt.base.shared.event;

public interface GwtReplyEvent extends GwtEvent {

}
