/*
 * Builds a Gson configuration with custom adapters for UxUrl and UxMap. Each call returns a new
 * builder, so callers can add settings before creating Gson.
 */
package rallemex.iccube.ux.common.json;

import com.google.gson.GsonBuilder;

import rallemex.iccube.ux.common.type.UxMap;
import rallemex.iccube.ux.common.url.UxUrl;

public abstract class UxJsonUtils {
    private UxJsonUtils() {}

    public static GsonBuilder gson() {
        GsonBuilder gsonBuilder = new GsonBuilder()
        .registerTypeAdapter(UxUrl.class,new UxUrl.Serializer())
        .registerTypeAdapter(UxMap.class,new UxMap.Serializer())
        .registerTypeAdapter(UxMap.class,new UxMap.Deserializer());
        return gsonBuilder;
    }
}
