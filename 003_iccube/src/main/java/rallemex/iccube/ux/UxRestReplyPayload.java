package rallemex.iccube.ux;

/**
 * Marker of the payloads written in the REST form of a reply (see UxRestPayloadReply).
 */
public interface UxRestReplyPayload extends UxSerializable {
}
