package rallemex.iccube.pub.common;

/**
 * The protocol a request came in with; used to tell how to answer an authentication/authorization failure.
 */
public enum IOlapProtocol {
    NA,
    GWT,
    XMLA,
    GVI,
    DOC,
    UX_API,
    REST_API,
    AI
}
