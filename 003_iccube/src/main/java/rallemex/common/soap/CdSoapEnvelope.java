package rallemex.common.soap;

import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A SOAP envelope (as a DOM): its header (if any) and body.
 */
public interface CdSoapEnvelope {

    Document getDocument();

    Element getEnvelope();

    @Nullable
    Element getHeader();

    Element getBody();

    /**
     * The first element of the body (the request); null for an empty body.
     */
    @Nullable
    Element getBodyContent();
}
