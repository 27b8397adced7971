/*
 * Reply body for the schema-info query: either a list of SQL-style tables or a list of MDX facts,
 * with the other list null. The no-argument form leaves both lists null.
 */
package rallemex.iccube.ux.admin.queries.schema;

import rallemex.iccube.ux.common.reply.payload.UxReplyPayload;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxAISchemaInfoReplyPayload extends UxReplyPayload {

    public final @Nullable List<Table> tables;
    public final @Nullable List<Facts> facts;

    public UxAISchemaInfoReplyPayload(final @Nullable List<Table> tables, final @Nullable List<Facts> facts) {
        this.tables = tables;
        this.facts = facts;
    }

    /**
     * Used when no schema is obtained, giving a reply with both lists null.
     */
    public UxAISchemaInfoReplyPayload() {
        this.tables = null;
        this.facts = null;
    }

    public static UxAISchemaInfoReplyPayload ofTables(List<Table> tables) {
        return new UxAISchemaInfoReplyPayload(tables, null);
    }

    public static UxAISchemaInfoReplyPayload ofFacts(List<Facts> facts) {
        return new UxAISchemaInfoReplyPayload(null, facts);
    }

    public record Table(String name, List<String> columns) {
    }

    /**
     * With LEVEL granularity, the hierarchies component carries level names.
     */
    public record Facts(String name, List<String> measures, List<String> hierarchies) {
    }

}
