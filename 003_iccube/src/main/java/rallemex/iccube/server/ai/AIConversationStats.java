/*
 * Wraps the per-scope statistics from the AI server; a null list becomes an empty one, so scopes
 * is never null.
 */
package rallemex.iccube.server.ai;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AIConversationStats {

    public final List<AIScopeConversationStats> scopes;

    public AIConversationStats(@Nullable List<AIScopeConversationStats> scopes) {
        this.scopes = scopes != null ? scopes : List.of();
    }
}
