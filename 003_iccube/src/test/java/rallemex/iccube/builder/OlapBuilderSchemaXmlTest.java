package rallemex.iccube.builder;

import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVDataSource;
import rallemex.iccube.builder.datasource.csv.OlapBuilderCSVDataTable;
import rallemex.iccube.builder.datasource.facts.OlapBuilderFacts;
import rallemex.iccube.builder.factory.schema.OlapBuilderSchemaDefFactory;
import rallemex.iccube.builder.model.def.IOlapBuilderBaseFactsDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderDimensionDef;
import rallemex.iccube.builder.model.def.IOlapBuilderMeasureDef;
import rallemex.iccube.builder.model.def.IOlapBuilderPropertyDef;
import rallemex.iccube.builder.model.impl.OlapBuilderAllLevelParsedDefinition;
import rallemex.iccube.builder.model.impl.OlapBuilderCube;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.OlapBuilderDataViewLinks;
import rallemex.iccube.builder.model.impl.OlapBuilderMeasure;
import rallemex.iccube.builder.model.impl.OlapBuilderSchema;
import rallemex.iccube.builder.model.impl.dimension.OlapBuilderMultiLevelDimension;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderHierarchyLevel;
import rallemex.iccube.builder.model.impl.hierarchy.OlapBuilderMultiLevelHierarchy;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.enums.OlapAggregationType;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

/**
 * A schema definition written to XML (as in its factory file) and read back.
 */
class OlapBuilderSchemaXmlTest {

    @Test
    void schemaDefinitionRoundTrip() throws Exception {
        final OlapBuilderSchema schema = new OlapBuilderSchema("Sales", "sales by country", "demo", true, false);
        final OlapBuilderCSVDataSource ds = new OlapBuilderCSVDataSource("files", "/data");
        final OlapBuilderCSVDataTable table = new OlapBuilderCSVDataTable("sales.csv");
        final OlapBuilderDataColumn country = new OlapBuilderDataColumn(OlapBuilderInputType.STRING, "STRING", "country");
        final OlapBuilderDataColumn amount = new OlapBuilderDataColumn(OlapBuilderInputType.DOUBLE, "STRING", "amount");
        table.resetColumns(List.<IOlapBuilderDataColumnDef>of(country, amount));
        ds.addTable(table);
        schema.addDataSource(ds);

        final OlapBuilderMultiLevelDimension dimension = new OlapBuilderMultiLevelDimension();
        dimension.setName("Geography");
        dimension.setDataView(table);
        dimension.addHierarchy(new OlapBuilderMultiLevelHierarchy("Geography", true, OlapBuilderAllLevelParsedDefinition.create("All L", "World"),
            new OlapBuilderHierarchyLevel("Country", null, country, country, new IOlapBuilderPropertyDef[0])));
        schema.addDimension(dimension);

        final OlapBuilderFacts<?> facts = new OlapBuilderFacts<>("Sales", table, List.<IOlapBuilderMeasureDef>of(new OlapBuilderMeasure("Amount", OlapAggregationType.SUM, amount)));
        facts.addLink(dimension, new OlapBuilderDataViewLinks(country, country));
        schema.addCube(new OlapBuilderCube("Sales", facts));
        schema.setScript("CREATE MEMBER [Measures].[Twice] AS [Measures].[Amount] * 2");

        final OlapBuilderSchemaDefFactory factory = new OlapBuilderSchemaDefFactory(schema);
        factory.setRevisionNumber(3);
        final Class<?>[] classes = new OlapBuilderMetaInformationRepository().getPersistentClasses();
        final StringWriter xml = new StringWriter();
        CdXmlUtils.marshall(xml, factory, classes);

        final OlapBuilderSchemaDefFactory read = CdXmlUtils.unmarshall(null, new StringReader(xml.toString()), classes);
        assertEquals(3, read.getRevisionNumber());
        final OlapBuilderSchema copy = read.getSchemaDefinition();
        assertEquals("Sales", read.getSchemaName());
        assertEquals("demo", read.getSchemaGroup());
        assertEquals(true, read.isLoadOnStartup());

        final OlapBuilderCSVDataSource dsCopy = (OlapBuilderCSVDataSource) copy.getDataSource("files");
        assertNotNull(dsCopy);
        assertEquals("/data", dsCopy.getDirectory());
        final OlapBuilderCSVDataTable tableCopy = (OlapBuilderCSVDataTable) dsCopy.getTableByName("sales.csv");
        assertSame(dsCopy, tableCopy.getDataSource());
        assertEquals(OlapBuilderInputType.DOUBLE, tableCopy.getAllColumns().get(1).getType());

        final IOlapBuilderDimensionDef<?> dimCopy = copy.getDimensionByName("Geography");
        assertEquals(dimension.getId(), dimCopy.getId());
        assertEquals(table.getId(), dimCopy.getDataTableId());
        assertEquals("World", dimCopy.getDefaultHierarchy().getAllMemberName());
        assertEquals("country", dimCopy.getDefaultHierarchy().getLevels().get(0).getKeyColumnsRef().get(0).getName());

        final IOlapBuilderBaseFactsDef<?, ?> factsCopy = copy.getCube("Sales").getFacts("Sales");
        assertEquals("Sales", factsCopy.getCubeName());
        assertSame(tableCopy, factsCopy.getDataView());
        assertEquals("Amount", factsCopy.getMeasures().get(0).getName());
        final OlapBuilderFacts<?> builderFacts = (OlapBuilderFacts<?>) factsCopy;
        assertEquals(dimension.getId(), builderFacts.getLinks().get(0).getDimensionId());
        assertEquals("country", builderFacts.getLinks().get(0).getLink().getToColumnsRef().get(0).getName());
        assertEquals("CREATE MEMBER [Measures].[Twice] AS [Measures].[Amount] * 2", copy.getScript().getContent());
    }
}
