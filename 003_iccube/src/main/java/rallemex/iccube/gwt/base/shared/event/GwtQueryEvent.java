/*
 * The event side of a query, which exposes only its name.
 */
package rallemex.iccube.gwt.base.shared.event;

public interface GwtQueryEvent extends GwtEvent {
    String getName();
}
