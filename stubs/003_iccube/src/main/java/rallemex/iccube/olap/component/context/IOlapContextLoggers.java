// Stand-in for the OLAP engine's IOlapContextLoggers: the engine is not part of this build.
package rallemex.iccube.olap.component.context;

import org.apache.log4j.Logger;

public interface IOlapContextLoggers {

    Logger builder();

    Logger gwtRequest();

    Logger uxRequest();

    Logger schemaLock();
}
