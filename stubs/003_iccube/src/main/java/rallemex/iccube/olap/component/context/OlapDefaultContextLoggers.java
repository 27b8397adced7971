// Stand-in for the OLAP engine's OlapDefaultContextLoggers: the engine is not part of this build.
package rallemex.iccube.olap.component.context;

import org.apache.log4j.Logger;
import rallemex.iccube.olap.loggers.OlapLoggers;

/**
 * The loggers of user requests.
 */
public final class OlapDefaultContextLoggers implements IOlapContextLoggers {

    public static final OlapDefaultContextLoggers INSTANCE = new OlapDefaultContextLoggers();

    private OlapDefaultContextLoggers() {
    }

    @Override
    public Logger builder() {
        return OlapLoggers.BUILDER;
    }

    @Override
    public Logger gwtRequest() {
        return OlapLoggers.GWT_REQUEST;
    }

    @Override
    public Logger uxRequest() {
        return OlapLoggers.UX_REQUEST;
    }

    @Override
    public Logger schemaLock() {
        return OlapLoggers.SCHEMA;
    }
}
