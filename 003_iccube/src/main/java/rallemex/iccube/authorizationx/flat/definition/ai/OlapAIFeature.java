package rallemex.iccube.authorizationx.flat.definition.ai;

/**
 * The AI assistants a role may use.
 */
public enum OlapAIFeature {
    Chatbot,
    MDX_IDE,
    DashboardEditor,
    Dashboard
}
