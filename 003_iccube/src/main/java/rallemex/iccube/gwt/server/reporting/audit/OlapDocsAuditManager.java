/*
 * Sends report-open audit events to every registered listener, in the order they were added.
 * Listeners are held in an array that is never changed in place: each add builds a new array under
 * a lock. Notifying copies the field to a local first, so it walks a fixed snapshot without taking
 * the lock.
 */
package rallemex.iccube.gwt.server.reporting.audit;

import org.jetbrains.annotations.Nullable;

public class OlapDocsAuditManager {

    /**
     * Shared zero-length array used while no listener is registered, so hasListeners and
     * onReportOpen need no null check.
     */
    private static final IOlapDocsAuditListener[] NULL_ARRAY = new IOlapDocsAuditListener[0];

    private final Object listenerAddLOCK;
    private IOlapDocsAuditListener[] listeners;

    public OlapDocsAuditManager() {
        listenerAddLOCK = new Object();
        listeners = NULL_ARRAY;
    }

    public void addListener( final IOlapDocsAuditListener listener ) {
        synchronized (listenerAddLOCK) {
            // The first add swaps the shared empty array for a one-element array. Each later add
            // copies into an array one slot longer, e.g. 2 listeners become 3 with the new one
            // last. Adding the same listener twice makes it notified twice.
            if ( listeners == NULL_ARRAY ) {
                listeners = new IOlapDocsAuditListener[] {
                    listener
                };
            } else {
                int len = listeners.length;
                IOlapDocsAuditListener[] tmp = new IOlapDocsAuditListener[len + 1];
                System.arraycopy( listeners, 0, tmp, 0, len);
                tmp[len] = listener;
                listeners = tmp;
            }
        }
    }

    public boolean hasListeners(){
        IOlapDocsAuditListener[] listeners = this.listeners;
        return listeners.length > 0;
    }

    public void onReportOpen( @Nullable final String tenant, final String login, final String path, final String report ){
        // Reading the field once means a listener added during the loop is first notified on the
        // next call. An exception thrown by a listener propagates and skips the listeners after
        // it.
        IOlapDocsAuditListener[] listeners = this.listeners;
        for( int ii = 0; ii < listeners.length; ii++ ){
            IOlapDocsAuditListener listener = listeners[ii];
            listener.onReportOpen( tenant, login, path, report );
        }
    }
}
