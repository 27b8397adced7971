package rallemex.iccube.builder.model.impl.view.join;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderTwoTableDataView;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A view joining the rows of two tables or views on their join columns (inner or left outer join).
 */
@XmlRootElement(name = "joinDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderJoinDataView extends OlapBuilderTwoTableDataView<OlapBuilderJoinDataView> {

    public static final CdProperty JOIN_TYPE = new CdReadWriteProperty(OlapBuilderJoinDataView.class, "joinType", CdProperty.Access.FIELD);
    public static final CdProperty LEFT_JOIN_COLUMNS_REFS = new CdReadWriteProperty(OlapBuilderJoinDataView.class, "leftJoinColumns", CdProperty.Access.FIELD);
    public static final CdProperty RIGHT_JOIN_COLUMNS_REFS = new CdReadWriteProperty(OlapBuilderJoinDataView.class, "rightJoinColumns", CdProperty.Access.FIELD);
    public static final CdProperty RIGHT_TABLE_AS_ARRAY = new CdReadWriteProperty(OlapBuilderJoinDataView.class, "rightTableAsArray", CdProperty.Access.FIELD);
    public static final CdProperty INCLUDED_RIGHT_COLUMNS = new CdReadWriteProperty(OlapBuilderJoinDataView.class, "includedRightColumns", CdProperty.Access.FIELD);
    public static final CdProperty IGNORE_LEFT_COLUMNS = new CdReadWriteProperty(OlapBuilderJoinDataView.class, "ignoreLeftColumns", CdProperty.Access.FIELD);
    public static final CdProperty IGNORE_RIGHT_COLUMNS = new CdReadWriteProperty(OlapBuilderJoinDataView.class, "ignoreRightColumns", CdProperty.Access.FIELD);

    @XmlElement(name = "joinType")
    private OlapBuilderJoinType joinType;

    @XmlElement(name = "leftJoinColumn")
    private List<OlapBuilderDataColumnRef> leftJoinColumns = new ArrayList<>();

    @XmlElement(name = "rightJoinColumn")
    private List<OlapBuilderDataColumnRef> rightJoinColumns = new ArrayList<>();

    @XmlElement(name = "rightTableAsArray")
    private boolean rightTableAsArray;

    @XmlElement(name = "includedRightColumn")
    private List<OlapBuilderDataColumnRef> includedRightColumns = new ArrayList<>();

    @XmlElement(name = "ignoreLeftColumn")
    private List<OlapBuilderDataColumnRef> ignoreLeftColumns = new ArrayList<>();

    @XmlElement(name = "ignoreRightColumn")
    private List<OlapBuilderDataColumnRef> ignoreRightColumns = new ArrayList<>();

    public OlapBuilderJoinDataView() {
    }

    public OlapBuilderJoinType getJoinType() {
        return joinType != null ? joinType : OlapBuilderJoinType.INNER;
    }

    private boolean keptLeft(IOlapBuilderDataColumnDef column) {
        return !ignoreLeftColumns.contains(new OlapBuilderDataColumnRef(column.getName()));
    }

    private boolean keptRight(IOlapBuilderDataColumnDef column) {
        final OlapBuilderDataColumnRef ref = new OlapBuilderDataColumnRef(column.getName());
        return !ignoreRightColumns.contains(ref) && !rightJoinColumns.contains(ref) && (includedRightColumns.isEmpty() || includedRightColumns.contains(ref));
    }

    @Override
    protected List<OlapBuilderDataColumn> computeColumns(List<IOlapBuilderTabularDataDef> inputs) {
        final List<OlapBuilderDataColumn> result = new ArrayList<>();
        if (inputs.size() < 2) {
            return result;
        }
        for (IOlapBuilderDataColumnDef column : inputs.get(0).getSelectedColumns()) {
            if (keptLeft(column)) {
                result.add(copyColumn(column));
            }
        }
        for (IOlapBuilderDataColumnDef column : inputs.get(1).getSelectedColumns()) {
            if (keptRight(column)) {
                result.add(copyColumn(column));
            }
        }
        return result;
    }

    /**
     * The right rows are read first (kept in memory by join key), then the left rows are joined.
     */
    @Override
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final List<IOlapBuilderTabularDataDef> inputs = getInputs();
        if (inputs.size() < 2) {
            return;
        }
        final IOlapBuilderTabularDataDef left = inputs.get(0);
        final IOlapBuilderTabularDataDef right = inputs.get(1);
        final int[] leftKeys = leftJoinColumns.stream().mapToInt(ref -> position(left, ref.getName())).toArray();
        final int[] rightKeys = rightJoinColumns.stream().mapToInt(ref -> position(right, ref.getName())).toArray();
        final List<IOlapBuilderDataColumnDef> leftColumns = left.getSelectedColumns();
        final List<IOlapBuilderDataColumnDef> rightColumns = right.getSelectedColumns();
        final Map<List<Object>, List<List<Object>>> rightRows = new HashMap<>();
        reader.read(right, row -> {
            rightRows.computeIfAbsent(key(row, rightKeys), k -> new ArrayList<>()).add(row);
            return true;
        });
        final boolean outer = getJoinType() == OlapBuilderJoinType.LEFT_OUTER;
        reader.read(left, row -> {
            final List<List<Object>> matches = rightRows.get(key(row, leftKeys));
            if (matches == null) {
                return !outer || consumer.onRow(join(row, null, leftColumns, rightColumns));
            }
            for (List<Object> match : matches) {
                if (!consumer.onRow(join(row, match, leftColumns, rightColumns))) {
                    return false;
                }
            }
            return true;
        });
    }

    private static List<Object> key(List<Object> row, int[] positions) {
        final List<Object> key = new ArrayList<>(positions.length);
        for (int pos : positions) {
            key.add(pos >= 0 ? row.get(pos) : null);
        }
        return key;
    }

    private List<Object> join(List<Object> leftRow, List<Object> rightRow, List<IOlapBuilderDataColumnDef> leftColumns, List<IOlapBuilderDataColumnDef> rightColumns) {
        final List<Object> row = new ArrayList<>();
        for (int ii = 0; ii < leftColumns.size(); ii++) {
            if (keptLeft(leftColumns.get(ii))) {
                row.add(leftRow.get(ii));
            }
        }
        for (int ii = 0; ii < rightColumns.size(); ii++) {
            if (keptRight(rightColumns.get(ii))) {
                row.add(rightRow != null ? rightRow.get(ii) : null);
            }
        }
        return row;
    }
}
