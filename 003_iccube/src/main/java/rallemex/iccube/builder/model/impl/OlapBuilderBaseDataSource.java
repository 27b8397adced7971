package rallemex.iccube.builder.model.impl;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.common.xml.CdXmlUtils;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataSource;
import rallemex.iccube.builder.model.def.IOlapBuilderDataTableDef;
import rallemex.iccube.builder.model.impl.reportquery.OlapReportDataSourceMeta;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.ux.meta.datatable.wizard.UxBuilderCreateTypedDataTableWizard;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementRef;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

/**
 * A data source of a schema and its tables (persisted with the schema definition).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseDataSource<DT extends OlapBuilderBaseDataTable> implements IOlapBuilderDataSource<DT> {

    public static final CdProperty NAME = new CdReadWriteProperty(OlapBuilderBaseDataSource.class, "name", CdProperty.Access.FIELD);
    public static final CdProperty DESCRIPTION = new CdReadWriteProperty(OlapBuilderBaseDataSource.class, "description", CdProperty.Access.FIELD);
    public static final CdProperty VISIBILITY = new CdReadWriteProperty(OlapBuilderBaseDataSource.class, "visibility", CdProperty.Access.FIELD);

    @XmlAttribute(name = "name")
    private String name;

    @XmlElement(name = "description")
    private String description;

    @XmlElement(name = "visibility")
    private OlapBuilderDataSourceVisibility visibility;

    @XmlElementRef(type = OlapBuilderBaseDataTable.class)
    private List<OlapBuilderBaseDataTable> tables = new ArrayList<>();

    protected OlapBuilderBaseDataSource() {
    }

    protected OlapBuilderBaseDataSource(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public OlapBuilderDataSourceVisibility getVisibility() {
        return visibility != null ? visibility : OlapBuilderDataSourceVisibility.SCHEMA;
    }

    /**
     * The id of the type, the key of its translation: the simple name of the class.
     */
    @Override
    public String getTypeId() {
        return getClass().getSimpleName();
    }

    @Override
    public @Nullable String getHelpUrl() {
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends IOlapBuilderDataTableDef> List<T> getTables() {
        return (List<T>) new ArrayList<>(tables);
    }

    public void setTables(List<IOlapBuilderDataTableDef> newTables) {
        tables.clear();
        for (IOlapBuilderDataTableDef table : newTables) {
            addTable(table);
        }
    }

    @Override
    public @Nullable IOlapBuilderDataTableDef getTableByName(String name) {
        for (OlapBuilderBaseDataTable table : tables) {
            if (table.getName() != null && table.getName().equals(name)) {
                return table;
            }
        }
        return null;
    }

    public void addTable(IOlapBuilderDataTableDef table) {
        table.setDataSource(this);
        tables.add((OlapBuilderBaseDataTable) table);
    }

    public boolean removeTable(IOlapBuilderDataTableDef table) {
        return tables.remove(table);
    }

    @Override
    public void removeAllTable() {
        tables.clear();
    }

    @Override
    public void moveAllTablesTo(IOlapBuilderDataSource target) {
        final OlapBuilderBaseDataSource<?> to = (OlapBuilderBaseDataSource<?>) target;
        for (OlapBuilderBaseDataTable table : tables) {
            to.addTable(table);
        }
        tables.clear();
    }

    /**
     * Whether the tables of the source can be listed (discovered).
     */
    public boolean isDiscoverTablesSupported() {
        return false;
    }

    /**
     * The names of the tables of the source; filterTables (when not blank) keeps the names
     * containing it (case insensitive).
     */
    public List<String> discoverAllTablesNames(IOlapBuilderConnection connection, boolean filterSystemTables, @Nullable String filterTables) {
        return new ArrayList<>();
    }

    protected static boolean acceptTableName(String name, @Nullable String filterTables) {
        return filterTables == null || filterTables.isBlank() || name.toLowerCase().contains(filterTables.trim().toLowerCase());
    }

    @Override
    public abstract OlapBuilderBaseDataTable createEmptyDiscoverTable(String tableName);

    /**
     * The create table wizard: the tables discovered in the source (when supported) or a new table
     * of one of the types the source creates.
     */
    @Override
    public UxBuilderCreateTypedDataTableWizard setupCreateDataTableWizard() {
        return new UxBuilderCreateTypedDataTableWizard(this, isDiscoverTablesSupported(), getCreateTableTypes());
    }

    /**
     * The types of the tables the create table wizard creates (besides discovered ones).
     */
    protected List<Class<? extends OlapBuilderBaseDataTable>> getCreateTableTypes() {
        return new ArrayList<>();
    }

    @Override
    public boolean refreshCachedEntities(IOlapBuilderConnection connection) {
        return false;
    }

    public OlapReportDataSourceMeta getReportDataSourceMeta() {
        return new OlapReportDataSourceMeta(getTypeId());
    }

    /**
     * A copy (through its XML form) of this data source keeping only the given tables.
     */
    @Override
    public IOlapBuilderDataSource cloneForDimensionBrowsing(Set<IOlapBuilderDataTableDef> keptTables) {
        try {
            final Set<Class<?>> classes = new LinkedHashSet<>();
            classes.add(getClass());
            for (OlapBuilderBaseDataTable table : tables) {
                classes.add(table.getClass());
            }
            final JAXBContext jaxb = CdXmlUtils.getContext(classes.toArray(new Class<?>[0]));
            final StringWriter xml = new StringWriter();
            jaxb.createMarshaller().marshal(new jakarta.xml.bind.JAXBElement<>(new javax.xml.namespace.QName("dataSource"), (Class) getClass(), this), xml);
            final Unmarshaller unmarshaller = jaxb.createUnmarshaller();
            final OlapBuilderBaseDataSource<?> copy = (OlapBuilderBaseDataSource<?>) unmarshaller.unmarshal(new javax.xml.transform.stream.StreamSource(new StringReader(xml.toString())), getClass()).getValue();
            final List<IOlapBuilderDataTableDef> copied = new ArrayList<>();
            for (Object table : copy.tables) {
                for (IOlapBuilderDataTableDef kept : keptTables) {
                    if (kept.getId().equals(((OlapBuilderBaseDataTable) table).getId())) {
                        copied.add((OlapBuilderBaseDataTable) table);
                    }
                }
            }
            copy.setTables(copied);
            return copy;
        } catch (JAXBException ex) {
            throw new IllegalStateException("could not copy the data source [" + name + "]", ex);
        }
    }

    /**
     * Gives the tables read from the XML their data source.
     */
    @SuppressWarnings("unused")
    private void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
        for (OlapBuilderBaseDataTable table : tables) {
            table.setDataSource(this);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
