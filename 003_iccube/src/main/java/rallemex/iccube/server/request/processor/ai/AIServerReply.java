/*
 * Reply type for AI requests that never reports a response or an MDX error, because the processor
 * streams output directly.
 */
package rallemex.iccube.server.request.processor.ai;

import rallemex.iccube.request.request.IcCubeRequestReply;

public class AIServerReply extends IcCubeRequestReply {

    public AIServerReply(AIServerRequest request) {
        super(request);
    }

    public boolean isMdxOnError() {
        return false;
    }

    @Override
    public boolean hasResponse() {
        return false;
    }
}
