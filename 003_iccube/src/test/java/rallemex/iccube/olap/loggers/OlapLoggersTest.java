package rallemex.iccube.olap.loggers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import rallemex.iccube.request.log.OlapChattyRequest;
import rallemex.iccube.request.log.OlapRequestVerbosity;

import org.junit.jupiter.api.Test;

class OlapLoggersTest {

    @Test
    void debugOfChattyRequestsOnlyWhenAskedFor() {
        assertTrue(OlapLoggers.isDebugEnabled(null, null));
        assertFalse(OlapLoggers.isDebugEnabled(OlapChattyRequest.loadMonitoringSchema, null));
        assertTrue(OlapLoggers.isDebugEnabled(OlapChattyRequest.loadMonitoringSchema, OlapRequestVerbosity.fromParam("VERBOSE")));
        assertFalse(OlapLoggers.isDebugEnabled(null, OlapRequestVerbosity.quiet));

        assertNull(OlapRequestVerbosity.fromParam("loud"));
    }
}
