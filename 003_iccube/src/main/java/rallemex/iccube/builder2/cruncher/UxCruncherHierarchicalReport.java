package rallemex.iccube.builder2.cruncher;

import rallemex.common.collection.CdPair;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;

import java.util.ArrayList;
import java.util.List;

/**
 * The relations found between the columns of a table: the columns that are aliases of each other
 * (one to one, e.g. an id and a name) and the parent / child pairs (each child value has one
 * parent value, e.g. city and country).
 */
public class UxCruncherHierarchicalReport {

    private final List<List<String>> aliasColumns = new ArrayList<>();

    private final List<CdPair<IOlapBuilderDataColumnDef, IOlapBuilderDataColumnDef>> parentChild = new ArrayList<>();

    /**
     * Groups of columns (by name) holding the same information.
     */
    public List<List<String>> getAliasColumn() {
        return aliasColumns;
    }

    /**
     * Pairs (parent, child).
     */
    public List<CdPair<IOlapBuilderDataColumnDef, IOlapBuilderDataColumnDef>> getParentChild() {
        return parentChild;
    }

    void addAlias(List<String> columns) {
        aliasColumns.add(columns);
    }

    void addParentChild(IOlapBuilderDataColumnDef parent, IOlapBuilderDataColumnDef child) {
        parentChild.add(new CdPair<>(parent, child));
    }
}
