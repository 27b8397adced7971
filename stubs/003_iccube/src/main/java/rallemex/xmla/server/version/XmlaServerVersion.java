// Stand-in for the XMLA engine's XmlaServerVersion: the engine is not part of this build.
package rallemex.xmla.server.version;

public final class XmlaServerVersion {

    private XmlaServerVersion() {
    }

    public static String get() {
        return "stand-in (the XMLA engine is not part of this build)";
    }
}
