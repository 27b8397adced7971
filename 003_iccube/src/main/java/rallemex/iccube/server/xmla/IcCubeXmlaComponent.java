/*
 * Groups the server's XMLA pieces: it stores its configuration and, when constructed, creates one
 * XmlaServerProxy engine and one XMLA-over-HTTP servlet handler, which callers reach through
 * getters.
 */
package rallemex.iccube.server.xmla;

import rallemex.xmla.server.iccube.server.engine.XmlaServerProxy;

public class IcCubeXmlaComponent {

    private final IcCubeXmlaComponentConfiguration configuration;

    private final XmlaServerProxy xmlaEngine;
    private final IcCubeXmlaOverHttpHandler xmlaOverHttpHandler;

    public IcCubeXmlaComponent(IcCubeXmlaComponentConfiguration configuration) {
        this.configuration = configuration;

        xmlaEngine = new XmlaServerProxy();
        xmlaOverHttpHandler = new IcCubeXmlaOverHttpHandler();
    }

    public IcCubeXmlaComponentConfiguration getConfiguration() {
        return configuration;
    }

    public IcCubeXmlaOverHttpHandler getXmlaOverHttpHandler() {
        return xmlaOverHttpHandler;
    }

    public XmlaServerProxy getXmlaServerProxy() {
        return xmlaEngine;
    }

    /**
     * Reads the count from the engine on each call, so it reflects the proxy's current sessions
     * rather than a stored value.
     */
    public int getXmlaSessionCount() {
        return xmlaEngine.getXmlaSessionCount();
    }

    public void start() {
    }

    public void stop() {
    }
}
