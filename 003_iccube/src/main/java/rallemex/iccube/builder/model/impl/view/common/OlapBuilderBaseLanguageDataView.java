package rallemex.iccube.builder.model.impl.view.common;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.executor.common.OlapBuilderSchedulingPolicy;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.def.IOlapBuilderTabularDataDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumnRef;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.model.impl.view.java.OlapBuilderJavaViewApi;
import rallemex.iccube.builder.model.impl.view.java.OlapBuilderJavaViewRunner;
import rallemex.iccube.builder.model.impl.view.javascript.OlapBuilderViewForwardedColumnType;
import rallemex.iccube.builder.type.OlapBuilderInputType;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * A view whose rows are computed by Java code from a main table or view: the forwarded columns of
 * the main input plus the columns the code defines (columnDefs, "name:TYPE" per line).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseLanguageDataView<DV extends OlapBuilderBaseLanguageDataView> extends OlapBuilderMultiTableDataView<DV> {

    public static final CdProperty TABULAR_DATA = new CdReadWriteProperty(OlapBuilderBaseLanguageDataView.class, "mainTabularDataId", CdProperty.Access.FIELD);
    public static final CdProperty SCHEDULING_POLICY = new CdReadWriteProperty(OlapBuilderBaseLanguageDataView.class, "schedulingPolicy", CdProperty.Access.FIELD);
    public static final CdProperty FORWARD_COLUMN_TYPE = new CdReadWriteProperty(OlapBuilderBaseLanguageDataView.class, "forwardColumnType", CdProperty.Access.FIELD);
    public static final CdProperty FORWARD_COLUMN_REFS = new CdReadWriteProperty(OlapBuilderBaseLanguageDataView.class, "forwardColumns", CdProperty.Access.FIELD);
    public static final CdProperty COLUMN_DEFS = new CdReadWriteProperty(OlapBuilderBaseLanguageDataView.class, "columnDefs", CdProperty.Access.FIELD);

    @XmlElement(name = "mainTabularDataId")
    private String mainTabularDataId;

    @XmlElement(name = "schedulingPolicy")
    private OlapBuilderSchedulingPolicy schedulingPolicy;

    @XmlElement(name = "forwardColumnType")
    private OlapBuilderViewForwardedColumnType forwardColumnType;

    @XmlElement(name = "forwardColumn")
    private List<OlapBuilderDataColumnRef> forwardColumns = new ArrayList<>();

    @XmlElement(name = "columnDefs")
    private String columnDefs;

    @XmlTransient
    private OlapBuilderJavaViewApi.Code compiled;

    @XmlTransient
    private String compiledCode;

    protected OlapBuilderBaseLanguageDataView() {
    }

    public String getMainTabularDataId() {
        return mainTabularDataId;
    }

    /**
     * The main table or view (the columns are completed from it).
     */
    public String getTabularDataId() {
        return mainTabularDataId;
    }

    public OlapBuilderSchedulingPolicy getSchedulingPolicy() {
        return schedulingPolicy;
    }

    @Override
    public List<String> getInternalTabularDataIds() {
        final List<String> ids = new ArrayList<>();
        if (mainTabularDataId != null) {
            ids.add(mainTabularDataId);
        }
        for (String id : super.getInternalTabularDataIds()) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Override
    protected void replaceInternalId(String fromId, String toId) {
        if (Objects.equals(mainTabularDataId, fromId)) {
            mainTabularDataId = toId;
        }
        super.replaceInternalId(fromId, toId);
    }

    @Override
    protected List<OlapBuilderDataColumn> computeColumns(List<IOlapBuilderTabularDataDef> inputs) {
        final List<OlapBuilderDataColumn> columns = new ArrayList<>();
        if (!inputs.isEmpty()) {
            for (IOlapBuilderDataColumnDef column : inputs.get(0).getSelectedColumns()) {
                if (forwardColumnType == OlapBuilderViewForwardedColumnType.ALL || forwardColumns.contains(new OlapBuilderDataColumnRef(column.getName()))) {
                    columns.add(copyColumn(column));
                }
            }
        }
        if (columnDefs != null) {
            for (String line : columnDefs.split("[\\r\\n,;]+")) {
                final String def = line.trim();
                if (def.isEmpty()) {
                    continue;
                }
                final int sep = def.lastIndexOf(':');
                final String name = sep > 0 ? def.substring(0, sep).trim() : def;
                final OlapBuilderInputType type = sep > 0 ? OlapBuilderInputType.valueOf(def.substring(sep + 1).trim().toUpperCase(Locale.ENGLISH)) : OlapBuilderInputType.STRING;
                columns.add(newColumn(type, name));
            }
        }
        return columns;
    }

    /**
     * The Java code of the view: the body run for each row of the main table (see OlapBuilderJavaViewApi).
     */
    public abstract String getJavaCode();

    /**
     * The import statements of the code (none by default).
     */
    @Nullable
    public String getImportString() {
        return null;
    }

    /**
     * The compiled code, compiled again when the code changed.
     */
    public OlapBuilderJavaViewApi.Code getOrCreateCode() {
        final String code = getImportString() + "\n" + getJavaCode();
        if (!code.equals(compiledCode)) {
            compiled = OlapBuilderJavaViewRunner.compile(getName(), getImportString(), getJavaCode());
            compiledCode = code;
        }
        return compiled;
    }

    @Override
    public void readRows(TabularRowsReader reader, OlapBuilderBaseDataTable.RowConsumer consumer) throws Exception {
        OlapBuilderJavaViewRunner.readRows(this, getOrCreateCode(), reader, consumer);
    }
}
