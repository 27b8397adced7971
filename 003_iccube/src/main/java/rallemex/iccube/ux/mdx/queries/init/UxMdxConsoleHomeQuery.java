/*
 * Builds a lookup from MDX keywords and cell property names to relative help links of the form
 * "help?ic3topic=server...". setupMdxTokens fills a new HashMap on each call through two helpers:
 * one adds the "server.mdx." prefix and can point several tokens at one topic, the other adds only
 * "server." for exec command topics. Keys are lower-case words, and a repeated key would overwrite
 * the earlier link.
 */
package rallemex.iccube.ux.mdx.queries.init;

import java.util.HashMap;
import java.util.Map;

public class UxMdxConsoleHomeQuery {
    public static Map<String, String> setupMdxTokens() {
        Map<String, String> tokens = new HashMap<>();

        addMdxToken(tokens, "Calculated Members", "member");
        addMdxToken(tokens, "Create (Category)", "category");
        addMdxToken(tokens, "Create (Member)", "create");
        addMdxToken(tokens, "Drillthrough", "drillthrough");
        addMdxToken(tokens, "Drop (Member)", "drop");
        addMdxToken(tokens, "Existing", "existing");
        addMdxToken(tokens, "Declared Functions", "function");
        addMdxToken(tokens, "Update Cube", "update");
        addMdxToken(tokens, "Where Clause", "where");

        // All ten property names share one topic, so "value" maps to
        // "help?ic3topic=server.mdx.Cell Properties".
        addMdxToken(tokens, "Cell Properties",
            "action_type",
            "back_color",
            "cell_ordinal",
            "font_flags",
            "font_name",
            "font_size",
            "fore_color",
            "formatted_value",
            "updateable",
            "value"
        );

        addMdxToken(tokens, "cellProperties.CLASSNAME", "classname");
        addMdxToken(tokens, "cellProperties.FORMAT_STRING", "format_string");
        addMdxToken(tokens, "cellProperties.LANGUAGE", "language");
        addMdxToken(tokens, "cellProperties.REQUEST_CACHED", "request_cached");
        addMdxToken(tokens, "cellProperties.SOLVE_ORDER", "solve_order");
        addMdxToken(tokens, "cellProperties.STYLE", "style");

        // Without "mdx." in the prefix, "expr" maps to
        // "help?ic3topic=server.user_guide.using.exec_commands#expr".
        addMdxTokenX(tokens, "user_guide.using.exec_commands#result_cache", "result_cache");
        addMdxTokenX(tokens, "user_guide.using.exec_commands#cancel_all_requests", "cancel_all_requests");
        addMdxTokenX(tokens, "user_guide.using.exec_commands#expr", "expr");

        return tokens;
    }

    /**
     * Every given token gets the same link; with no tokens the map is left unchanged.
     */
    private static void addMdxToken(Map<String, String> allTokens, String link, String... tokens) {
        for (String token : tokens) {
            allTokens.put(token, "help?ic3topic=server.mdx." + link);
        }
    }

    private static void addMdxTokenX(Map<String, String> allTokens, String link, String token) {
        allTokens.put(token, "help?ic3topic=server." + link);
    }
}
