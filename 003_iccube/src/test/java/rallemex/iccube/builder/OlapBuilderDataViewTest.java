package rallemex.iccube.builder;

import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryDataSource;
import rallemex.iccube.builder.datasource.memory.OlapBuilderInMemoryLineDataTable;
import rallemex.iccube.builder.errors.OlapBuilderErrorException;
import rallemex.iccube.builder.errors.OlapBuilderErrorManager;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderBaseDataView;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderSingleTableDataView;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderTwoTableDataView;
import rallemex.iccube.builder.model.impl.view.groupby.OlapBuilderGroupByDataView;
import rallemex.iccube.builder.model.impl.view.join.OlapBuilderJoinDataView;
import rallemex.iccube.builder.model.impl.view.join.OlapBuilderJoinType;
import rallemex.iccube.builder.model.impl.view.parentchildsort.sort.OlapBuilderParentChildSortDataView;
import rallemex.iccube.builder.model.impl.view.sort.OlapBuilderSortDataView;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderViewCycleDetector;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The views computing rows from other tables: join (inner / left outer), group by, and the
 * detection of a view reading itself.
 */
class OlapBuilderDataViewTest {

    private static List<List<Object>> rows(OlapBuilderSchema schema, OlapBuilderBaseDataView<?> view) throws Exception {
        OlapBuilderSchemaMain.solveViewsColumnsBestEffortUI(false, schema, view);
        final List<List<Object>> rows = new ArrayList<>();
        view.readRows(OlapBuilderDataViewTest::readTable, rows::add);
        return rows;
    }

    private static void readTable(IOlapBuilderTabularDataDef data, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        if (data instanceof OlapBuilderBaseDataView<?> view) {
            view.readRows(OlapBuilderDataViewTest::readTable, consumer);
        } else {
            ((OlapBuilderInMemoryLineDataTable) data).readRows(null, null, -1, consumer);
        }
    }

    @Test
    void joinGroupByAndCycles() throws Exception {
        final OlapBuilderSchema schema = new OlapBuilderSchema("s", "s", "s");
        final OlapBuilderInMemoryDataSource ds = new OlapBuilderInMemoryDataSource("mem");
        schema.addDataSource(ds);
        final OlapBuilderInMemoryLineDataTable sales = OlapBuilderInMemoryLineDataTable.__create(ds, "sales", "city,amount\nParis,1\nRome,2\nParis,4\nOslo,8", ",");
        final OlapBuilderInMemoryLineDataTable cities = OlapBuilderInMemoryLineDataTable.__create(ds, "cities", "city,country\nParis,France\nRome,Italy", ",");

        final OlapBuilderJoinDataView join = new OlapBuilderJoinDataView();
        join.setName("join");
        OlapBuilderTwoTableDataView.TABLE_LEFT_ID.set(join, sales.getId());
        OlapBuilderTwoTableDataView.TABLE_RIGHT_ID.set(join, cities.getId());
        OlapBuilderJoinDataView.LEFT_JOIN_COLUMNS_REFS.set(join, List.of(new OlapBuilderDataColumnRef("city")));
        OlapBuilderJoinDataView.RIGHT_JOIN_COLUMNS_REFS.set(join, List.of(new OlapBuilderDataColumnRef("city")));
        schema.addDataView(join);
        assertEquals(List.of(List.of("Paris", "1", "France"), List.of("Rome", "2", "Italy"), List.of("Paris", "4", "France")), rows(schema, join));
        assertEquals(List.of("city", "amount", "country"), join.getAllColumns().stream().map(IOlapBuilderDataColumnDef::getName).toList());

        OlapBuilderJoinDataView.JOIN_TYPE.set(join, OlapBuilderJoinType.LEFT_OUTER);
        final List<List<Object>> outer = rows(schema, join);
        assertEquals(4, outer.size());
        assertEquals(Arrays.asList("Oslo", "8", null), outer.get(3));

        final OlapBuilderGroupByDataView groupBy = new OlapBuilderGroupByDataView();
        groupBy.setName("byCountry");
        OlapBuilderSingleTableDataView.TABULAR_DATA.set(groupBy, join.getId());
        OlapBuilderGroupByDataView.GROUP_BY.set(groupBy, List.of(new OlapBuilderDataColumnRef("country")));
        OlapBuilderGroupByDataView.SUM.set(groupBy, List.of(new OlapBuilderDataColumnRef("amount"), new OlapBuilderDataColumnRef("amount")));
        OlapBuilderGroupByDataView.AGGREGATEFUNCTION.set(groupBy, List.of("SUM", "COUNT"));
        schema.addDataView(groupBy);
        assertEquals(List.of(Arrays.asList("France", 5.0, 2L), Arrays.asList("Italy", 2.0, 1L), Arrays.asList(null, 8.0, 1L)), rows(schema, groupBy));

        final OlapBuilderSortDataView self = new OlapBuilderSortDataView();
        self.setName("self");
        OlapBuilderSingleTableDataView.TABULAR_DATA.set(self, self.getId());
        schema.addDataView(self);
        assertThrows(OlapBuilderErrorException.class, () -> self.solveReferences(OlapBuilderSchemaMain.createReferenceSolver(new OlapBuilderErrorManager(false), schema), new OlapBuilderViewCycleDetector()));
    }

    @Test
    void parentChildSortKeepsTheRowsOfACycle() throws Exception {
        final OlapBuilderSchema schema = new OlapBuilderSchema("s", "s", "s");
        final OlapBuilderInMemoryDataSource ds = new OlapBuilderInMemoryDataSource("mem");
        schema.addDataSource(ds);
        final OlapBuilderInMemoryLineDataTable staff = OlapBuilderInMemoryLineDataTable.__create(ds, "staff", "id,parent\n1,\n2,3\n3,2", ",");
        final OlapBuilderParentChildSortDataView sort = new OlapBuilderParentChildSortDataView();
        sort.setName("sorted");
        OlapBuilderSingleTableDataView.TABULAR_DATA.set(sort, staff.getId());
        OlapBuilderParentChildSortDataView.CHILD_COL_REF.set(sort, new OlapBuilderDataColumnRef("id"));
        OlapBuilderParentChildSortDataView.PARENT_COL_REF.set(sort, new OlapBuilderDataColumnRef("parent"));
        schema.addDataView(sort);
        assertEquals(3, rows(schema, sort).size());
    }
}
