package rallemex.iccube.builder.datasource.file;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.Nullable;

/**
 * A table read from a text file: one row per line, the values separated by the column separator
 * (quotes around the values removed when asked).
 */
@XmlRootElement(name = "fileLineDataTable")
@XmlAccessorType(XmlAccessType.FIELD)
public class OlapBuilderFileLineDataTable extends OlapBuilderBaseFileDataTable {

    public static final CdProperty REMOVE_QUOTES = new CdReadWriteProperty(OlapBuilderFileLineDataTable.class, "removeQuotes", CdProperty.Access.FIELD);

    @XmlElement(name = "removeQuotes")
    private boolean removeQuotes;

    public OlapBuilderFileLineDataTable() {
    }

    public OlapBuilderFileLineDataTable(String name) {
        super(name);
    }

    @Override
    @Nullable
    protected Object convert(IOlapBuilderDataColumnDef column, @Nullable String text) {
        if (removeQuotes && text != null) {
            final String trimmed = text.trim();
            if (trimmed.length() >= 2 && trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
                return super.convert(column, trimmed.substring(1, trimmed.length() - 1).replace("\"\"", "\""));
            }
        }
        return super.convert(column, text);
    }
}
