package rallemex.iccube.builder2.cruncher;

import rallemex.common.collection.CdPair;
import rallemex.iccube.builder.OlapBuilderConnectionPool;
import rallemex.iccube.builder.executor.common.OlapBuilderTableHelper;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTableRow;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.olap.component.context.OlapEngineRequestContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * Analyses the rows of a table or view: the distinct values of its columns and the relations
 * between its columns (aliases, parent / child) that suggest the hierarchies of a dimension.
 */
public class UxCruncher {

    private UxCruncher() {
    }

    /**
     * The analysis of at most maxRowCount rows; null when the table has no row.
     */
    @Nullable
    public static UxCruncherResult crunchTable(OlapEngineRequestContext context, @Nullable String snapshot, OlapBuilderSchema schema,
                                               IOlapBuilderTabularDataDef data, UxCruncherConfiguration configuration) {
        final Rows read = read(context, snapshot, schema, data, configuration.maxRowCount);
        final UxCruncherFlatReport flat = read.flat();
        if (flat.getRowCount() == 0) {
            return null;
        }
        final UxCruncherHierarchicalReport relations = configuration.withRelations ? relations(flat, read.rows()) : null;
        return new UxCruncherResult(configuration.withDistincts ? flat : null, relations);
    }

    /**
     * The suggested hierarchy and the distinct values of at most limit rows.
     */
    public static CdPair<UxCruncherSchemaScriptReport, UxCruncherFlatReport> crunchTableForHierarchical(OlapEngineRequestContext context, OlapBuilderSchema schema,
                                                                                                     IOlapBuilderTabularDataDef data, int limit) {
        final Rows read = read(context, null, schema, data, limit);
        final UxCruncherFlatReport flat = read.flat();
        final UxCruncherHierarchicalReport relations = relations(flat, read.rows());
        return new CdPair<>(new UxCruncherSchemaScriptReport(levels(flat, relations)), flat);
    }

    /**
     * The rows read (values of the selected columns) and their distinct values.
     */
    private record Rows(UxCruncherFlatReport flat, List<List<Object>> rows) {
    }

    private static Rows read(OlapEngineRequestContext context, @Nullable String snapshot, OlapBuilderSchema schema,
                                             IOlapBuilderTabularDataDef data, int limit) {
        final List<IOlapBuilderDataColumnDef> columns = data.getSelectedColumns();
        final UxCruncherFlatReport flat = new UxCruncherFlatReport(columns);
        final List<List<Object>> rows = new ArrayList<>();
        try (OlapBuilderConnectionPool pool = new OlapBuilderConnectionPool()) {
            OlapBuilderTableHelper.readTabularData(context, snapshot, pool, schema, data, (IOlapBuilderTableRow row) -> {
                final List<Object> values = new ArrayList<>(columns.size());
                for (IOlapBuilderDataColumnDef column : columns) {
                    values.add(row.getJavaNativeDataValue(column));
                }
                flat.addRow(values);
                rows.add(values);
                return true;
            }, limit);
        }
        return new Rows(flat, rows);
    }

    /**
     * Column a depends on column b when each value of a goes with a single value of b: both ways,
     * they are aliases; one way (b with fewer values), b is a parent of a. Columns with a single
     * value or a value per row are left out of the parent / child pairs.
     */
    static UxCruncherHierarchicalReport relations(UxCruncherFlatReport flat, List<List<Object>> rows) {
        final UxCruncherHierarchicalReport report = new UxCruncherHierarchicalReport();
        final List<IOlapBuilderDataColumnDef> columns = flat.getColumns();
        final int count = columns.size();
        final boolean[][] dependsOn = new boolean[count][count];
        for (int aa = 0; aa < count; aa++) {
            for (int bb = 0; bb < count; bb++) {
                dependsOn[aa][bb] = aa != bb && functional(rows, aa, bb);
            }
        }
        final Set<Integer> inAlias = new HashSet<>();
        for (int aa = 0; aa < count; aa++) {
            if (inAlias.contains(aa)) {
                continue;
            }
            final List<String> group = new ArrayList<>();
            for (int bb = aa + 1; bb < count; bb++) {
                if (dependsOn[aa][bb] && dependsOn[bb][aa]) {
                    if (group.isEmpty()) {
                        group.add(columns.get(aa).getName());
                    }
                    group.add(columns.get(bb).getName());
                    inAlias.add(bb);
                }
            }
            if (!group.isEmpty()) {
                report.addAlias(group);
            }
        }
        for (int child = 0; child < count; child++) {
            for (int parent = 0; parent < count; parent++) {
                final int parentValues = flat.getExistingCountUnique(columns.get(parent));
                final int childValues = flat.getExistingCountUnique(columns.get(child));
                if (dependsOn[child][parent] && !dependsOn[parent][child] && parentValues > 1 && parentValues < childValues
                    && childValues < flat.getRowCount()) {
                    report.addParentChild(columns.get(parent), columns.get(child));
                }
            }
        }
        return report;
    }

    private static boolean functional(List<List<Object>> rows, int from, int to) {
        final Map<Object, Object> seen = new HashMap<>();
        for (List<Object> row : rows) {
            final Object key = row.get(from);
            final Object value = row.get(to);
            if (seen.containsKey(key)) {
                if (!Objects.equals(seen.get(key), value)) {
                    return false;
                }
            } else {
                seen.put(key, value);
            }
        }
        return true;
    }

    /**
     * The longest chain of parent / child pairs, from the top.
     */
    private static List<IOlapBuilderDataColumnDef> levels(UxCruncherFlatReport flat, UxCruncherHierarchicalReport relations) {
        List<IOlapBuilderDataColumnDef> best = new ArrayList<>();
        for (IOlapBuilderDataColumnDef start : flat.getColumns()) {
            final List<IOlapBuilderDataColumnDef> chain = new ArrayList<>();
            chain.add(start);
            IOlapBuilderDataColumnDef current = start;
            boolean extended = true;
            while (extended) {
                extended = false;
                IOlapBuilderDataColumnDef next = null;
                for (CdPair<IOlapBuilderDataColumnDef, IOlapBuilderDataColumnDef> pair : relations.getParentChild()) {
                    if (pair.fst == current && !chain.contains(pair.snd)
                        && (next == null || flat.getExistingCountUnique(pair.snd) < flat.getExistingCountUnique(next))) {
                        next = pair.snd;
                    }
                }
                if (next != null) {
                    chain.add(next);
                    current = next;
                    extended = true;
                }
            }
            if (chain.size() > best.size()) {
                best = chain;
            }
        }
        return best;
    }
}
