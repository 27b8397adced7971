package rallemex.iccube.builder.datasource.file.json;

import rallemex.common.property.CdProperty;
import rallemex.common.property.CdReadWriteProperty;
import rallemex.iccube.builder.model.def.IOlapBuilderConnection;
import rallemex.iccube.builder.model.def.IOlapBuilderDataColumnDef;
import rallemex.iccube.builder.model.impl.OlapBuilderDataColumn;
import rallemex.iccube.builder.model.impl.table.OlapBuilderBaseDataTable;
import rallemex.iccube.builder.type.OlapBuilderInputType;
import rallemex.iccube.olap.component.context.OlapRuntimeContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.Nullable;

/**
 * A table read from JSON documents: the rows are the objects of the array found at the JSON root
 * path (dot separated; the document itself when blank), the columns their fields (from the
 * prototype object when given, else from the first rows).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class OlapBuilderBaseJsonDataTable extends OlapBuilderBaseDataTable<OlapBuilderJsonDataSource> {

    public static final CdProperty JSON_ROOT = new CdReadWriteProperty(OlapBuilderBaseJsonDataTable.class, "jsonRoot", CdProperty.Access.FIELD);
    public static final CdProperty ERROR_MATCHER = new CdReadWriteProperty(OlapBuilderBaseJsonDataTable.class, "errorMatcher", CdProperty.Access.FIELD);
    public static final CdProperty ENCODING = new CdReadWriteProperty(OlapBuilderBaseJsonDataTable.class, "encoding", CdProperty.Access.FIELD);
    public static final CdProperty COLUMN_DISCOVER_ROWS_LIMIT = new CdReadWriteProperty(OlapBuilderBaseJsonDataTable.class, "columnDiscoverRowsLimit", CdProperty.Access.FIELD);
    public static final CdProperty PROTOTYPE = new CdReadWriteProperty(OlapBuilderBaseJsonDataTable.class, "prototype", CdProperty.Access.FIELD);
    public static final CdProperty URL_PATH = new CdReadWriteProperty(OlapBuilderBaseJsonDataTable.class, "urlPath", CdProperty.Access.FIELD);

    protected static final String FILE_NAME_COLUMN = "fileName";

    @XmlElement(name = "jsonRoot")
    private String jsonRoot;

    @XmlElement(name = "errorMatcher")
    private String errorMatcher;

    @XmlElement(name = "encoding")
    private String encoding;

    @XmlElement(name = "columnDiscoverRowsLimit")
    private Integer columnDiscoverRowsLimit;

    @XmlElement(name = "prototype")
    private String prototype;

    @XmlElement(name = "urlPath")
    private String urlPath;

    protected OlapBuilderBaseJsonDataTable() {
    }

    protected OlapBuilderBaseJsonDataTable(String name) {
        super(name);
    }

    @Nullable
    protected String getUrlPath() {
        return urlPath;
    }

    /**
     * A JSON document of the table and its name.
     */
    public record JsonDocument(String name, InputStream in) {
    }

    protected abstract List<JsonDocument> openDocuments(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException;

    protected boolean isAddDocumentName() {
        return false;
    }

    private Charset charset() {
        return encoding == null || encoding.isBlank() ? StandardCharsets.UTF_8 : Charset.forName(encoding.trim());
    }

    /**
     * The rows (objects) of the document.
     */
    private List<JsonObject> rows(JsonDocument document) throws IOException {
        final String text;
        try (InputStream in = document.in()) {
            text = new String(in.readAllBytes(), charset());
        }
        if (errorMatcher != null && !errorMatcher.isBlank() && Pattern.compile(errorMatcher).matcher(text).find()) {
            throw new IOException("the document [" + document.name() + "] is an error : " + (text.length() > 200 ? text.substring(0, 200) + "..." : text));
        }
        JsonElement element = JsonParser.parseString(text);
        if (jsonRoot != null && !jsonRoot.isBlank()) {
            for (String part : jsonRoot.trim().split("\\.")) {
                element = element != null && element.isJsonObject() ? element.getAsJsonObject().get(part) : null;
            }
        }
        final List<JsonObject> rows = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (item.isJsonObject()) {
                    rows.add(item.getAsJsonObject());
                }
            }
        } else if (element != null && element.isJsonObject()) {
            rows.add(element.getAsJsonObject());
        }
        return rows;
    }

    private static OlapBuilderInputType typeOf(JsonElement value) {
        if (value != null && value.isJsonPrimitive()) {
            final JsonPrimitive primitive = value.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return OlapBuilderInputType.BOOLEAN;
            }
            if (primitive.isNumber()) {
                return OlapBuilderInputType.DOUBLE;
            }
        }
        return OlapBuilderInputType.STRING;
    }

    @Override
    protected List<IOlapBuilderDataColumnDef> doDiscoverAllColumns(OlapRuntimeContext context, IOlapBuilderConnection connection) throws IOException {
        final Map<String, OlapBuilderInputType> fields = new LinkedHashMap<>();
        if (prototype != null && !prototype.isBlank()) {
            for (Map.Entry<String, JsonElement> field : JsonParser.parseString(prototype).getAsJsonObject().entrySet()) {
                fields.put(field.getKey(), typeOf(field.getValue()));
            }
        } else {
            final int limit = columnDiscoverRowsLimit != null && columnDiscoverRowsLimit > 0 ? columnDiscoverRowsLimit : 100;
            int count = 0;
            for (JsonDocument document : openDocuments(context, connection)) {
                for (JsonObject row : rows(document)) {
                    if (count++ >= limit) {
                        break;
                    }
                    for (Map.Entry<String, JsonElement> field : row.entrySet()) {
                        fields.putIfAbsent(field.getKey(), typeOf(field.getValue()));
                    }
                }
            }
        }
        final List<IOlapBuilderDataColumnDef> columns = new ArrayList<>();
        if (isAddDocumentName()) {
            columns.add(new OlapBuilderDataColumn(OlapBuilderInputType.STRING, OlapBuilderInputType.STRING.name(), FILE_NAME_COLUMN));
        }
        for (Map.Entry<String, OlapBuilderInputType> field : fields.entrySet()) {
            columns.add(new OlapBuilderDataColumn(field.getValue(), field.getValue().name(), field.getKey()));
        }
        return columns;
    }

    @Override
    public void readRows(OlapRuntimeContext context, IOlapBuilderConnection connection, int limit, RowConsumer consumer) throws IOException {
        final List<IOlapBuilderDataColumnDef> columns = getAllColumns();
        int count = 0;
        final List<JsonDocument> documents = openDocuments(context, connection);
        try {
            for (JsonDocument document : documents) {
                for (JsonObject row : rows(document)) {
                    final List<Object> values = new ArrayList<>(columns.size());
                    for (IOlapBuilderDataColumnDef column : columns) {
                        if (isAddDocumentName() && FILE_NAME_COLUMN.equals(column.getName()) && !row.has(FILE_NAME_COLUMN)) {
                            values.add(document.name());
                        } else {
                            values.add(value(row.get(column.getName())));
                        }
                    }
                    if (!consumer.onRow(values) || (limit > 0 && ++count >= limit)) {
                        return;
                    }
                }
            }
        } finally {
            documents.forEach(document -> IOUtils.closeQuietly(document.in()));
        }
    }

    @Nullable
    private static Object value(@Nullable JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            final JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isNumber()) {
                return primitive.getAsBigDecimal();
            }
            return primitive.getAsString();
        }
        return element instanceof JsonArray || element.isJsonObject() ? element.toString() : element.getAsString();
    }
}
