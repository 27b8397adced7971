package rallemex.iccube.builder2.cruncher;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.type.OlapBuilderInputType;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The analysis of the columns of a table: distinct values, aliases and parent / child relations.
 */
class UxCruncherTest {

    @Test
    void distinctsAliasesAndParentChild() {
        final IOlapBuilderDataColumnDef id = new OlapBuilderDataColumn(OlapBuilderInputType.INTEGER, "INTEGER", "cityId");
        final IOlapBuilderDataColumnDef city = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "STRING", "city");
        final IOlapBuilderDataColumnDef country = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "STRING", "country");
        final UxCruncherFlatReport flat = new UxCruncherFlatReport(List.of(id, city, country));
        final List<List<Object>> rows = List.of(
            List.of(1, "Paris", "France"), List.of(2, "Lyon", "France"), List.of(3, "Rome", "Italy"),
            List.of(1, "Paris", "France"), List.of(4, "Milan", "Italy"), List.of(2, "Lyon", "France"));
        rows.forEach(flat::addRow);

        assertEquals(6, flat.getRowCount());
        assertEquals(4, flat.getExistingCountUnique(city));
        assertEquals(4, flat.getExistingCount(country, "France"));
        assertEquals("France", flat.getTopValues(1, true).get(country)[0]);

        final UxCruncherHierarchicalReport report = UxCruncher.relations(flat, rows);
        assertEquals(List.of(List.of("cityId", "city")), report.getAliasColumn());
        assertEquals(2, report.getParentChild().size());
        report.getParentChild().forEach(pair -> assertEquals(country, pair.fst));
    }
}
