// Stand-in for the OLAP engine's OlapMonitoringLoadContextLoggers: the engine is not part of this build.
package rallemex.iccube.olap.component.context;

import org.apache.log4j.Logger;
import rallemex.iccube.olap.loggers.OlapLoggers;

/**
 * The loggers of the requests the server makes for itself (monitoring schema loads).
 */
public final class OlapMonitoringLoadContextLoggers implements IOlapContextLoggers {

    public static final OlapMonitoringLoadContextLoggers INSTANCE = new OlapMonitoringLoadContextLoggers();

    private OlapMonitoringLoadContextLoggers() {
    }

    @Override
    public Logger builder() {
        return OlapLoggers.BIG_BROTHER;
    }

    @Override
    public Logger gwtRequest() {
        return OlapLoggers.BIG_BROTHER;
    }

    @Override
    public Logger uxRequest() {
        return OlapLoggers.BIG_BROTHER;
    }

    @Override
    public Logger schemaLock() {
        return OlapLoggers.BIG_BROTHER;
    }
}
