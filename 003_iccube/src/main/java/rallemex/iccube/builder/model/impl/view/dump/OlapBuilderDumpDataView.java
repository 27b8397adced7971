package rallemex.iccube.builder.model.impl.view.dump;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.common.OlapBuilderSingleTableDataView;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;
import java.io.BufferedWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * A view forwarding the rows of the table or view it reads and writing them to a file (columns separated by the column separator).
 */
@XmlRootElement(name = "dumpDataView")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderDumpDataView extends OlapBuilderSingleTableDataView<OlapBuilderDumpDataView> {

    public static final CdProperty FILENAME = new CdReadWriteProperty(OlapBuilderDumpDataView.class, "fileName", CdProperty.Access.FIELD);
    public static final CdProperty COLUMN_SEPARATOR = new CdReadWriteProperty(OlapBuilderDumpDataView.class, "columnSeparator", CdProperty.Access.FIELD);

    @XmlElement(name = "fileName")
    private String fileName;

    @XmlElement(name = "columnSeparator")
    private String columnSeparator;

    public OlapBuilderDumpDataView() {
    }

    @Override
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        final IOlapBuilderTabularDataDef input = input(getInputs());
        if (input == null) {
            return;
        }
        if (fileName == null || fileName.isBlank()) {
            reader.read(input, consumer);
            return;
        }
        final String separator = columnSeparator != null && !columnSeparator.isEmpty() ? columnSeparator : ",";
        try (BufferedWriter writer = Files.newBufferedWriter(Paths.get(fileName), StandardCharsets.UTF_8)) {
            final List<String> header = new ArrayList<>();
            for (IOlapBuilderDataColumnDef column : input.getSelectedColumns()) {
                header.add(column.getName());
            }
            writer.write(String.join(separator, header));
            writer.newLine();
            final Exception[] error = new Exception[1];
            reader.read(input, row -> {
                try {
                    final List<String> values = new ArrayList<>();
                    for (Object value : row) {
                        values.add(value == null ? "" : value.toString());
                    }
                    writer.write(String.join(separator, values));
                    writer.newLine();
                } catch (java.io.IOException ex) {
                    error[0] = ex;
                    return false;
                }
                return consumer.onRow(row);
            });
            if (error[0] != null) {
                throw error[0];
            }
        }
    }
}
