package rallemex.iccube.request.log;

/**
 * Requests sent over and over by the clients (polling); their debug logging is off unless a
 * verbosity asks for it.
 */
public enum OlapChattyRequest {

    loadMonitoringSchema,
}
