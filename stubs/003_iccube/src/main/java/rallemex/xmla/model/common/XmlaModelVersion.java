// Stand-in for the XMLA engine's XmlaModelVersion: the engine is not part of this build.
package rallemex.xmla.model.common;

public final class XmlaModelVersion {

    private XmlaModelVersion() {
    }

    public static String get() {
        return "stand-in (the XMLA engine is not part of this build)";
    }
}
