// Stand-in for the OLAP engine's OlapResMdxTidyMaterializedTableDeserializer: the engine is not part of this build.
package rallemex.iccube.olap.entity.result.tidy.debug;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

/**
 * Reads a tidy table JSON: {"classID", "rowCount", "columns": [{"name", "type", "values": [...]}]}.
 */
public class OlapResMdxTidyMaterializedTableDeserializer implements JsonDeserializer<OlapResMdxTidyMaterializedTable> {

    @Override
    public OlapResMdxTidyMaterializedTable deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
        throws JsonParseException {
        final JsonObject obj = json.getAsJsonObject();
        final String classID = obj.has("classID") ? obj.get("classID").getAsString() : null;
        final int rowCount = obj.has("rowCount") ? obj.get("rowCount").getAsInt() : 0;
        final Map<String, List<Object>> columns = new LinkedHashMap<>();
        final JsonArray array = obj.has("columns") ? obj.getAsJsonArray("columns") : new JsonArray();
        for (final JsonElement element : array) {
            final JsonObject column = element.getAsJsonObject();
            final List<Object> values = new ArrayList<>();
            final JsonArray jValues = column.has("values") ? column.getAsJsonArray("values") : new JsonArray();
            for (final JsonElement value : jValues) {
                values.add(asJava(value));
            }
            columns.put(column.get("name").getAsString(), values);
        }
        return new OlapResMdxTidyMaterializedTable(classID, rowCount, columns);
    }

    private static Object asJava(final JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return null;
        }
        if (value.isJsonPrimitive()) {
            final JsonPrimitive primitive = value.getAsJsonPrimitive();
            return primitive.isBoolean() ? primitive.getAsBoolean() : primitive.isNumber() ? primitive.getAsDouble() : primitive.getAsString();
        }
        return value.toString();
    }
}
