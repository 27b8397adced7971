/*
 * Holds one bridge between facts and a dimension: a uuid, the join columns on the facts side, the
 * join columns on the bridge side, the bridge key columns and a one2one flag. Every value except
 * the flag is read back through a getter.
 */
package rallemex.iccube.ux.builder.queries.facts.mappings;

import rallemex.iccube.ux.UxSerializable;

import java.util.List;

public class UxFactsBridge
        implements UxSerializable {

    private final String uuid;
    private final List<String> joinFactsColumns;
    private final List<String> joinBridgeColumns;
    private final List<String> keyBridgeColumns;
    private final boolean one2one;

    public UxFactsBridge(String uuid,
                         List<String> joinFactsColumns,
                         List<String> joinBridgeColumns,
                         List<String> keyBridgeColumns,
                         boolean one2one
    ) {
        this.uuid = uuid;
        // The lists are stored as passed, with no copying or size check, so later changes by the
        // caller show through the getters.
        this.joinFactsColumns = joinFactsColumns;
        this.joinBridgeColumns = joinBridgeColumns;
        this.keyBridgeColumns = keyBridgeColumns;
        this.one2one = one2one;
    }

    public String getUuid() {
        return uuid;
    }

    public List<String> getJoinFactsColumns() {
        return joinFactsColumns;
    }

    public List<String> getJoinBridgeColumns() {
        return joinBridgeColumns;
    }

    public List<String> getKeyBridgeColumns() {
        return keyBridgeColumns;
    }
}
