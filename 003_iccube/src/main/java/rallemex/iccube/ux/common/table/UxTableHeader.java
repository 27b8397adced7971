/*
 * Describes one table column by name, caption, optional field meta and optional property pairs.
 * One constructor derives all of these from a builder data column; the others take them directly
 * and leave the properties null.
 */
package rallemex.iccube.ux.common.table;

import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.type.OlapBuilderColumnDecorationType;
import rallemex.iccube.ux.UxSerializable;
import rallemex.iccube.ux.common.field.UxFieldMeta;
import rallemex.iccube.ux.processor.UxBabylonService;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class UxTableHeader implements UxSerializable {

    private final String              name;
    private final String              caption;
    @Nullable
    private final UxFieldMeta         meta;
    @Nullable
    private final List<String[]>      properties;

    /**
     * The column name serves as both name and caption, and meta is null. Four pairs of translated
     * label and value are added: type name, table type, "true" or "false" for an ARRAY decoration,
     * and the null-object string.
     */
    public UxTableHeader(UxBabylonService babylon, IOlapBuilderDataColumnDef column) {
        this.name = column.getName();
        this.caption = column.getName();
        this.meta = null;
        this.properties = new ArrayList<>();
        this.properties.add(new String[] { babylon.translate("type"), column.getType().name() });
        this.properties.add(new String[] { babylon.translate("tableType"), column.getTableType() });
        this.properties.add(new String[] { babylon.translate("isArray"), String.valueOf(column.getDecorationType() == OlapBuilderColumnDecorationType.ARRAY) });
        this.properties.add(new String[] { babylon.translate("nullObjectAsString"), column.getNullObjectAsString()});
    }

    public UxTableHeader(String name, String caption) {
        this(name, caption, null);
    }

    /**
     * Properties stay null on this path; only the column-based constructor fills them.
     */
    public UxTableHeader(String name, String caption, @Nullable UxFieldMeta meta) {
        this.name = name;
        this.caption = caption;
        this.meta = meta;
        this.properties = null;
    }

    /**
     * UxTable.asFileWrapper translates this name, not the caption, for the CSV header line.
     */
    public String getName() {
        return this.name;
    }

}
