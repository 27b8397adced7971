/*
 * Servlet for AI requests: it reports the AI request type and passes each request to the AI
 * request processor of the application context.
 */
package rallemex.iccube.server.ai;

import rallemex.iccube.request.log.OlapRequestType;
import rallemex.iccube.server.context.IcCubeServerApplicationContext;
import rallemex.iccube.server.http.IcCubeServlet;
import rallemex.iccube.server.request.processor.ai.AIRequestProcessor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public class AIServlet extends IcCubeServlet {
    private static final long serialVersionUID = 3971086325518363206L;

    @Override
    public OlapRequestType getRequestType() {
        return OlapRequestType.AI;
    }

    @Override
    protected void doHandle(HttpServletRequest request, HttpServletResponse response) {
        IcCubeServerApplicationContext appContext = getAppContext();
        AIRequestProcessor processor = appContext.getAIRequestProcessor();
        // When the context has no AI processor, the request is left unhandled and nothing is
        // written to the response.
        if (processor != null) {
            processor.processAIRequest(request, response);
        }
    }
}
