/*
 * A HashMap that can be built by keying a list of values, with a Gson serializer that writes it as
 * a tagged list of key/value pairs.
 */
package rallemex.iccube.ux.common.type;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class UxMap<K, V> extends HashMap<K, V> {

    public UxMap () {
        super();
    }

    /**
     * Each value is put under valueToKey's result; on a duplicate key the later value in the list
     * replaces the earlier one. The map is presized to the list size.
     */
    public UxMap(List<V> values, Function<V, K> valueToKey) {
        super(values.size());
        values.forEach(t -> put(valueToKey.apply(t), t));
    }

    /**
     * Writes {"ic3_Type":"map","ic3_Value":[[key,value],...]}; keys go through the context like
     * values, so non-string keys keep their own JSON form. Pair order follows HashMap iteration.
     * Gson uses this only when it is registered for UxMap.
     */
    public static class Serializer implements JsonSerializer<UxMap> {
        @Override
        public JsonElement serialize(UxMap src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray array = new JsonArray();
            final Set<Map.Entry> entries = src.entrySet();
            for (Map.Entry entry : entries) {
                JsonArray eArray = new JsonArray();
                eArray.add(context.serialize(entry.getKey()));
                eArray.add(context.serialize(entry.getValue()));
                array.add(eArray);
            }
            final JsonObject obj = new JsonObject();
            obj.addProperty("ic3_Type", "map");
            obj.add("ic3_Value", array);
            return obj;
        }
    }

    public static class Deserializer implements JsonDeserializer<UxMap> {
        @Override
        public UxMap deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            throw new RuntimeException("UxMap::deserialize() not supported yes");
        }
    }
}
