package rallemex.iccube.builder.model.impl.view.parentchildsort.sort;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderSingleTableDataView;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A view ordering the rows of a parent-child table so that a parent always comes before its children (rows whose parent is the missing parent id, or unknown, are the roots).
 */
@XmlRootElement(name = "parentChildSortDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderParentChildSortDataView extends OlapBuilderSingleTableDataView<OlapBuilderParentChildSortDataView> {

    public static final CdProperty CHILD_COL_REF = new CdReadWriteProperty(OlapBuilderParentChildSortDataView.class, "childColumn", CdProperty.Access.FIELD);
    public static final CdProperty PARENT_COL_REF = new CdReadWriteProperty(OlapBuilderParentChildSortDataView.class, "parentColumn", CdProperty.Access.FIELD);
    public static final CdProperty ORDER_KIND = new CdReadWriteProperty(OlapBuilderParentChildSortDataView.class, "descending", CdProperty.Access.FIELD);
    public static final CdProperty MISSING_PARENT_ID = new CdReadWriteProperty(OlapBuilderParentChildSortDataView.class, "missingParentId", CdProperty.Access.FIELD);

    @XmlElement(name = "childColumn")
    private OlapBuilderDataColumnRef childColumn;

    @XmlElement(name = "parentColumn")
    private OlapBuilderDataColumnRef parentColumn;

    @XmlElement(name = "orderKind")
    private boolean descending;

    @XmlElement(name = "missingParentId")
    private String missingParentId;

    public OlapBuilderParentChildSortDataView() {
    }

    @Override
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final IOlapBuilderTabularDataDef input = input(getInputs());
        if (input == null || childColumn == null || parentColumn == null) {
            return;
        }
        final int child = position(input, childColumn.getName());
        final int parent = position(input, parentColumn.getName());
        final List<List<Object>> rows = new ArrayList<>();
        reader.read(input, row -> rows.add(row));
        final Map<Object, List<List<Object>>> children = new LinkedHashMap<>();
        final java.util.Set<Object> ids = new java.util.HashSet<>();
        for (List<Object> row : rows) {
            ids.add(row.get(child));
        }
        final List<List<Object>> roots = new ArrayList<>();
        for (List<Object> row : rows) {
            final Object parentId = row.get(parent);
            if (parentId == null || Objects.equals(Objects.toString(parentId), missingParentId) || !ids.contains(parentId)) {
                roots.add(row);
            } else {
                children.computeIfAbsent(parentId, k -> new ArrayList<>()).add(row);
            }
        }
        final java.util.Deque<List<Object>> pending = new java.util.ArrayDeque<>();
        final List<List<Object>> start = new ArrayList<>(roots);
        if (descending) {
            java.util.Collections.reverse(start);
        }
        pending.addAll(start);
        while (!pending.isEmpty() || !children.isEmpty()) {
            if (pending.isEmpty()) {
                final List<List<Object>> rest = new ArrayList<>(children.remove(children.keySet().iterator().next()));
                if (descending) {
                    java.util.Collections.reverse(rest);
                }
                pending.addAll(rest);
            }
            final List<Object> row = pending.poll();
            if (!consumer.onRow(row)) {
                return;
            }
            final List<List<Object>> next = children.remove(row.get(child));
            if (next != null) {
                final List<List<Object>> ordered = new ArrayList<>(next);
                if (descending) {
                    java.util.Collections.reverse(ordered);
                }
                pending.addAll(ordered);
            }
        }
    }
}
