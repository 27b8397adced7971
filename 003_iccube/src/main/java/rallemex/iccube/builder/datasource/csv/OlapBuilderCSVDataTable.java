package rallemex.iccube.builder.datasource.csv;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.utils.CdLineReader;
import rallemex.iccube.builder.datasource.file.OlapBuilderBaseFileDataTable;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.IOException;

/**
 * A table read from a CSV file of the directory of its data source: the first record gives the
 * column names.
 */
@XmlRootElement(name = "csvDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderCSVDataTable extends OlapBuilderBaseFileDataTable {

    public static final CdProperty SEPARATOR = new CdReadWriteProperty(OlapBuilderCSVDataTable.class, "separator", CdProperty.Access.FIELD);
    public static final CdProperty QUOTE_CHAR = new CdReadWriteProperty(OlapBuilderCSVDataTable.class, "quoteChar", CdProperty.Access.FIELD);
    public static final CdProperty ESCAPE = new CdReadWriteProperty(OlapBuilderCSVDataTable.class, "escape", CdProperty.Access.FIELD);
    public static final CdProperty STRICT_QUOTES = new CdReadWriteProperty(OlapBuilderCSVDataTable.class, "strictQuotes", CdProperty.Access.FIELD);
    public static final CdProperty IGNORE_LEADING_WHITESPACE = new CdReadWriteProperty(OlapBuilderCSVDataTable.class, "ignoreLeadingWhiteSpace", CdProperty.Access.FIELD);
    public static final CdProperty PARTITIONING_STRATEGY = new CdReadWriteProperty(OlapBuilderCSVDataTable.class, "partitioningStrategy", CdProperty.Access.FIELD);

    @XmlElement(name = "separator")
    private String separator = ",";

    @XmlElement(name = "quoteChar")
    private String quoteChar = "\"";

    @XmlElement(name = "escape")
    private String escape = "\\";

    @XmlElement(name = "strictQuotes")
    private boolean strictQuotes;

    @XmlElement(name = "ignoreLeadingWhiteSpace")
    private boolean ignoreLeadingWhiteSpace = true;

    @XmlElement(name = "partitioningStrategy")
    private String partitioningStrategy;

    public OlapBuilderCSVDataTable() {
    }

    public OlapBuilderCSVDataTable(String name) {
        super(name);
    }

    public void setSeparator(String separator) {
        this.separator = separator;
    }

    private static char character(String value, char defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        return "\\t".equals(value) ? '\t' : value.charAt(0);
    }

    @Override
    protected RecordReader createRecordReader(CdLineReader reader) {
        final OlapBuilderCSVReader csv = new OlapBuilderCSVReader(reader, character(separator, ','), character(quoteChar, '"'),
            character(escape, '\0'), strictQuotes, ignoreLeadingWhiteSpace);
        return new RecordReader() {
            @Override
            public String[] next() throws IOException {
                return csv.readNext();
            }

            @Override
            public void close() throws IOException {
                csv.close();
            }
        };
    }
}
