// Stand-in for the XMLA engine's XmlaQueryKind: the engine is not part of this build.
package rallemex.xmla.model.message;

public enum XmlaQueryKind {
    LOAD,
    MDX,
    OTHER
}
